/*
 * Handed to the image loader with the header image request, holding the LoadBookingTask that made
 * it.
 */
package unnamed;

final class LoadBookingCallback implements ImageLoadCallback {
    final LoadBookingTask task;

    LoadBookingCallback(LoadBookingTask task) {
        this.task = task;
    }
}
