/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm is not served here). Only the members the app
 * calls: getInstance(Context) and register(String...). The registration id is made on the device and kept, so the same
 * app gets the same id again, as GCM gives it. Messages are not delivered through this class: a push reaches the app as
 * Android delivers it, a broadcast of com.google.android.c2dm.intent.RECEIVE with the message's keys as extras.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** Registers the app for the given senders and gives its registration id. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String key = "registration_id:" + TextUtils.join(",", senderIds);
        SharedPreferences store = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
        String id = store.getString(key, null);
        if (id == null) {
            id = "APA91b" + UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, id).commit();
        }
        return id;
    }
}
