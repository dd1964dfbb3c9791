package unnamed;

final class LoadBookingCallback implements ImageLoadCallback {
    final LoadBookingTask task;

    LoadBookingCallback(LoadBookingTask t) {
        task = t;
    }
}
