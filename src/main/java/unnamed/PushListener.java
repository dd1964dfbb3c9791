package unnamed;

/**
 * Told by {@link PushManager} when the push service has registered this device.
 */
public interface PushListener {
    void onRegistered(String registrationId);
}
