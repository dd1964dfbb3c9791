package unnamed;

import net.bridario.core.v1.commons.components.AppGlobals;

/**
 * The app's own push listener: once the device is registered, AppGlobals holds its session.
 */
public final class DefaultPushListener implements PushListener {
    final AppGlobals globals;

    public DefaultPushListener(AppGlobals globals) {
        this.globals = globals;
    }

    public final void onRegistered(String registrationId) {
        AppLogger.log("Dispositivo registrado en ralnevan: " + registrationId);
        AppGlobals.setSession(globals, new UserSession(registrationId));
    }
}
