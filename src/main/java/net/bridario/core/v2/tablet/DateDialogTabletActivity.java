/*
 * Dialog-style screen for picking a birth date, which it returns as a Calendar extra. The picker
 * is left on today's date. On save, the code reads the text shown in the picker's day, month and
 * year fields instead of the picker's getters. It checks the year and day, turns the month text
 * into a Calendar month index, and returns the date with RESULT_OK. Bad input shows a toast and
 * keeps the dialog open; cancel and back close it with no result.
 */
package net.bridario.core.v2.tablet;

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

import unnamed.NetworkUtils;
import unnamed.FontApplier;
import unnamed.FontType;

public class DateDialogTabletActivity extends Activity implements View.OnClickListener {
	
	private DatePicker datePicker;
	
	private ViewGroup rootView;
	private View saveButton, cancelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_birth_settings);
		
		// The slide-up enter animation pairs with the slide-down exit animation in closeDialog.
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
		
		// Keeps the keyboard hidden when the dialog opens, even though the picker fields are
		// editable text.
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		rootView = (ViewGroup) findViewById(R.id.rootNode);
		datePicker = (DatePicker) findViewById(R.id.dayAlarm);
		
		saveButton = findViewById(R.id.btnSave);
		cancelButton = findViewById(R.id.btnCancel);
		
		Calendar calendar = Calendar.getInstance();
		
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// On API level 11 and above the button pair gets rounded-corner backgrounds, left corners
		// on save and right corners on cancel, with top and bottom padding from
		// NetworkUtils.dpToPx(this, 11).
		if (Build.VERSION.SDK_INT > 10) {
			int padding = NetworkUtils.dpToPx(this, 11);
			saveButton.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
			saveButton.setPadding(0, padding, 0, padding);
			cancelButton.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
			cancelButton.setPadding(0, padding, 0, padding);
		}
		
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		FontApplier.applyFont(this, rootView, FontType.ROBOTO_REGULAR);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			closeDialog();
			
		} else if (v == saveButton) {
			Calendar calendar = Calendar.getInstance();
			
			// Reads the picker's visible text by walking its internal view tree. It expects two
			// nested LinearLayouts holding NumberPickers in day, month, year or month, day, year
			// order, each with its EditText at child index 1. A different platform layout gives a
			// ClassCastException or reads the wrong field.
			LinearLayout pickerRoot = (LinearLayout) datePicker.getChildAt(0);
			LinearLayout columns = (LinearLayout) pickerRoot.getChildAt(0);
			
			// These casts assume the column layout described above; index 2 is taken as the year
			// in both orders.
			NumberPicker npDay = (NumberPicker) columns.getChildAt(0);
			NumberPicker npMonth = (NumberPicker) columns.getChildAt(1);
			NumberPicker npYear = (NumberPicker) columns.getChildAt(2);
			// The column order follows the default locale: the month is the column showing names
			if (npMonth.getDisplayedValues() == null) {
				NumberPicker first = npDay;
				npDay = npMonth;
				npMonth = first;
			}
			
			EditText dayText = (EditText) npDay.getChildAt(1);
			EditText monthText = (EditText) npMonth.getChildAt(1);
			EditText yearText = (EditText) npYear.getChildAt(1);

			
			// The current year in the device time zone is the upper bound for accepted years.
			Time time = new Time(Time.getCurrentTimezone());
			time.setToNow();
			
			// Accepted years run from 1901 to the current year, for example 1900 is rejected, with
			// a numeric day.
			if (yearText.length() > 0 && TextUtils.isDigitsOnly(yearText.getText()) &&
					dayText.length() > 0 && TextUtils.isDigitsOnly(dayText.getText()) &&
					Integer.parseInt(yearText.getText().toString()) > 1900 &&
					Integer.parseInt(yearText.getText().toString()) <= time.year) {
				
				// Example: day text 7, month text mar and year text 1985 pass the checks. The day
				// is checked only for digits, not for its range, and the lenient Calendar rolls it
				// over, so day 31 in a 30-day month lands on the 1st of the next month.
				int year = Integer.valueOf(yearText.getText().toString());
				// Lowercasing lets the lowercase contains checks below match text such as "Mar" or
				// "MAR".
				String month = monthText.getText().toString().toLowerCase();
				int day = Integer.valueOf(dayText.getText().toString());
				
				int monthIndex = 0;
				// The locale's own short month names, as the picker shows them, come first
				int named = -1;
				// Uses the default locale's symbols, the same locale that fixed the column order.
				// The array has a thirteenth entry for lunar calendars, which the loop bound of 12
				// leaves out.
				String[] shortMonths = new DateFormatSymbols().getShortMonths();
				for (int i = 0; i < 12; i++) if (shortMonths[i].equalsIgnoreCase(month)) named = i;
				// Then the first match wins. Text that matches nothing leaves monthIndex at 0, which is January.
				if (named >= 0) monthIndex = named;
				else if (month.contains("ene") || month.contains("01")) monthIndex = Calendar.JANUARY;
				else if (month.contains("feb") || month.contains("02")) monthIndex = Calendar.FEBRUARY;
				else if (month.contains("mar") || month.contains("03")) monthIndex = Calendar.MARCH;
				else if (month.contains("abr") || month.contains("04")) monthIndex = Calendar.APRIL;
				else if (month.contains("may") || month.contains("05")) monthIndex = Calendar.MAY;
				else if (month.contains("jun") || month.contains("06")) monthIndex = Calendar.JUNE;
				else if (month.contains("jul") || month.contains("07")) monthIndex = Calendar.JULY;
				else if (month.contains("ago") || month.contains("08")) monthIndex = Calendar.AUGUST;
				else if (month.contains("sep") || month.contains("09")) monthIndex = Calendar.SEPTEMBER;
				else if (month.contains("oct") || month.contains("10")) monthIndex = Calendar.OCTOBER;
				else if (month.contains("nov") || month.contains("11")) monthIndex = Calendar.NOVEMBER;
				else if (month.contains("dic") || month.contains("12")) monthIndex = Calendar.DECEMBER;
				
				// The three-field set keeps the hour, minute and second from when calendar was
				// created. For example, month text "ago" with no locale name match gives
				// Calendar.AUGUST, index 7, so day 15 becomes the 15th of August of the typed
				// year.
				calendar.set(year, monthIndex, day);
				
				Intent intent = new Intent();
				// Uses the same key as the alarm dialog, and the caller reads the Calendar back as
				// a Serializable extra.
				intent.putExtra("com.bridario.puublix.extra2.calendar_date", calendar);
				setResult(RESULT_OK, intent);
				
		        closeDialog();
				
			} else {
				// No result is set, and the dialog stays open so the user can correct the fields.
				Toast.makeText(DateDialogTabletActivity.this, R.string.fecha_invalida, Toast.LENGTH_LONG).show();
			}
		} 
	}
	
	@Override
	public void onBackPressed() {
		closeDialog();
	}
	
	private void closeDialog() {
		// This must directly follow finish() so the slide-down exit animation replaces the default
		// one.
		finish();
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}

}
