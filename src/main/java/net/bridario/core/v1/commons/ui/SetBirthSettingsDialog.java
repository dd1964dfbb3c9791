/*
 * Shows a date picker as a dialog so the user can enter a birth date, and hands the date back to
 * the caller. On Save it reads the text shown in the picker's three columns instead of the
 * picker's own getters. It checks the year, turns the month text into a Calendar month with
 * parseMonth, and returns a Calendar extra with RESULT_OK. Cancel and Back call closeDialog
 * without setting a result, so the caller gets the default cancelled result.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import net.bridario.uctl8479id4300.R;

import unnamed.FontApplier;
import unnamed.FontType;
import unnamed.NetworkUtils;

/**
 * A dialog activity for set the birth settings...
 * 
 */
public class SetBirthSettingsDialog extends Activity implements View.OnClickListener {
	/**
	 * Save does not read this picker through its getters; it walks its child views to reach the
	 * text of each column.
	 */
	private DatePicker datePicker;
	private View saveButton, cancelButton;
	private ViewGroup rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_birth_settings);
		// Slides in from the bottom; closeDialog plays the matching slide-out.
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		rootView = (ViewGroup) findViewById(R.id.rootNode);

		datePicker = (DatePicker) findViewById(R.id.dayAlarm);
		saveButton = findViewById(R.id.btnSave);
		cancelButton = findViewById(R.id.btnCancel);

		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		int day = today.get(Calendar.DAY_OF_MONTH);

		// On API 11 and above, the buttons get rounded-corner backgrounds and equal top and bottom
		// padding; older versions keep the layout's own styling.
		if (Build.VERSION.SDK_INT > 10) {
			int paddingLargest = NetworkUtils.dpToPx(SetBirthSettingsDialog.this,
					11);
			saveButton
					.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
			saveButton.setPadding(0, paddingLargest, 0, paddingLargest);
			cancelButton
					.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
			cancelButton.setPadding(0, paddingLargest, 0, paddingLargest);
		}
		// Both buttons share one listener; onClick tells them apart by comparing the view
		// reference.
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		FontApplier.applyFont(this, rootView, FontType.ROBOTO_REGULAR);
	}

	public void onClick(View v) {
		if (v == cancelButton) {
			closeDialog();
		} else if (v == saveButton) {
			// Starts from the current time; the three-argument set later changes only year, month
			// and day, so the time of day stays as it is now.
			Calendar calendar = Calendar.getInstance();

            // Expects the picker's first child, and that child's first child, to be LinearLayouts
            // holding the three NumberPicker columns; a different view tree would make these casts
            // fail.
            LinearLayout pickerLayout = ((LinearLayout) ((LinearLayout) datePicker.getChildAt(0)).getChildAt(0));
            NumberPicker day = ((NumberPicker) (pickerLayout.getChildAt(0)));
            NumberPicker month = ((NumberPicker) (pickerLayout.getChildAt(1)));
            NumberPicker year = ((NumberPicker) (pickerLayout.getChildAt(2)));
            // Child 1 of each column is cast to EditText, and its text is what gets parsed.
            EditText dayEditText = (EditText) day.getChildAt(1);
            EditText monthEditText = (EditText) month.getChildAt(1);
            EditText yearEditText = (EditText) year.getChildAt(1);

            // Used only to get the current year as the upper limit for the year check.
            Time now = new Time(Time.getCurrentTimezone());
			now.setToNow();
			// Takes a year only if it is non-empty, digits only, and from 1901 up to the current
			// year, so "1900" or next year falls through to the toast.
			if (yearEditText.length() > 0 && TextUtils.isDigitsOnly(yearEditText.getText())
                    && (Integer.parseInt(yearEditText.getText().toString()) > 1900)
                    && (Integer.parseInt(yearEditText.getText().toString()) <= now.year)) {
                try {
                    // The column order follows the default locale. When the second column is the
                    // month (the one showing month names), the columns are day, month, year.
                    // Otherwise the first column is parsed as the month and the second as the day.
                    if (month.getDisplayedValues() != null)
                        calendar.set(Integer.valueOf(yearEditText.getText().toString()),
                                parseMonth(monthEditText.getText().toString()),
                                Integer.valueOf(dayEditText.getText().toString()));
                    else
                        calendar.set(Integer.valueOf(yearEditText.getText().toString()),
                                parseMonth(dayEditText.getText().toString()),
                                Integer.valueOf(monthEditText.getText().toString()));
                } catch (NumberFormatException e) {
                    // A day or month that cannot be parsed shows the invalid-date message and
                    // returns, leaving the dialog open with no result set.
                    Toast toast = Toast.makeText(this,
                            getResources().getString(R.string.fecha_invalida),
                            Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // The Calendar travels as a Serializable extra; the caller must read it back under
                // this same key.
                Intent data = new Intent();
				data.putExtra("com.bridario.puublix.extra2.calendar_date", calendar);
				setResult(Activity.RESULT_OK, data);

				// setResult has already run, so the result is attached before finish.
				closeDialog();
			} else {
				// A bad year keeps the dialog open so the user can correct it.
				Toast toast = Toast.makeText(this,
						getResources().getString(R.string.fecha_invalida),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/**
	 * Maps a month name the picker shows (the default locale's short month names), a Spanish month
	 * abbreviation or a two-digit number to a zero-based Calendar month, e.g. "Mar" or "03" gives 2,
	 * and "dic", or "Dec" in English, gives 11. After the names, tests run in order and the first
	 * substring match wins. Text that matches nothing, an emptied field too, throws
	 * NumberFormatException.
	 */
	private static int parseMonth(String month) {
        // For Gregorian calendars the returned array has 13 entries, so the loop checks only the
        // first twelve, which match Calendar's 0 to 11 months.
        String[] shortMonths = new DateFormatSymbols().getShortMonths();
        for (int i = 0; i < 12; i++) {
            if (shortMonths[i].equalsIgnoreCase(month)) return i;
        }
        // Lowercasing uses the default locale. It lets the substring tests below match any
        // capitalisation, so "JUNIO" gives 5.
        String monthLowercase = month.toLowerCase();
        int result = 0;
        // Because the first match wins, the order matters: "2012" contains "01" and yields 0
        // before any later test is tried.
        if (monthLowercase.contains("ene") || monthLowercase.contains("01")) {
            result = 0;
        } else if (monthLowercase.contains("feb") || monthLowercase.contains("02")) {
            result = 1;
        } else if (monthLowercase.contains("mar") || monthLowercase.contains("03")) {
            result = 2;
        } else if (monthLowercase.contains("abr") || monthLowercase.contains("04")) {
            result = 3;
        } else if (monthLowercase.contains("may") || monthLowercase.contains("05")) {
            result = 4;
        } else if (monthLowercase.contains("jun") || monthLowercase.contains("06")) {
            result = 5;
        } else if (monthLowercase.contains("jul") || monthLowercase.contains("07")) {
            result = 6;
        } else if (monthLowercase.contains("ago") || monthLowercase.contains("08")) {
            result = 7;
        } else if (monthLowercase.contains("sep") || monthLowercase.contains("09")) {
            result = 8;
        } else if (monthLowercase.contains("oct") || monthLowercase.contains("10")) {
            result = 9;
        } else if (monthLowercase.contains("nov") || monthLowercase.contains("11")) {
            result = 10;
        } else if (monthLowercase.contains("dic") || monthLowercase.contains("12")) {
            result = 11;
        } else {
            // onClick catches this exception and turns it into the invalid-date toast.
            throw new NumberFormatException(month);
        }
        return result;
	}

	/**
	 * Back closes the dialog the same way Cancel does, with no result set.
	 */
	@Override
	public void onBackPressed() {
		closeDialog();
	}

	/**
	 * The exit animation is overridden right after finish; closeDialog is the exit path for Save,
	 * Cancel and Back.
	 */
	private void closeDialog() {
		finish();
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}
}
