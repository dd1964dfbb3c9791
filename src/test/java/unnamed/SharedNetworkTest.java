/*
 * Checks NetworkUtils against the active network set on the ConnectivityManager shadow: connected
 * Wi-Fi is online and labelled WIFI, a null network is offline and labelled NONE, and a
 * disconnected mobile network is offline. It also checks that formatDate turns server dates into
 * day/month/year.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SharedNetworkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void setNetwork(NetworkInfo info) {
        // The active network is replaced for the whole application, so each test sets the state it
        // needs first.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void connectedWifiIsOnline() {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isConnected(context));
        assertEquals("WIFI", NetworkUtils.getConnectionStatus(context));
    }

    @Test
    public void noNetworkIsOffline() {
        setNetwork(null);
        // A null active network counts as offline rather than causing an exception.
        assertFalse(NetworkUtils.isConnected(context));
        assertEquals("NONE", NetworkUtils.getConnectionStatus(context));
    }

    @Test
    public void disconnectedNetworkIsOffline() {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isConnected(context));
    }

    @Test
    public void serverDatesShowAsDayMonthYear() {
        // The time part is dropped, and a date without a time is accepted as well; null gives an
        // empty string.
        assertEquals("01/05/2024", NetworkUtils.formatDate("2024-05-01 10:30:00"));
        assertEquals("31/12/2024", NetworkUtils.formatDate("2024-12-31"));
        assertEquals("", NetworkUtils.formatDate(null));
    }
}
