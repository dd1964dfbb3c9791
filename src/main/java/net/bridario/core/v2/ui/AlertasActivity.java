package net.bridario.core.v2.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.bridario.uctl8479id4300.R;

import unnamed.AlertsSortOrder;
import unnamed.AppConfig;

/**
 * Phone geopromos: the alerts stored in AlertProvider by GeoUpdateTask, new ones first.
 * Extra "Categoria": the screen title.
 */
public class AlertasActivity extends Activity {

	/** Columns a row shows, after the _id the adapter needs. */
	static final String[] COLUMNS = { "_id", "title", "description" };

	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alertas);

		TextView titleView = (TextView) findViewById(R.id.titleScreen);
		titleView.setText(getIntent().getStringExtra("Categoria"));
		titleView.setTextColor(Color.parseColor(AppConfig.getInstance(this).textColor));
		findViewById(R.id.headBar).setBackgroundColor(Color.parseColor(AppConfig.getInstance(this).primaryColor));

		adapter = newAdapter(this);
		ListView list = (ListView) findViewById(R.id.listAlerts);
		list.setEmptyView(findViewById(R.id.emptyAlerts));
		list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every return, so alerts a geo update stored meanwhile show up
		adapter.changeCursor(queryAlerts(this));
	}

	@Override
	protected void onDestroy() {
		adapter.changeCursor(null);
		super.onDestroy();
	}

	/** The list's adapter; AlertasTabletFragment uses it too. */
	public static SimpleCursorAdapter newAdapter(Context context) {
		return new SimpleCursorAdapter(context, R.layout.alert_row, null, new String[] { "title", "description" },
				new int[] { R.id.textTitle, R.id.textDescription }, 0);
	}

	/** Every stored alert, in AlertProvider's default order. */
	public static Cursor queryAlerts(Context context) {
		return context.getContentResolver().query(AlertsSortOrder.CONTENT_URI, COLUMNS, null, null, null);
	}
}
