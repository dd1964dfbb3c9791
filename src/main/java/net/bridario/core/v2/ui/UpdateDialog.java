/*
 * The dialog cannot be closed by touching outside it. A confirmation cancels the timer, disables
 * the button so no second download starts, and runs UpdateDownloadTask on a URL built from the
 * stored id and version. Both the timer and the task receive this activity, and the static getters
 * give its context and button to code that holds it.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import net.bridario.uctl8479id4300.R;

import unnamed.UpdateDialogTimer;
import unnamed.UpdateDownloadTask;

/**
 * Shown when an appUpdate push arrives: tells the user the app's configuration is being updated,
 * confirms by itself after a few seconds (UpdateDialogTimer), downloads the new configuration
 * (UpdateDownloadTask) and closes.
 */
public class UpdateDialog extends Activity implements View.OnClickListener {

    private Context context;
    private Button confirmButton;
    private UpdateDialogTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        setFinishOnTouchOutside(false);
        context = this;
        confirmButton = (Button) findViewById(R.id.btnUpdate);
        confirmButton.setOnClickListener(this);
        timer = new UpdateDialogTimer(this);
        timer.start();
    }

    @Override
    public void onClick(View v) {
        // Cancelling first stops the timer from confirming a second time once the user has
        // pressed.
        timer.cancel();
        confirmButton.setEnabled(false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing id or version preferences become empty path segments in the URL.
        new UpdateDownloadTask(this).execute("http://www.backend.example/api/appchanges/adv/"
                + preferences.getString("id", "") + "/vson/" + preferences.getString("version", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it cannot fire into a destroyed activity.
        timer.cancel();
    }

    public static Context getContext(UpdateDialog dialog) {
        return dialog.context;
    }

    public static Button getConfirmButton(UpdateDialog dialog) {
        return dialog.confirmButton;
    }
}
