package net.bridario.core.v1.commons.components;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v1.commons.ui.ImageGalleryActivity;
import net.bridario.core.v2.ui.PasswordActivity;
import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.CategoryInfo;
import unnamed.ConnectivityReceiver;
import unnamed.DateUtils;
import unnamed.GeneralSyncTask;
import unnamed.ImagesContract;
import unnamed.NetworkUtils;
import unnamed.ParentSyncTask;
import unnamed.ScheduledSyncRunnable;
import unnamed.SyncEvent;

/**
 * Servicio de sincronizacion de contenidos
 */
public class ContentSyncService extends Service {

    private Context context;
    private Intent intent;
    private SharedPreferences prefs;
    private List<Notification> notifications;
    /**
     * When stopped is false, onDestroy starts the service again. Set it to true to let the service
     * really end.
     */
    public boolean stopped = false, activityRequest;
    private Handler handler = new Handler();
    private boolean receiverRegistered = false, syncRunning;
    private int syncMode;

    private final String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";
    private String pendingId = "";

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    private Runnable scheduledSync = new ScheduledSyncRunnable(this);


    /**
     * These static accessors expose private state to code outside the class.
     */
    public static void setSyncMode(ContentSyncService service, int syncMode) {
        service.syncMode = syncMode;
    }

    public static int getSyncMode(ContentSyncService service) {
        return service.syncMode;
    }

    public static void setNotifications(ContentSyncService service, List notifications) {
        service.notifications = notifications;
    }

    public static List getNotifications(ContentSyncService service) {
        return service.notifications;
    }

    public static SharedPreferences getPrefs(ContentSyncService service) {
        return service.prefs;
    }

    public static Context getContext(ContentSyncService service) {
        return service.context;
    }

    public static boolean isSyncRunning(ContentSyncService service) {
        return service.syncRunning;
    }

    public static void markSyncRunning(ContentSyncService service) {
        service.syncRunning = true;
    }

    public ContentSyncService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.log("Iniciando servicio de sincronizacion ContentSyncService...");
        context = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The intent is kept in a field so that startSyncTasks and scheduleNextSync can read its
     * extras. It is null when the system restarts the sticky service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        try {
            // A null intent throws NullPointerException here. That is caught, and the start is
            // treated as not coming from an activity.
            activityRequest = intent.getBooleanExtra("intent.extra.activity_request", false);
        }catch (NullPointerException e) {
            activityRequest = false;
        }

        // Every start re-arms the daily alarm, so the service keeps rescheduling itself 24 hours
        // ahead.
        scheduleNextSync(context, 0, false);

        // When offline and not asked by an activity, it waits for a connectivity broadcast. A
        // fallback check runs after 60000 * 10 ms = 10 minutes. onDestroy cancels both.
        if (!activityRequest && !NetworkUtils.isConnected(context)) {
            IntentFilter filter = new IntentFilter(connectivityAction);
            registerReceiver(connectivityReceiver, filter);
            receiverRegistered = true;
            // Handler que hace una ultima comprobacion en 10 min.
            handler.postDelayed(scheduledSync, 60000 * 10);
        } else {
            startSyncTasks();
        }

        return START_STICKY;
    }

    public static void runSync(ContentSyncService service) {
        service.startSyncTasks();
    }

    /**
     * The general sync runs only when an intent is stored. After a sticky restart with a null
     * intent, only the parent sync can run, and only when has_parent is set.
     */
    private void startSyncTasks() {
        // Sincronizar los contenidos generales
        GeneralSyncTask generalSyncTask = new GeneralSyncTask(this);

        // Si se ha recibido informacion sobre una notificacion personal, se pasan estos datos a la tarea
        if(intent != null) {
            boolean personalSyncMode = false;
            if (intent.getBooleanExtra("com.bridario.puublix2.extra.sync_personal_content", false)) {
                generalSyncTask.personalContent = true;
                generalSyncTask.personalContentId = intent.getStringExtra("com.bridario.puublix2.extra.id_personal_content");
                personalSyncMode = true;
            }
            // The boolean tells the task whether to fetch only the personal item named by the id
            // extra.
            generalSyncTask.execute(personalSyncMode);
        }

        // Descargar contenidos del perfil del hijo en caso de que exista
        if(prefs.getBoolean("has_parent",false)) {
            ParentSyncTask task = new ParentSyncTask(this);
            boolean personalSyncMode = false;
            if (intent != null && intent.getBooleanExtra("com.bridario.puublix2.extra.sync_personal_content", false)) {
                task.personalContent = true;
                task.personalContentId = intent.getStringExtra("com.bridario.puublix2.extra.id_personal_content");
                personalSyncMode = true;
            }
            task.execute(personalSyncMode);
        }
    }

    // Programa la siguiente ejecucion del servicio en el valor indicado o un dia despues de la ultima ejecucion
    public final void scheduleNextSync(Context context, int nextSync, boolean personalNotification) {
        // nextSync is in minutes, and 0 means 1440 (one day). With personalNotification true,
        // this.intent must be non-null, because the personal id is copied from it.
        AppLogger.log("Programando proxima sincronizacion " + (personalNotification ?
                "personal..." : "general..."));
        Intent intent = new Intent(context, ContentSyncService.class);

        // Si se ha recibido informacion sobre una notificacion personal, se pasan estos datos a la tarea
        if(personalNotification) {
            intent.putExtra("com.bridario.puublix2.extra.sync_personal_content", true);
            intent.putExtra("com.bridario.puublix2.extra.id_personal_content", this.intent.getStringExtra("com.bridario.puublix2.extra.id_personal_content"));
        }

        // Calendar para calcular cuando se ejecutara la proxima sincronizacion
        Calendar nextUpdate = Calendar.getInstance();
        // For example, nextSync 60 fires one hour from now, and nextSync 0 fires 24 hours from
        // now.
        nextUpdate.add(Calendar.MINUTE, (nextSync == 0) ? 1440 : nextSync);

        //Generar PendingIntent y AlarmManager
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Extras play no part in PendingIntent matching. General and personal schedules therefore
        // share one alarm, and each call replaces the previous one, extras included.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //Programar proxima ejecucion
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdate.getTimeInMillis(), pendingIntent);
        AppLogger.log("Fecha de proxima sincronizacion: " + DateUtils.format(nextUpdate.getTimeInMillis()));
    }

    @Override
    public void onDestroy() {
        // A receiver may be unregistered only if it was registered. Unregistering one that was not
        // registered throws IllegalArgumentException.
        if(receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        // This removes the pending 10-minute fallback, so it cannot fire after destruction.
        handler.removeCallbacks(scheduledSync);
        if (!stopped)
            startService(new Intent(this, ContentSyncService.class));
        AppLogger.log("Finalizada ejecucion de ContextSyncService");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Crea y muestra la notificacion en la barra de estado
    private void showNotification(Notification notification, Intent intent) {

        // get_id() must parse as an int. It is both the PendingIntent request code and the
        // notification id, so a repeat id replaces the earlier notification.
        String text = notification.getDescription();

        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(), Integer.valueOf(notification.get_id()), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        /* Construir notificacion */
        // Consultar las imagenes por id
        ArrayList<String> imagePaths = queryImagePaths(notification.get_id());
        NotificationCompat.BigTextStyle bigText;
        // Silent notifications keep this bare builder, with only the icon: no defaults and no
        // content intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_inbox_white_24dp);

        // Configuracion basica de la notificacion (solo si no es silenciosa)
        if(notification.getSilentScheduled() == null || notification.getSilentScheduled().equals("0"))
            builder = new NotificationCompat.Builder(getApplicationContext())
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.ic_inbox_white_24dp)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_app))
                    .setColor(Color.parseColor(AppConfig.getInstance(context).primaryColor))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setDefaults(android.app.Notification.DEFAULT_ALL)
                    .setPriority(android.app.Notification.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);

        // Configuración opcional para versiones de Android superiores a 4.1

        /******************** Add Stile *****************************/
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Allows the synchronous download below on the current thread. The relaxed policy stays in
        // force for this thread after the method returns.
        StrictMode.setThreadPolicy(policy);
        // Compruebo si hay imagen para mostrarla en la notificación
        if(imagePaths != null ) {
            // Stile de selección
            Bitmap largeBitmap = downloadBitmap(imagePaths.get(0));
            NotificationCompat.BigPictureStyle bigImage = new NotificationCompat.BigPictureStyle();
            bigImage.bigPicture(largeBitmap);
            bigImage.setBigContentTitle(notification.getTitle());
            bigImage.setSummaryText(notification.getDescription());
            builder.setStyle(bigImage);
        }else {
            // Stile de selección
            // A title of "A" and a description of "B" give "A\n\nB".
            String description = notification.getTitle() +"\n\n"+ notification.getDescription();
            bigText = new NotificationCompat.BigTextStyle().bigText(description);
            builder.setStyle(bigText);
        }

        // Referencia al gestor de notificaciones
        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);

        // Enviar la notificación, usar el ID de la notificación si queremos que este actualizable,
        // podemos recuperarla usando ese id
        notificationManager.notify(Integer.valueOf(notification.get_id()), builder.build());
    }

    /**
     * Four conditions must all hold before a notification is shown: issue_notification is on
     * (default true), the notification is outside the default category,
     * parentNotification is true, and an intent was built.
     * INFO_NOT_AVAILABLE for a personal item instead retries in 60 minutes.
     */
    public final void onSyncEvent(SyncEvent syncEvent, boolean personalNotification, Notification notification) {

        if (syncEvent == SyncEvent.NEW_NOTIFICATIONS) {
            boolean parentNotification = false;
            Intent intent = null;
            int notificationCategory = notification.getCategory();
            // Recuperar la configuracion
            AppConfig appConfig = AppConfig.getInstance(context);
            // Recuperar el indice de la categoria de la notificacion recibida
            Integer categoryIndex = appConfig.categoryIndexes.get(notificationCategory);
            if (categoryIndex != null) {
                // Recuperar la categoria (padre) de la notificacion a partir del indice
                CategoryInfo category = appConfig.categories.get(categoryIndex);
                // Recuperar categoria padre de la notificacion (cuando exista)
                int parentIndex = Integer.valueOf(category.parentId);
                // parentId must be numeric. Integer.valueOf throws NumberFormatException
                // otherwise.
                CategoryInfo parent = appConfig.categories.get(parentIndex);
                // Comprobar si la notificacion recibida pertenece a un menu padre,
                // para ello comprobamos que esta categoria padre exista (parent != null) y que
                // tenga una etiqueta asignada (parent.label != null) en ese caso se trata de un
                // menu padre. Si tiene tanto una id como una etiqueta significa que es un submenu
                // (tiene un categoria padre asociada))
                if (parent == null || parent.label == null || parent.label.equals(""))
                    parentNotification = true;
                // Recuperar nombre de la actividad asociada a la categoria de la notificacion
                if (category != null) {
                    // Si la categoria esta protegida por password, preparar el intent para llamar a pantalla de password
                    if (category.isProtected()) {
                        intent = new Intent(context, PasswordActivity.class);
                        intent.putExtra("com.bridario.puublix2.extra.category_id", categoryIndex);
                    }else {
                        // Si no esta protegida recuperar actividad para la categoria
                        if(!category.type.equals("gallery")) {
                            // A missing "loyalty" flag unboxes null and throws
                            // NullPointerException.
                            boolean loyaltyNotification = (Boolean)category.flags.get("loyalty");
                            if(loyaltyNotification) {
                                intent = new Intent(context, AppConfig.loyaltyActivity(context));
                            } else {
                                intent = new Intent(context, AppConfig.defaultActivity(context));
                            }
                            // Construir el intent para abrir la actividad de la categoria o almacenar en el
                            // gestor de notificaciones
                            intent.putExtra("com.bridario.puublix2.extra.notification", notification);
                            intent.putExtra("com.bridario.puublix2.extra.from_status_bar", true);
                            intent.putExtra("loyalty_notification", loyaltyNotification);
                        }else {
                            // Consultar las imagenes por id
                            ArrayList<String> imagePaths = queryImagePaths(notification.get_id());
                            // A gallery with no stored images leaves intent null, so no
                            // notification is shown.
                            if (imagePaths != null) {
                                // Intent para lanzar la actividad de visualizacion de fotos
                                intent = new Intent(context, ImageGalleryActivity.class);
                                intent.putStringArrayListExtra("com.bridario.puublix2.extra.images_paths", imagePaths);
                                intent.putExtra("com.bridario.puublix2.extra.pos_image_selected", 0);
                                intent.putExtra("Id_Notification_Por_Push", notification.get_id());
                            }

                        }
                    }
                }
            }

            // Manejar la notificacion (issueNotifications = true, activar notificacion en el centro de notificaciones)
            if (prefs.getBoolean("issue_notification", true)&& (notification.getCategory() != AppConfig.getInstance(context).defaultCategory) && parentNotification && intent != null) {
                notifications.size();
                showNotification(notification, intent);
            }

        } else if (syncEvent == SyncEvent.INFO_NOT_AVAILABLE) {
            // Si el evento lanzado es INFO_NOT_AVAILABLE y se esta buscando informacion de una notificacion personal,
            // programar la proxima ejecucion en 60 min
            if (personalNotification)
                scheduleNextSync(context, 60, true);
        }
    }

    // Consultar las paths de las imagenes
    public static ArrayList getImagePaths(ContentSyncService service, String idNotification) {
        // Returns null, never an empty list, when nothing is stored.
        return service.queryImagePaths(idNotification);
    }

    // Consultar las paths de las imagenes
    private ArrayList<String> queryImagePaths(String id) {
        // Consultar en cada notificacion las paths de las imagenes
        String[] proyection = new String[]{
                "image_url"
        };
        // Stays null unless at least one row is found. The cursor is closed on both paths.
        ArrayList<String> imagePaths = null;
        String selection = "id_notification = ?";
        String[] selectionArgs = new String[]{ id };
        // Orden "_id desc" sería poner en primer lugar la última id
        String sortOrder = "_id desc";
        Cursor cursor = getContentResolver().query(
                ImagesContract.CONTENT_URI,
                proyection,
                selection,
                selectionArgs,
                sortOrder);

        AppLogger.log("Recuperar las imagenes de la id " + id);
        if (cursor != null && cursor.getCount() > 0) {
            imagePaths = new ArrayList<String>();
            while (cursor.moveToNext())
                imagePaths.add(cursor.getString(cursor.getColumnIndex(proyection[0])));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return imagePaths;
    }

    /**
     * This blocks while it connects and reads. It returns null on an IOException, including a
     * malformed URL, and also when the data does not decode.
     */
    public static Bitmap downloadBitmap(String url)
    {
        //the bitmap to load from url
        Bitmap bmp = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }
}
