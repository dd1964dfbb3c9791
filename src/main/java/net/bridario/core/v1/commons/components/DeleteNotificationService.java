package net.bridario.core.v1.commons.components;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import unnamed.AppLogger;
import unnamed.NotificationsContract;

/**
 * Intent Service encargado de eliminar una notificacion de forma 
 * asincrona. Solo acepta Intents con notificaciones que contengan 
 * el _id de la notificacion a eliminar. 
 */
public class DeleteNotificationService extends IntentService {

	public DeleteNotificationService() {
		super("DeleteNotificationService");
		AppLogger.log("Iniciando DeleteNotificationService...");
	}


	/**
	 * Runs on the IntentService worker thread, one intent at a time. Exceptions, including a null
	 * intent, are logged and swallowed.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// Retrieve the provided notification id
			long notificationId = intent
					.getLongExtra("com.bridario.puublix2.extra.notification_id", -1);

			// -1 marks a missing id extra, and such intents are ignored.
			if (notificationId != -1) {

				// Retrieve the uri of the notification to delete
				Uri deleteUri = ContentUris.withAppendedId(
						NotificationsContract.CONTENT_URI, notificationId);

				// Delete the notification
				int deletedRows = getApplicationContext()
						.getContentResolver().delete(deleteUri, null, null);

				// Notify all listeners if the notification was deleted
				if (deletedRows > 0) {
					// The broadcast goes out only when a row was really removed, and it carries
					// the same id.
					Intent update = new Intent(
							"com.bridario.puublix2.action.remote_delete_notification");
					update.putExtra("com.bridario.puublix2.extra.notification_id", notificationId);
					// Notify all attached listeners
					sendBroadcast(update);
					AppLogger.log("Notificacion eliminada");
				} else {
					AppLogger.log("No se encontro la notificacion en la BD");
				}
			}
		} catch (Exception e) {
			AppLogger.log(e);
		}
	}
}
