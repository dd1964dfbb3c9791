/*
 * Callback handed to the header image load, keeping the loading task.
 */
package unnamed;

final class BookingLoadCallback implements ImageLoadCallback {
	final BookingLoadTask loader;

	BookingLoadCallback(BookingLoadTask loader) {
		this.loader = loader;
	}
}
