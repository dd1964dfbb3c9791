/*
 * Stand-in for the Facebook Android SDK 3's deprecated com.facebook.android.Facebook, which can't reach Facebook here:
 * only the members the app calls. authorize starts the stand-in LoginActivity for a result, and authorizeCallback (the
 * host activity hands it that result) stores the token it gives; the feed dialog answers, on the main thread as the
 * real dialog does once the user shares, with a post_id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.LoginActivity;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private static int posts;

    private String accessToken;
    private long accessExpires;
    private int authorizeCode = -1;
    private DialogListener authorizeListener;

    public Facebook(String appId) {
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        authorizeCode = activityCode;
        authorizeListener = listener;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("scope", permissions);
        activity.startActivityForResult(intent, activityCode);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != authorizeCode || authorizeListener == null) return;
        DialogListener listener = authorizeListener;
        authorizeListener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            setAccessToken(data.getStringExtra("access_token"));
            setAccessExpires(System.currentTimeMillis() + 1000L * Long.parseLong(data.getStringExtra("expires_in")));
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }

    public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
        final Bundle values = new Bundle();
        values.putString("post_id", "stub_" + (++posts));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
