package unnamed;

import android.net.Uri;

/**
 * AlertProvider's tbl_alert_images (alertsimages): list URI and default order.
 */
public final class AlertImagesSortOrder {

	public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300.alerts/alertsimages");

	public static final String DEFAULT_SORT_ORDER = "image_url DESC";

	private AlertImagesSortOrder() {}
}
