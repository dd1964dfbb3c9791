/*
 * Shows a map place from string extras: a title coloured through MapsActivity.getColorHex, a
 * description, and an image loaded by Universal Image Loader's singleton. Each of the three action
 * buttons is shown only when its extra is non-empty. onClick compares the clicked view with the
 * stored button references, then starts a dial, view or sendto intent built from the stored value.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.bridario.uctl8479id4300.R;

/**
 * Dialog with a map place's details: title in its group's colour, description, image, and buttons
 * to call, open the web site or write an e-mail (each hidden when the place has none).
 * Extras: "title", "desc", "telefono", "web", "email", "color" (colour name), "image" (URL).
 */
public class MapInfoMarkDialog extends Activity implements View.OnClickListener {

	/**
	 * Kept for onClick; null when the extra is absent, in which case its button is hidden.
	 */
	private String phone;
	private String web;
	private String email;
	private View callButton;
	private View webButton;
	private View emailButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_map_info_mark);

		Intent intent = getIntent();
		phone = intent.getStringExtra("telefono");
		web = intent.getStringExtra("web");
		email = intent.getStringExtra("email");
		String color = intent.getStringExtra("color");
		String image = intent.getStringExtra("image");

		TextView titleText = (TextView) findViewById(R.id.textTitle);
		titleText.setText(intent.getStringExtra("title"));
		// A missing colour is passed as empty; an empty result leaves the layout's default text
		// colour.
		String hex = MapsActivity.getColorHex(color == null ? "" : color);
		if (hex.length() != 0)
			titleText.setTextColor(Color.parseColor(hex));
		((TextView) findViewById(R.id.textDescription)).setText(intent.getStringExtra("desc"));

		callButton = showIfSet(R.id.btnCall, phone);
		webButton = showIfSet(R.id.btnWeb, web);
		emailButton = showIfSet(R.id.btnEmail, email);

		// Group pins ("chinchets") are not pictures of the place
		ImageView imageView = (ImageView) findViewById(R.id.imageMark);
		// No URL or a pin image hides the view instead of loading anything.
		if (image == null || image.length() == 0 || image.contains("chinchets")) {
			imageView.setVisibility(View.GONE);
		} else {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The loader is process-wide; it is initialised here only if no other screen has done
			// so already.
			if (!imageLoader.isInited())
				imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
			imageLoader.displayImage(image, imageView);
		}
	}

	private View showIfSet(int id, String value) {
		View button = findViewById(id);
		// Every button gets the listener, but a hidden button cannot be clicked, so its empty
		// value is not used.
		button.setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == callButton) {
			// ACTION_DIAL opens the dialler with the number filled in, without placing the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		} else if (v == webButton) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web.startsWith("http") ? web : "http://" + web)));
		} else if (v == emailButton) {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
		}
	}
}
