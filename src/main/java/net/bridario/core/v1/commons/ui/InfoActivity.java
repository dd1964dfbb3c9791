/*
 * Builds the info screen once, in onCreate, from AppConfig and the stored logo, and routes every
 * tap through a single onClick. Contact, phone and link controls are hidden or left out when their
 * config value is empty. The logo view closes the screen, the contact button passes the address to
 * NetworkUtils.send, the phone view opens PhoneOptionsDialog, and each link button opens its own
 * URL.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.NetworkUtils;

/**
 * The phone's contact/info screen (extra "Categoria": its title), counterpart of the tablet's
 * welcome/contact fragment: the advertiser's logo, the contact address, which opens the mail app,
 * the phone numbers (PhoneOptionsDialog) and the advertiser's links.
 */
public class InfoActivity extends Activity implements View.OnClickListener {
    private String contactTarget;
    private View backView;
    private View contactView;
    private View phoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        AppConfig config = AppConfig.getInstance(this);
        // The colours come from config as strings, which Color.parseColor turns into ints.
        findViewById(R.id.headBar).setBackgroundColor(Color.parseColor(config.mainColor));
        TextView title = (TextView) findViewById(R.id.titleScreen);
        title.setText(getIntent().getStringExtra("Categoria"));
        title.setTextColor(Color.parseColor(config.titleColor));
        backView = findViewById(R.id.logoEmpresa);
        backView.setOnClickListener(this);

        // The logo is stored in preferences as Base64 text under logo_aux and is decoded back to
        // bytes before BitmapFactory builds the bitmap.
        byte[] logo = Base64.decode(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("logo_aux", ""), Base64.DEFAULT);
        Bitmap logoBitmap = BitmapFactory.decodeByteArray(logo, 0, logo.length);
        ((ImageView) findViewById(R.id.infoLogo)).setImageBitmap(logoBitmap);

        contactTarget = config.contactTarget;
        Button contactButton = (Button) findViewById(R.id.infoContact);
        contactButton.setText(contactTarget);
        // An empty contact target hides the button, so a click never sends an empty address.
        contactButton.setVisibility(contactTarget.length() > 0 ? View.VISIBLE : View.GONE);
        contactButton.setOnClickListener(this);
        contactView = contactButton;

        phoneView = findViewById(R.id.infoPhone);
        // GONE takes the phone view out of the layout when config lists no phones.
        phoneView.setVisibility(config.phones.isEmpty() ? View.GONE : View.VISIBLE);
        phoneView.setOnClickListener(this);

        ViewGroup links = (ViewGroup) findViewById(R.id.infoLinks);
        for (String url : new String[] { config.firstLinkUrl, config.secondLinkUrl,
                config.thirdLinkUrl, config.fourthLinkUrl }) {
            // Adds up to four link buttons, in config order; each URL is kept as its button's tag,
            // where onClick reads it.
            if (url.length() > 0) {
                Button linkButton = new Button(this);
                linkButton.setText(url);
                linkButton.setTag(url);
                linkButton.setOnClickListener(this);
                links.addView(linkButton);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity. Every view not matched by the first three branches is
        // treated as a link button, so any other view given this listener must carry a URL string
        // as its tag.
        if (v == backView) {
            finish();
        } else if (v == contactView) {
            NetworkUtils.send(this, contactTarget, "", null);
        } else if (v == phoneView) {
            AppConfig.launch(this, new Intent(this, PhoneOptionsDialog.class));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag())));
        }
    }
}
