package net.bridario.core.v1.commons.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.ChatFallbackTask;
import unnamed.ChatTask;

/**
 * Servicio inicializado cuando se recibe un nuevo mensaje de chat
 */
public class ChatNotificationService extends Service {

	public ChatNotificationService() {
		AppLogger.log("Iniciando ChatNotificationService...");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The chat list is told to refresh before the download starts. Tablets use ChatTask and other
	 * devices use ChatFallbackTask.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			sendBroadcast(new Intent("UpdateChatList"));
			// Iniciar la tarea encargada de descargar todos los mensajes
			if(AppConfig.isTablet(getApplicationContext()))
				new ChatTask(getApplicationContext()).execute();
			else
				new ChatFallbackTask(getApplicationContext()).execute();
		}catch (Exception e) {
			AppLogger.log(e);
		}
		// A sticky restart passes a null intent. That is harmless here, because the intent is
		// never read.
		return START_STICKY;
	}
}
