/*
 * Shows a date picker as a dialog and, on Save, returns the picked date as a Calendar extra with
 * RESULT_OK. It uses the same extra key as the birth-date dialog. Unlike that dialog, it reads the
 * date through the DatePicker's getters, so no text parsing or range check takes place. Cancel and
 * Back finish without setting a result. onCreate also loads the default shared preferences and a
 * setting value from AppConfig.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;

import java.util.Calendar;

import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.FontApplier;
import unnamed.FontType;
import unnamed.NetworkUtils;

/**
 * A dialog activity for set the date settings...
 * 
 */
public class SetDateSettingsDialog extends Activity implements
		View.OnClickListener {
	/**
	 * Starts empty and is replaced in onCreate by AppConfig's settingValue.
	 */
	private String storedValue = "";
	private View saveButton, cancelButton;
    private DatePicker datePicker;
	private ViewGroup rootView;
    public SharedPreferences preferences;
    /**
     * Field initializers run when the activity object is created, so this refers to the activity
     * itself before onCreate.
     */
    private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_date_settings);
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        AppConfig config = AppConfig.getInstance(context);
        storedValue = config.settingValue;
		rootView = (ViewGroup) findViewById(R.id.rootNode);

		datePicker = (DatePicker) findViewById(R.id.dayAlarm);
		saveButton = findViewById(R.id.btnSave);
		cancelButton = findViewById(R.id.btnCancel);

		Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);

		// On API 11 and above, the buttons get rounded-corner backgrounds and equal top and bottom
		// padding.
		if (Build.VERSION.SDK_INT > 10) {
			int paddingLargest = NetworkUtils.dpToPx(this,
					11);
			saveButton
					.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
			saveButton.setPadding(0, paddingLargest, 0, paddingLargest);
			cancelButton
					.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
			cancelButton.setPadding(0, paddingLargest, 0, paddingLargest);
		}
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		FontApplier.applyFont(this, rootView, FontType.ROBOTO_REGULAR);
	}

	public void onClick(View v) {
		if (v == cancelButton) {
			closeDialog();
		} else if (v == saveButton) {
			Calendar chosen = Calendar.getInstance();
            // getMonth is zero-based, which matches what Calendar.set expects, so it is passed on
            // as it is.
            int year = datePicker.getYear();
            int month = datePicker.getMonth();
            int day = datePicker.getDayOfMonth();
			// Only year, month and day change; the time of day stays as it was when Save was
			// pressed.
			chosen.set(year, month, day);
			Intent data = new Intent();
			// This key is shared with SetBirthSettingsDialog, so one caller can handle both
			// dialogs' results.
			data.putExtra("com.bridario.puublix.extra2.calendar_date", chosen);
			setResult(Activity.RESULT_OK, data);

			closeDialog();
		}
	}

	@Override
	public void onBackPressed() {
		closeDialog();
	}

	/**
	 * The slide-out animation is applied after finish, mirroring the slide-in in onCreate.
	 */
	private void closeDialog() {
		finish();
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}
}
