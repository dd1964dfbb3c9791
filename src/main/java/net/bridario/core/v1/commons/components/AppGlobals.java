/*
 * Holds process-wide state for the application: on creation it publishes itself through the static
 * instance, loads the default shared preferences and registers a DefaultPushListener with the
 * PushManager. The user session is private and read or replaced through static accessors that take
 * the instance.
 */
package net.bridario.core.v1.commons.components;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import unnamed.DefaultPushListener;
import unnamed.PushListener;
import unnamed.PushManager;
import unnamed.UserSession;

/**
 * Componente global compartido entre actividades y servicios de la aplicación
 */
public class AppGlobals extends Application {

    public SharedPreferences prefs;
    /**
     * Stays null until onCreate runs.
     */
    public static Context instance;
    public PushManager pushManager;
    public PushListener pushListener;

    private UserSession session;

    /**
     * Returns null until setSession has been called.
     */
    public static UserSession getSession(AppGlobals globals){
        return globals.session;
    }

    public static void setSession(AppGlobals globals, UserSession session) {
        globals.session = session;
    }

	@Override
	public void onCreate() {
		super.onCreate();
        // Must be assigned before the next line, which reads it.
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(instance);

        pushManager = PushManager.getInstance(this);
        pushListener = new DefaultPushListener(this);
        pushManager.addListener(pushListener);
	}
}
