/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.UiLifecycleHelper), which can't sign in here: keeps an active
 * session and passes its state changes to the activity's callback while the activity is resumed, and hands activity
 * results to the session, as the SDK does.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class UiLifecycleHelper {
    private static final List<UiLifecycleHelper> resumed = new ArrayList<UiLifecycleHelper>();

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
        resumed.add(this);
        if (Session.getActiveSession() != null) Session.getActiveSession().addCallback(callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
        resumed.remove(this);
        if (Session.getActiveSession() != null) Session.getActiveSession().removeCallback(callback);
    }

    public void onDestroy() {
        resumed.remove(this);
    }

    /** A new active session gets the callbacks of the resumed activities, as the SDK's session broadcast does. */
    static void activeSessionSet(Session session) {
        if (session == null) return;
        for (UiLifecycleHelper helper : resumed) session.addCallback(helper.callback);
    }
}
