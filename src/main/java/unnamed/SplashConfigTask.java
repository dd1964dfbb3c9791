/*
 * Downloads the splash configuration with a GET, saves it, and prepares the app before the splash
 * timer hands off to the next screen. fetchText returns the body for HTTP 200 or 202 and null
 * otherwise. onPostExecute saves the config, colours the root layout when the activity is not yet
 * configured, and refreshes the brand images on a background thread when the logo version has
 * risen. It also derives the ready flag from the full JSON config. Every path ends by starting a
 * SplashTimer, so the splash screen still moves on after a failed download.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.bridario.core.v2.ui.SplashActivity;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public final class SplashConfigTask extends AsyncTask<String, Void, String> {
    final SplashActivity activity;
    
    public SplashConfigTask(SplashActivity activity) {
        this.activity = activity;
    }
    
    protected final void onPreExecute() {
        super.onPreExecute();
    }
    
    protected final String doInBackground(String... urls) {
        return fetchText(urls);
    }
    
    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            AppConfig.saveConfig(SplashActivity.getContext(activity), result);
            // The colour comes from the config just saved, so saveConfig must run first.
            // Color.parseColor throws on a colour string it does not recognise.
            if (!SplashActivity.isConfigured(activity)) {
                SplashActivity.getRootLayout(activity).setBackgroundColor(Color.parseColor(AppConfig.getInstance(SplashActivity.getContext(activity)).backgroundColor));
            }
            try {
                SplashActivity.triggerBackgroundUpdate(activity);
            } catch (Exception e) {
            }
            // Both preferences must hold decimal integers. The defaults 0 and 1 make the first run
            // count as a version increase, and an old value of 3 with a new value of 4 also
            // triggers a refresh. The new version is recorded below before the downloads finish,
            // so later launches skip them while logoVersion stays 4.
            int brandOldVersion = Integer.valueOf(activity.preferences.getString("logoOldVersion", "0")).intValue();
            int brandNewVersion = Integer.valueOf(activity.preferences.getString("logoVersion", "1")).intValue();
            SharedPreferences.Editor prefsEditor = activity.preferences.edit();
            if (brandOldVersion < brandNewVersion) {
                String bundle = activity.preferences.getString("bundle", "");
                String urlHeader = "http://www.vendor.example/resources/android/" + bundle.toUpperCase() + "/ic_header.png";
                String urlLauncher = "http://www.vendor.example/resources/android/" + bundle.toUpperCase() + "/ic_launcher.png";
                String urlLogoAux = "http://www.vendor.example/resources/android/" + bundle.toUpperCase() + "/logo_aux.png";
                // The downloads run off the main thread. This thread puts its strings into the
                // same editor and calls apply itself, so they are saved even if the apply below
                // has already run.
                new Thread() {
                    public void run() {
                        Bitmap header = SplashActivity.downloadBitmap(urlHeader);
                        Bitmap launcher = SplashActivity.downloadBitmap(urlLauncher);
                        Bitmap logoAux = SplashActivity.downloadBitmap(urlLogoAux);
                        String headerBase64 = SplashActivity.saveBitmapPref(activity, header, "ic_header");
                        String launcherBase64 = SplashActivity.saveBitmapPref(activity, launcher, "ic_launcher");
                        String logoAuxBase64 = SplashActivity.saveBitmapPref(activity, logoAux, "logo_aux");

                        prefsEditor.putString("ic_header", headerBase64);
                        prefsEditor.putString("ic_launcher", launcherBase64);
                        prefsEditor.putString("logo_aux", logoAuxBase64);
                        prefsEditor.putString("ticket_cheking", bundle.toUpperCase());
                        prefsEditor.putString("ticket_logo", "http://www.vendor.example/resources/android/" + bundle.toUpperCase() + "/logo_aux.png");
                        prefsEditor.apply();
                    }
                }.start();
            }
            prefsEditor.putString("logoOldVersion", String.valueOf(brandNewVersion));
            PreferencesUtils.apply(prefsEditor);
            // The full config used below is taken from the "fullNewJsonConfig" preference, not
            // from the body just downloaded.
            SplashActivity.setFullJsonConfig(activity, activity.preferences.getString("fullNewJsonConfig", ""));
            try {
                JSONObject jsonConfig = new JSONObject(SplashActivity.getFullJsonConfig(activity));
                
                // Only a config with "categoriesNew" sets the flags. An empty "registrationField"
                // array marks the splash ready with no registration fields, while a non-empty one
                // marks it not ready with fields set. Without "categoriesNew", both flags are left
                // as they were.
                if (jsonConfig.has("categoriesNew")) {
                    if (jsonConfig.getJSONArray("registrationField").length() == 0) {
                        SplashActivity.setReady(activity, true);
                        SharedPreferences.Editor regEditor = activity.preferences.edit();
                        regEditor.putBoolean("registration_fields_set", false);
                        PreferencesUtils.apply(regEditor);
                    } else {
                        SplashActivity.setReady(activity, false);
                        SharedPreferences.Editor regEditor = activity.preferences.edit();
                        regEditor.putBoolean("registration_fields_set", true);
                        PreferencesUtils.apply(regEditor);
                    }
                }
            } catch (Exception e) {
                // Unparseable JSON or a missing "registrationField" falls back to ready with no
                // registration fields.
                SplashActivity.setReady(activity, true);
                SharedPreferences.Editor regEditor = activity.preferences.edit();
                regEditor.putBoolean("registration_fields_set", false);
                PreferencesUtils.apply(regEditor);
            }
            new SplashTimer(this).start();
        } else {
            new SplashTimer(this).start();
        }
    }

    private static String fetchText(String... urls) {
        HttpClient httpclient = new DefaultHttpClient();
        String body = null;
        try {
            HttpResponse response = httpclient.execute(new HttpGet(urls[0]));
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == 200) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                // toString decodes the bytes with the platform default charset.
                body = out.toString();
            } else if (statusLine.getStatusCode() == 202) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                body = out.toString();
            } else {
                // Any other status closes the entity stream and throws, and the catch below turns
                // that into a null result.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return body;
    }
}
