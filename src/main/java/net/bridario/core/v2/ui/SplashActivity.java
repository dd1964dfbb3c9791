/*
 * Startup screen that prepares configuration, artwork and push registration. onCreate locks phones
 * to portrait, reads the bundled json.json config, may raise the stored advertiser id from it,
 * then either runs first-time setup through SyncDialog and AppConfig.saveConfig or restores the
 * stored logo and versioned background. Online it runs SplashConfigTask for the stored advertiser
 * id and version; offline it reuses the stored key, starts RalnevanRegistrationThread and hands
 * SplashConfigTask to SplashTimer. Other classes reach its state through static accessors, and
 * images persist as Base64 strings in the default shared preferences.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import net.bridario.core.v1.commons.ui.SyncDialog;
import net.bridario.uctl8479id4300.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushRegistrar;
import unnamed.PreferencesUtils;
import unnamed.NetworkUtils;
import unnamed.RalnevanRegistrationThread;
import unnamed.LanguageListTask;
import unnamed.SplashConfigTask;
import unnamed.SplashTimer;
import unnamed.AppConfig;
import unnamed.GcmRegistrationTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class SplashActivity extends Activity {

    public SharedPreferences preferences;
    private Animation fadeInAnimation;
    private RelativeLayout rootLayout;
    private ImageView logoBridario;
    private ImageView logoEmpresa;
    private ImageView backgroundView;
    private boolean isConfigured, hasParent, isReady, isFirstRun, isUserRegistered;
    private GoogleCloudMessaging gcm;
    private Context context;
    private String ralnevanKey, mainColor, advertiserId, appVersion;
    ProgressDialog progressDialog;
    private String pendingA, pendingB, fullJsonConfig;
    private String needRegister;
    private boolean isTablet;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions options;

    /**
     * Strings start empty so the getters and the request built in onCreate see "" instead of null
     * before anything is stored.
     */
    public SplashActivity() {
        ralnevanKey = "";
        pendingA = pendingB = "";
        mainColor = advertiserId = appVersion = needRegister = fullJsonConfig = "";
        isTablet = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Detectamos si el dispositivo es un tablet
        isTablet = AppConfig.isTablet(SplashActivity.this);

        // Only tablets may rotate; phones are fixed to portrait.
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);
        // permitAll lifts every StrictMode thread check for the main thread, so disk and network
        // work done on it is neither flagged nor blocked.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.context = this;

        // Universal Image Loader has to be initialised before use; the options below show the bg
        // drawable for empty or failed URIs, cache in memory and on disk, honour EXIF orientation
        // and decode to RGB_565, which takes two bytes per pixel instead of four.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.drawable.bg);
        optionsBuilder.showImageOnFail(R.drawable.bg);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        options = optionsBuilder
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();

        rootLayout = (RelativeLayout) findViewById(R.id.rootNode);
        logoBridario = (ImageView) findViewById(R.id.logo_bridario);
        logoEmpresa = (ImageView) findViewById(R.id.logo_empresa);
        backgroundView = (ImageView) findViewById(R.id.background);

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        isUserRegistered = preferences.getBoolean("is_user_registered", false);

        // The splash logo is stored as Base64 text under "logo_aux" and is decoded on each start
        // before the fade-in begins.
        byte[] decodedString = Base64.decode(preferences.getString("logo_aux", ""), Base64.DEFAULT);
        Bitmap logoAux = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        logoBridario.setImageBitmap(logoAux);

        // Animación de entrada del logo
        logoBridario.startAnimation(fadeInAnimation);

        // Absent keys mean a first run on an app that is not yet configured.
        isFirstRun = preferences.getBoolean("is_first_app_run", true);
        isConfigured = preferences.getBoolean("is_app_configured", false);

        // Cargamos el JSON de configuracion que viene por defecto en el APK
        String assetsJsonConfig = loadJSONFromAsset();

        /**
         * Si el paquete de la app contiene la marca indicada, hacemos lo siguiente :
         * 1 Leer el JSON_CONFIGURATION de la App
         * 2 Leer el ID del advertiser
         * 3 Leer el campo UPDATE en JSON de configuración
         * 4.1 Si el campo UPDATE no es "yes" -> no se actualiza el ID, obviamos todo el if()
         * 4.2 Si el campo UPDATE es "yes" -> si el ID del JSON del APK es mayor que el de MEM, actualizamos el ID en MEM con el ID del JSON del APK
         */

        if (context.getPackageName().contains("bluumi")) {
            // Changes collect in one editor that is applied once after the JSON handling. Worked
            // example: an asset id of 120 with a stored "100" writes "120"; a stored "150", or an
            // asset id of 0, leaves the stored id alone; with no stored "id" the asset id is
            // compared with 0.
            Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

            try {
                JSONObject fullJSONRequest = new JSONObject(assetsJsonConfig);
                String status = fullJSONRequest.getString("update");

                if(status.equals("yes") ){

                try {
                    JSONObject appconfigJson = fullJSONRequest.getJSONObject("config");
                    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
                    Integer assetAdvertiserId = Integer.parseInt(AppConfig.putJsonString(editor, appconfigJson, "idAdvertiser", null));
                    Integer storedAdvertiserId = 0;

                    if (assetAdvertiserId != null) {
                        if (assetAdvertiserId > 0) {

                            if (preference.contains("id")) {
                                storedAdvertiserId = Integer.parseInt(preference.getString("id", ""));
                            }

                            if (assetAdvertiserId > storedAdvertiserId) { // Si el ID del App Config JSON es SUPERIOR al del MEM

                                // Actualizamos el ID del Advertiser
                                editor.putString("id", String.valueOf(assetAdvertiserId));
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
             }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            PreferencesUtils.apply(editor);
        }

        // Unconfigured: the logo is hidden, SyncDialog is started on top and the bundled config is
        // saved; the preference reads come after saveConfig so they see whatever it stored.
        // colorMain must then hold a valid color string, since Color.parseColor throws
        // IllegalArgumentException otherwise.
        if (!isConfigured) {
            logoBridario.setVisibility(View.GONE);
            startActivity(new Intent(context, SyncDialog.class));
            AppConfig.saveConfig(context, assetsJsonConfig);

            mainColor = preferences.getString("colorMain", "");
            rootLayout.setBackgroundColor(Color.parseColor(mainColor));
            backgroundView.setVisibility(View.INVISIBLE);

            advertiserId = preferences.getString("id", "");
            appVersion = preferences.getString("version", "");
            hasParent = preferences.getBoolean("has_parent", false);

            /**Guardamos en una variable JsonConfig sacado de los prefrences el Json completo de la petición completa*/
            fullJsonConfig = preferences.getString("fullNewJsonConfig", "");
        } else {

            if (logoBridario != null) {
                logoBridario.startAnimation(fadeInAnimation);
            }

            appVersion = preferences.getString("version", "");
            advertiserId = preferences.getString("id", "");

            // Different stored background versions (each defaulting to "1") mean a new background
            // will be fetched, so a progress dialog that the user cannot cancel is shown.
            if (Integer.valueOf(preferences.getString("bgOldVersion", "1")).intValue() != Integer.valueOf(preferences.getString("versionBg", "1")).intValue()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(context.getResources().getString(R.string.app_name));
                progressDialog.setMessage(context.getResources().getString(R.string.changing_bg));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            // Background failures are only logged, so the splash still goes on to the logo and
            // network steps.
            try {
                updateBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String logoBBase64 = preferences.getString("logoB", "");
            logoEmpresa.setVisibility(View.VISIBLE);

            // The company logo is decoded only when "logoB" holds data; otherwise logoEmpresa
            // shows whatever the layout provides.
            if (!logoBBase64.equals("")) {
                byte[] decodedStringB = Base64.decode(logoBBase64, Base64.DEFAULT);
                Bitmap logoBBitmap = BitmapFactory.decodeByteArray(decodedStringB, 0, decodedStringB.length);
                logoEmpresa.setImageBitmap(logoBBitmap);
            }
        }

        // On tablets the background image is hidden and replaced by the plain main color, on both
        // the configured and unconfigured paths.
        if (isTablet) {
            backgroundView.setVisibility(View.GONE);
            mainColor = preferences.getString("colorMain", "");
            rootLayout.setBackgroundColor(Color.parseColor(mainColor));
        }

        // The config request embeds the advertiser id and app version as path segments, so both
        // are read from preferences before this point on either path.
        if (NetworkUtils.isConnected(context)) {
            try {
                new SplashConfigTask(this).execute("http://www.backend.example/api/appchanges/adv/" + advertiserId + "/vson/" + appVersion);
            } catch (Exception e) {
            }
        } else {
            // Offline, the push key stored under "ralnevan" is reused; a non-empty key goes to
            // PushRegistrar.register, and the config task is handed to SplashTimer instead of
            // being executed now.
            ralnevanKey = preferences.getString("ralnevan", "");
            String registrationId = preferences.getString("ralnevan", "");
            if (!registrationId.equals("")) {
                PushRegistrar.register(context, registrationId, "YOUR_GCM_SENDER_ID");
            }
            new RalnevanRegistrationThread(this).start();
            new SplashTimer(new SplashConfigTask(this)).start();
        }

        // The language list is requested on every start, with or without a connection.
        new LanguageListTask(this).execute(new String[]{"http://www.backend.example/api/language"});

        // A stored app_lang switches this activity's resources to that locale, e.g. "es" builds
        // new Locale("es"), and onConfigurationChanged is then invoked directly with the updated
        // configuration.
        if (!preferences.getString("app_lang", "").equals("")) {
            String languageString = preferences.getString("app_lang", "");
            Editor editor = preferences.edit();
            editor.putString("app_lang", languageString);
            PreferencesUtils.apply(editor);
            Locale appLocale = new Locale(languageString);
            Resources appResources = getResources();
            DisplayMetrics appMetrics = appResources.getDisplayMetrics();
            Configuration appConfig = appResources.getConfiguration();
            appConfig.locale = appLocale;
            appResources.updateConfiguration(appConfig, appMetrics);
            onConfigurationChanged(appConfig);
        }
    }

    /**
     * Stores a GoogleCloudMessaging instance on the splash, then starts GcmRegistrationTask with
     * the application context only when no token is saved under "pref_registration_id"; an
     * existing token leads to no further work.
     */
    public static void registerGcm(SplashActivity splash) {

        splash.gcm = GoogleCloudMessaging.getInstance(splash.context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash.context);
        String registrationid = prefs.getString("pref_registration_id", "");

        if (registrationid.isEmpty()) {
            registrationid = "";
        }

        if (registrationid.isEmpty()) {
            Context context = splash.getApplicationContext();
            new GcmRegistrationTask(context).execute(null, null, null);

        } else {
            String push_identifier = "Token push already available: " + registrationid;
        }
    }

    /** registerGcm for callers holding only a Context (ApiKeyTask, also from MainActivityTablet). */
    public static void registerGcm(Context context) {
        // Same token check as the SplashActivity overload, but nothing is stored on an activity,
        // so a plain Context is enough.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("pref_registration_id", "").isEmpty()) {
            new GcmRegistrationTask(context.getApplicationContext()).execute(null, null, null);
        }
    }

    /**
     * Static accessors let other classes read and update this activity's private state; the
     * setters only assign fields and trigger nothing else.
     */
    public static RelativeLayout getRootLayout(SplashActivity splash) {
        return splash.rootLayout;
    }

    public static Context getContext(SplashActivity splash) {
        return splash.context;
    }

    public static boolean isConfigured(SplashActivity splash) {
        return splash.isConfigured;
    }

    public static void setRalnevanKey(SplashActivity splash, String ralnevanKey) {
        splash.ralnevanKey = ralnevanKey;
    }

    public static String getRalnevanKey(SplashActivity splash) {
        return splash.ralnevanKey;
    }

    public static boolean isFirstRun(SplashActivity splash) {
        return splash.isFirstRun;
    }

    public static void setReady(SplashActivity splash, boolean isReady) {
        splash.isReady = isReady;
    }

    public static boolean isReady(SplashActivity splash) {
        return splash.isReady;
    }

    public static void setFullJsonConfig(SplashActivity splash, String fullJsonConfig) {
        splash.fullJsonConfig = fullJsonConfig;
    }

    public static void setNeedRegister(SplashActivity splash, String needRegister) {
        splash.needRegister = needRegister;
    }

    public static String getFullJsonConfig(SplashActivity splash) {
        return splash.fullJsonConfig;
    }

    public static String getNeedRegister(SplashActivity splash) {
        return splash.needRegister;
    }

    public static boolean isTablet(SplashActivity splash) {
        return splash.isTablet;
    }

    /**
     * Returns the network provider's cached last fix as a LatLng, or null when none is cached; no
     * new fix is requested. Without location permission LocationManager throws SecurityException.
     */
    public static LatLng getLastKnownLatLng(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        LatLng latlng = null;

        if (location != null) {
            final double lat = location.getLatitude();
            final double lon = location.getLongitude();

            latlng = new LatLng(lat, lon);
        }

        return latlng;
    }

    /**
     * Re-runs updateBackground, which needs preferences, context and backgroundView, all assigned
     * in onCreate.
     */
    public static void triggerBackgroundUpdate(SplashActivity splash) {
        splash.updateBackground();
    }

    /**
     * Picks a density-specific background URL and compares the stored versions bgOldVersion and
     * versionBg, each "1" if absent. Equal versions reuse the cached Base64 image, except on a
     * first run, which downloads and caches it without showing it. A higher versionBg downloads,
     * caches and shows the new image; a lower one only records the new version.
     */
    private void updateBackground() {

        int vAntigua = Integer.valueOf(preferences.getString("bgOldVersion", "1"));
        int vNueva = Integer.valueOf(preferences.getString("versionBg", "1"));

        String bundle = preferences.getString("bundle", "");

        String ruta = "http://www.cdn.example/resources/android/" + bundle.toUpperCase() + "/bg_";
        String path = "", finalPath;
        float density = context.getResources().getDisplayMetrics().density;

        // Buckets by exact density: up to 0.75 and exactly 1 give mdpi, exactly 1.5 gives hdpi, 2
        // or more gives xhdpi, so a density of 3.0 requests bg_xhdpi.png; values between these
        // points, such as 1.33, leave path empty.
        if (density <= .75) {
            path = "mdpi";
        } else if (density == 1) {
            path = "mdpi";
        } else if (density == 1.5) {
            path = "hdpi";
        } else if (density >= 2) {
            path = "xhdpi";
        }

        finalPath = ruta + path + ".png";

        if (vAntigua == vNueva) {

            if (isFirstRun) {
                new Thread() {
                    public void run() {
                        // Runs off the UI thread; the downloaded image is only cached here, not
                        // shown.
                        try {
                            Bitmap bitmap = downloadBitmap(finalPath);
                            saveBackgroundBase64(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            } else {

                // Decodes the background cached by saveBackgroundBase64 under "bgBase64".
                byte[] decodedString = Base64.decode(preferences.getString("bgBase64", ""), Base64.DEFAULT);
                Bitmap logoBBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                backgroundView.setImageBitmap(logoBBitmap);
            }

        } else if (vAntigua < vNueva) {
            new Thread() {
                public void run() {
                    try {
                        // downloadBitmap returns null on failure, which makes bitmap.compress
                        // throw inside saveBackgroundBase64 and sends control to the catch below.
                        Bitmap bitmap = downloadBitmap(finalPath);
                        byte[] data = Base64.decode(saveBackgroundBase64(bitmap), Base64.DEFAULT);
                        final Bitmap finalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // View changes have to happen on the UI thread, so the decoded image is
                        // posted there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                backgroundView.setImageBitmap(finalBitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The old version stays, so the next start downloads the background again
                        Editor retryEditor = preferences.edit();
                        retryEditor.putString("bgOldVersion", String.valueOf(vAntigua));
                        PreferencesUtils.apply(retryEditor);
                    }
                }
            }.start();
        }
        // Runs at once, before any download thread finishes, so bgOldVersion already equals
        // versionBg while a download is pending; only the catch in the upgrade thread writes the
        // old value back afterwards.
        Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("bgOldVersion", String.valueOf(vNueva));
        PreferencesUtils.apply(preferencesEditor);
    }

    /**
     * Fetches url with HttpURLConnection and decodes the body; returns null on I/O errors or when
     * the body is not a decodable image. It blocks, so the callers in this class run it on worker
     * threads.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;

        try {
            URL myUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) myUrl
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputstream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputstream);
            connection.disconnect();

        } catch (IOException e) {
            // malformed URL or network error
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Reads assets/json.json into a string, sizing the buffer from available() and filling it with
     * a single read call. An IOException returns null, which onCreate passes on to the JSON
     * parsing and saveConfig.
     */
    private String loadJSONFromAsset() {
        String json = null;

        try {
            InputStream is = getAssets().open("json.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

            byte[] text = json.getBytes("UTF-8");
            json = new String(text, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;

    }

    /**
     * Encodes the bitmap as PNG, which is lossless so the quality of 100 has no effect, stores the
     * Base64 text under "bgBase64" and returns the same text so callers can decode it at once
     * without rereading preferences.
     */
    private String saveBackgroundBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        String encoded = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);

        Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("bgBase64", encoded);
        PreferencesUtils.apply(preferencesEditor);

        return encoded;
    }



    /**
     * Same encoding as saveBackgroundBase64, but the caller chooses the preference key and the
     * given splash's preferences are used.
     */
    public static String saveBitmapPref(SplashActivity splash, Bitmap bitmap,String pref) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        String encoded = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);

        Editor preferencesEditor = splash.preferences.edit();
        preferencesEditor.putString(pref, encoded);
        PreferencesUtils.apply(preferencesEditor);

        return encoded;
    }

}
