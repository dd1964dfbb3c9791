package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.uctl8479id4300.R;

/**
 * Tells the user of the tablet main screen when a content sync could not be done.
 */
public final class SyncReceiver extends BroadcastReceiver {
    final MainActivityTablet main;

    public SyncReceiver(MainActivityTablet main) {
        this.main = main;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra("com.bridario.puublix2.extra.sync_result", false))
            AppConfig.showMessage(main, R.string.sync_error);
    }
}
