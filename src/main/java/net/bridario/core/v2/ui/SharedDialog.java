/*
 * Shows a points message: the "Points" intent extra replaces the XXX placeholder in the
 * shared_puntos string. The screen slides in from the bottom, starts a new SharedPointsThread on
 * every resume, and on back finishes with the slideout_up_to_bottom animation.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import net.bridario.uctl8479id4300.R;

import unnamed.SharedPointsThread;

public class SharedDialog extends Activity {

    private String points = "";
    private TextView pointsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shared);
        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

        points = getIntent().getStringExtra("Points");
        pointsView = (TextView) findViewById(R.id.textPoints);

        // String.replace throws NullPointerException when the Points extra is missing, so callers
        // must always send it.
        pointsView.setText(getApplicationContext().getResources()
                .getString(R.string.shared_puntos).replace("XXX", points));

    }

    @Override
    protected void onResume() {
        super.onResume();
        new SharedPointsThread(this).start();
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }

}
