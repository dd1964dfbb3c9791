/*
 * Sends queued push registrations to the devices endpoint and tells listeners about each one the
 * service accepted. sendQueued starts a thread that reads every queued row from the provider,
 * posts each one as a form and deletes only the rows answered with HTTP 200, so failed rows stay
 * queued for a later call. One instance is kept per application context, and its listeners hear
 * about sends from every thread it starts.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The ralnevan push SDK's manager: sends the device registrations queued in its provider to the
 * push service and tells the listeners of each one the service accepted.
 */
public final class PushManager {
    static final String DEVICES_URL = "http://www.service.example/api/ralnevan/devices";

    private static PushManager instance;
    private final Context context;
    /**
     * Copy-on-write, so a listener can be added while a send thread is iterating over the list.
     */
    private final List<PushListener> listeners = new CopyOnWriteArrayList<PushListener>();

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushManager getInstance(Context context) {
        // A different application context replaces the instance, and the new one starts with no
        // listeners.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushManager(context);
        }
        return instance;
    }

    public void addListener(PushListener listener) {
        listeners.add(listener);
    }

    /** Sends the queued registrations on a worker thread; those not accepted stay queued. */
    public void sendQueued() {
        new Thread("ralnevan-send") {
            public void run() {
                sendQueuedNow();
            }
        }.start();
    }

    /**
     * Synchronized on the instance, so threads started on it run one at a time and do not post the
     * same rows together.
     */
    synchronized void sendQueuedNow() {
        ContentResolver resolver = context.getContentResolver();
        Uri registrations = new ProviderContract(context).registrationsUri();
        // Every row is read into memory and the cursor is closed before any network call.
        List<String[]> queued = new ArrayList<String[]>();
        Cursor cursor = resolver.query(registrations, new String[]{ProviderContract.ID, ProviderContract.REGISTRATION_ID,
                ProviderContract.SENDER_ID}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Column order follows the projection: 0 is the row id, 1 the registration id and
                // 2 the sender id.
                queued.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        } finally {
            cursor.close();
        }
        for (String[] row : queued) {
            if (send(row[1], row[2])) {
                resolver.delete(registrations, ProviderContract.ID + " = ?", new String[]{row[0]});
                for (PushListener listener : listeners) {
                    listener.onRegistered(row[1]);
                }
            }
        }
    }

    private boolean send(String registrationId, String senderId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(DEVICES_URL);
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(5);
            params.add(new BasicNameValuePair("registrationId", registrationId));
            params.add(new BasicNameValuePair("senderId", senderId));
            params.add(new BasicNameValuePair("appId", context.getPackageName()));
            // The advertiser id comes from the default preferences key "id"; when that key is
            // unset, an empty value is sent.
            params.add(new BasicNameValuePair("idAdvertiser", prefs.getString("id", "")));
            params.add(new BasicNameValuePair("platform", "android"));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpclient.execute(httpPost);
            // The body is read and dropped; only status 200 counts as accepted, so a 201 or a
            // redirect leaves the row queued.
            EntityUtils.toString(response.getEntity());
            return response.getStatusLine().getStatusCode() == 200;
        } catch (IOException e) {
            AppLogger.log(e);
            return false;
        }
    }
}
