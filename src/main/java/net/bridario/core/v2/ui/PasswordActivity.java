/*
 * Looks the category up once in onCreate and compares it with the typed text on each button press.
 * On a match it builds a filter limited to that category's id and passes it, with the category
 * name, to NotificationsListActivity. It then finishes, so Back does not return to the password
 * screen.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.CategoryInfo;
import unnamed.NotificationFilter;

/**
 * Asks for the password of a protected category (extra com.bridario.puublix2.extra.category_id, its
 * key in the config's categories) and, when it is right, opens the category's notifications.
 */
public class PasswordActivity extends Activity implements View.OnClickListener {

	private CategoryInfo category;
	private EditText passwordField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_activity);
		// When this lookup yields null, onClick treats every attempt as wrong and only shows the
		// toast.
		category = AppConfig.getInstance(this).categories
				.get(getIntent().getIntExtra("com.bridario.puublix2.extra.category_id", -1));
		passwordField = (EditText) findViewById(R.id.passwordField);
		findViewById(R.id.btnPassword).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (category != null && category.password.equals(passwordField.getText().toString())) {
			NotificationFilter filter = new NotificationFilter();
			filter.setSelection("id_category = ?");
			// The selection's single placeholder takes the id as a string, so only rows with that
			// id_category are listed.
			filter.setSelectionArgs(new String[]{String.valueOf(category.id)});
			Intent list = new Intent(this, NotificationsListActivity.class);
			list.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
			list.putExtra("Categoria", category.name);
			startActivity(list);
			finish();
		} else {
			Toast.makeText(this, R.string.password_wrong, Toast.LENGTH_SHORT).show();
		}
	}
}
