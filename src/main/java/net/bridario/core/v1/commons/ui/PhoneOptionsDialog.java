/*
 * Lists AppConfig's phone numbers using the platform's one-line item layout and hands the tapped
 * number to the dialer.
 */
package net.bridario.core.v1.commons.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;

/**
 * Dialog offering the advertiser's phone numbers (config "phones"); the one tapped opens the
 * dialer with it.
 */
public class PhoneOptionsDialog extends ListActivity {
    private List<String> phones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.media_call);
        phones = AppConfig.getInstance(this).phones;
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, phones));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // ACTION_DIAL puts the number into the dialer without placing a call; position indexes the
        // same list the adapter shows, and finishing closes the dialog.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones.get(position))));
        finish();
    }
}
