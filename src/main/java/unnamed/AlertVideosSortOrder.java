package unnamed;

import android.net.Uri;

/**
 * AlertProvider's tbl_alert_videos (alertsvideos): list URI and default order.
 */
public final class AlertVideosSortOrder {

	public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300.alerts/alertsvideos");

	public static final String DEFAULT_SORT_ORDER = "url_video DESC";

	private AlertVideosSortOrder() {}
}
