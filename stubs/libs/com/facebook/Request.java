/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.Request), which can't reach the Graph API here: a /me request
 * answers, on the main thread as the SDK's async batch does, with the user the session was opened for (null when the
 * session is not open).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public static void executeBatchAsync(Request... requests) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Session s = request.session;
                    request.callback.onCompleted(s != null && s.isOpened() ? s.user : null, new Response());
                }
            });
        }
    }
}
