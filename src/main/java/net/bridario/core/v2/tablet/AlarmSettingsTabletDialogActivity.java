/*
 * Dialog-style screen where the user picks an alarm date and time, which is handed back to the
 * caller. onCreate seeds the date picker from the epoch-millisecond extra "notificationDate" and
 * starts the time picker at 00:00. Save packs the picked fields into a Calendar returned with
 * RESULT_OK, while cancel and back close with no result. Every exit goes through closeDialog so
 * the slide-down animation plays.
 */
package net.bridario.core.v2.tablet;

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
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.bridario.uctl8479id4300.R;

import unnamed.NetworkUtils;
import unnamed.FontApplier;
import unnamed.FontType;
import unnamed.AppConfig;

public class AlarmSettingsTabletDialogActivity extends Activity implements View.OnClickListener {
	
	public SharedPreferences preferences;
	private DatePicker datePicker;
	private TimePicker timePicker;
	
	private Date alarmDate;
	private Long notificationDate;
	private Calendar calendar;
	private Context context = this;
	private String valor = "";
	
	private ViewGroup rootView;
	private View saveButton, cancelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_settings_tablet_dialog);
		
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
		
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		valor = AppConfig.getInstance(context).value;
		
		
		// A missing extra gives 0, the epoch, so the date picker then opens on 1 January 1970 UTC,
		// which shows as 31 December 1969 in zones behind UTC.
		notificationDate = getIntent().getLongExtra("notificationDate", 0L);
		alarmDate = new Date(notificationDate);
		calendar = Calendar.getInstance();
		calendar.setTime(alarmDate);
		
		rootView = (ViewGroup) findViewById(R.id.rootNode);
		datePicker = (DatePicker) findViewById(R.id.dayAlarm);
		timePicker = (TimePicker) findViewById(R.id.timeAlarm);
		
		saveButton = findViewById(R.id.btnSave);
		cancelButton = findViewById(R.id.btnCancel);
		
		if (Build.VERSION.SDK_INT > 10) {
			int padding = NetworkUtils.dpToPx(this, 11);
			saveButton.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
			saveButton.setPadding(0, padding, 0, padding);
			cancelButton.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
			cancelButton.setPadding(0, padding, 0, padding);
		}
		
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// This must run before the try block below, which reuses calendar for the time and
		// overwrites the date it holds. Calendar.MONTH is zero-based, which is what updateDate
		// expects.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		try {
			// Parsing "00:00" gives midnight of the formatter's base day, so HOUR_OF_DAY and
			// MINUTE both read back as 0 and the time picker starts at 00:00.
			SimpleDateFormat parser =  new SimpleDateFormat("hh:ss");
			alarmDate = parser.parse("00:00");
			calendar.setTime(alarmDate);
			
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		FontApplier.applyFont(context, rootView, FontType.ANOMOLY_REGULAR);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			closeDialog();
			
		} else if (v == saveButton) {
			// The five-field set leaves seconds and milliseconds at the values of the moment of
			// the tap. For example, day 5, month index 2 and hour 7, minute 30 give 5 March at
			// 07:30 plus whatever seconds the clock showed.
			Calendar chosen = Calendar.getInstance();
			// getCurrentHour is on the 0 to 23 scale, so it maps straight onto HOUR_OF_DAY.
			chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			
			
			Intent intent = new Intent();
			// The Calendar travels as a Serializable extra, and the caller reads it back under
			// this key.
			intent.putExtra("com.bridario.puublix.extra2.calendar_date", chosen);
			setResult(RESULT_OK, intent);
			
	        closeDialog();
		} 
	}
	
	@Override
	public void onBackPressed() {
		closeDialog();
	}
	
	private void closeDialog() {
		finish();
		// This must directly follow finish() so the slide-down exit animation replaces the default
		// one; 0 means no enter animation.
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}

}
