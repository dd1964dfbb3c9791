package unnamed;

import android.content.Intent;
import android.view.View;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.PreRegisterActivity;

/**
 * The menu's register text: opens the register choice, whose answer ("normal" or "facebook")
 * comes back to the activity as request 100.
 */
public class PortraitRegisterClickListener implements View.OnClickListener {
    final MainActivityTablet main;

    public PortraitRegisterClickListener(MainActivityTablet main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        main.startActivityForResult(new Intent(main, PreRegisterActivity.class), 100);
    }
}
