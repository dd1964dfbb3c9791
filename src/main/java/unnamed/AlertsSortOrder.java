package unnamed;

import android.net.Uri;

/**
 * AlertProvider's tbl_alerts (alerts): list URI and default order (new alerts first, then the
 * latest stored).
 */
public final class AlertsSortOrder {

	public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300.alerts/alerts");

	public static final String DEFAULT_SORT_ORDER = "is_new DESC, insert_date_db DESC";

	private AlertsSortOrder() {}
}
