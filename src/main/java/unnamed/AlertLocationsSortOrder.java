package unnamed;

import android.net.Uri;

/**
 * AlertProvider's tbl_alert_locations (alertslocations): list URI and default order.
 */
public final class AlertLocationsSortOrder {

	public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300.alerts/alertslocations");

	public static final String DEFAULT_SORT_ORDER = "latitude DESC";

	private AlertLocationsSortOrder() {}
}
