/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.Session), which can't sign in here: only the members the app
 * calls. Opening a session starts LoginActivity for a result, as the SDK does; that activity answers with the user
 * named by the stand-in's setting (see LoginActivity), and onActivityResult opens the session for that user.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private OpenRequest pendingRequest;
    GraphUser user;

    Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Unlike the SDK, this stub does not close the session that was active before.
     */
    public static void setActiveSession(Session session) {
        activeSession = session;
        UiLifecycleHelper.activeSessionSet(session);
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final void openForRead(OpenRequest request) {
        pendingRequest = request;
        if (request.callback != null) addCallback(request.callback);
        setState(SessionState.OPENING, null);
        Intent intent = new Intent(request.activity, LoginActivity.class);
        intent.putExtra("scope", request.permissions.toArray(new String[0]));
        request.activity.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    /** Finishes an open started by openForRead; false when the result is not for this session. */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pendingRequest == null || requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) return false;
        pendingRequest = null;
        user = resultCode == Activity.RESULT_OK && data != null ? LoginActivity.parseUser(data.getStringExtra(LoginActivity.USER)) : null;
        if (user != null) {
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt aborted."));
        }
        return true;
    }

    public final void closeAndClearTokenInformation() {
        user = null;
        // This stub always moves to CLOSED and notifies, unlike the SDK, which gives
        // CLOSED_LOGIN_FAILED for a session not yet open and does nothing for one already closed.
        setState(SessionState.CLOSED, null);
    }

    void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            // Callbacks run at once on the calling thread here, while the SDK posts them through a
            // handler.
            callback.call(this, newState, exception);
        }
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static final class OpenRequest {
        final Activity activity;
        List<String> permissions = new ArrayList<String>();
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public final OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
