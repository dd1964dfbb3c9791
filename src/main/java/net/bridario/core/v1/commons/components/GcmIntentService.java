package net.bridario.core.v1.commons.components;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import net.bridario.core.v2.tablet.UpdateDialogTablet;
import net.bridario.core.v2.ui.BookingLoginActivity;
import net.bridario.core.v2.ui.UpdateDialog;
import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.GeoUpdateTask;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it releases the wake lock through
 * {@code GcmBroadcastReceiver}.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Loaded only on the non-empty-extras path.
	 */
	private SharedPreferences prefs;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Precedence is appUpdate, then booking, then the remaining keys. The wake lock is released at
	 * the end of every path that completes.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Recogemos los valores conteniedos en el Bundle
			String appUpdate = (extras.getString("appUpdate"));

			// Instanciamos el SharedPreference que contiene información interna para nuestra App
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			// Comprobación del identifidador para saber que tipo de
			// notificación es (Push general)
			if (appUpdate != null) {
				/**************************************************************
				 * Actualización de la app
				 **************************************************************/
				AppLogger.log("Nueva actualizacion");
				// Abrir dialogo de actualización
				Intent update = new Intent();
				if(AppConfig.isTablet(this))
					update.setClass(this, UpdateDialogTablet.class);
				else
					update.setClass(this, UpdateDialog.class);
				update.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// NEW_TASK is required to start an activity from a service context.
				update.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(update);
			}else {
				String booking = extras.getString("booking");
				if(booking != null) { // Notificación de reserva
					String title = extras.getString("subject");
					String description = extras.getString("message");
					// id_device must be an int string. It is used as both the request code and the
					// notification id, so each new booking notification replaces the previous one.
					String id = prefs.getString("id_device", "");
					boolean isLogged = prefs.getBoolean("is_user_logged",false);
					// Users who are not logged in get neither the notification nor the refresh
					// broadcast.
					if(isLogged) {
						String strNotification = title + "\n\n" + description;
						// Crear el PendingIntent para la notificación
						Intent notificationIntent = new Intent();
						notificationIntent.setClass(this, BookingLoginActivity.class);
						PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.valueOf(id), notificationIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						// Build notification
						NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setAutoCancel(false)
								.setSmallIcon(R.drawable.ic_date_range_white_24dp)
								.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_app))
								.setColor(Color.parseColor(AppConfig.getInstance(this).primaryColor))
								.setContentTitle(getResources().getString(R.string.app_name))
								.setContentText(strNotification)
								.setDefaults(android.app.Notification.DEFAULT_ALL)
								.setPriority(android.app.Notification.PRIORITY_MAX)
								.setContentIntent(pendingIntent);
						// Stile
						NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(strNotification);

						builder.setStyle(style);

						// unique id for the notification
						NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.notify(Integer.valueOf(id), builder.build());
						// informamos que hay una actualización disponible de las reservas para personalizar cada item
						sendBroadcast(new Intent("com.bridario.puublix2.action.remote_update_booking"));
					}
				} else {
					// Every matched key calls setClass on the same intent, so the last match wins
					// while extras accumulate. For example, newNotification together with
					// chatMessage starts only ChatNotificationService.
					try {
						// Preparar el intent con acción a ejecutar y contexto
						Context ctx = getApplicationContext();
						Intent serviceIntent = new Intent();
						// Obtener la id de las notificaciones a eliminar y/o añadir recibidas desde Ralnevan
						String deleteNotification = (extras
								.getString("deleteNotification"));
						String newNotification = (extras
								.getString("newNotification"));
						String newPersonalNotification = (extras
								.getString("newPersonalNotification"));

						// Recibido String con el mensaje del personal
						String chatMessage = extras.getString("chatMessage");
						// Nuevo campo agregado a la notificacion para geoPostales
						String geoUpdate = extras.getString("geoUpdate");

						//#################### GESTIONAR EL MENSAJE #################

						// Eliminación de notificacion recibida desde ralnevan
						if (deleteNotification != null) {
							// Intent para ejecutar el servicio encargado de
							// eliminar la notificacion
							AppLogger.log("Eliminar notificacion con id "
									+ deleteNotification);
							serviceIntent.setClass(ctx, DeleteNotificationService.class);
							// A non-numeric id throws NumberFormatException. It is caught below,
							// and nothing is started.
							serviceIntent.putExtra("com.bridario.puublix2.extra.notification_id", Long.parseLong(deleteNotification));
						}

						// Descarga de notificacion recibida desde Ralnevan
						if (newNotification != null) {
							// lanzar el servicio que se encarga de
							// upload/actualizar los contenidos de la app
							AppLogger.log("Descargar nueva(s) notificacion(es) general(es)"
									+ newNotification);
							serviceIntent.setClass(ctx, ContentSyncService.class);
						}

						// Descarga de notificacion personal recibida desde
						// Ralnevan
						if (newPersonalNotification != null) {
							// Iniciar la descarga de la notificacion personal.
							// El intent se manda luego en esta actividad
							AppLogger.log("Descargar nueva notificacion personal con versionCode "
									+ newPersonalNotification);
							// ContentSyncService reads these two extras in startSyncTasks to run a
							// personal sync.
							serviceIntent.setClass(ctx, ContentSyncService.class);
							serviceIntent.putExtra("com.bridario.puublix2.extra.sync_personal_content", true);
							serviceIntent.putExtra("com.bridario.puublix2.extra.id_personal_content", newPersonalNotification);
						}
						
						// En caso de que sea un mensaje del personal, hay que recibir el mensaje y enviarlo a la actividad que se encarga de eso
						if(chatMessage != null) {
							AppLogger.log("Nuevo mensaje de chat"
									+ chatMessage);
							serviceIntent.setClass(ctx, ChatNotificationService.class);
							serviceIntent.putExtra("Chat", chatMessage);
						}
						
						if(geoUpdate != null) {
							// Existen alertas disponibles o alguna de ellas han sido modificadas, ejecutar tarea
							AppLogger.log("Hay nuevas alertas disponibles o alguna de ellas han sido modificadas"
									+ geoUpdate);
							// Descargar los geoPostales para comprobar si existen nuevas alertas/alertas modificadas o no
							GeoUpdateTask geoUpdateTask = new GeoUpdateTask();
							geoUpdateTask.setContext(ctx);
							geoUpdateTask.execute();
						}
						// Iniciar servicio IntentService enviandole el intent con
						// la operacion a ejecutar y contexto
						startService(serviceIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		// Release the wake lock held by GcmBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

}
