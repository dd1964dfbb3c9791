/*
 * Builds the welcome screen from stored data. The logo comes from a Base64 string in the default
 * preferences, and the contact target and up to four link URLs come from AppConfig. Each non-empty
 * link becomes a Button tagged with its URL. onClick tells links from the contact button by that
 * tag, since the contact button has none. onResume records the fragment tag in ItemCounter and
 * sets the host's title, so the host must be a MainActivityTablet.
 */
package net.bridario.core.v2.tablet.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.ItemCounter;
import unnamed.NetworkUtils;

/**
 * The tablet's welcome and contact screen (menu row 90004): the advertiser's logo, the
 * welcome title (argument "category"), the contact address, which opens the mail app, and
 * the advertiser's links. Shown again (back navigation), it is the screen the menu marks and titles.
 */
public class MainTabletFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept from onCreateView so onClick can pass it to NetworkUtils.send.
     */
    private String contactTarget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_tablet_fragment, container, false);
        AppConfig config = AppConfig.getInstance(getActivity());

        // A missing "logo_aux" value decodes to zero bytes; BitmapFactory then returns null and
        // the image view shows no bitmap.
        byte[] logo = Base64.decode(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("logo_aux", ""), Base64.DEFAULT);
        Bitmap logoBitmap = BitmapFactory.decodeByteArray(logo, 0, logo.length);
        ((ImageView) rootView.findViewById(R.id.welcomeLogo)).setImageBitmap(logoBitmap);

        ((TextView) rootView.findViewById(R.id.welcomeTitle)).setText(getArguments().getString("category"));

        contactTarget = config.contactTarget;
        Button contactButton = (Button) rootView.findViewById(R.id.welcomeContact);
        contactButton.setText(contactTarget);
        contactButton.setOnClickListener(this);
        // An empty contact target hides the button entirely rather than showing a blank one.
        contactButton.setVisibility(contactTarget.length() > 0 ? View.VISIBLE : View.GONE);

        ViewGroup links = (ViewGroup) rootView.findViewById(R.id.welcomeLinks);
        for (String url : new String[] { config.firstLinkUrl, config.secondLinkUrl,
                config.thirdLinkUrl, config.fourthLinkUrl }) {
            // Empty URLs are skipped and the rest keep their order; with only the first and third
            // links set, two buttons appear in that order.
            if (url.length() > 0) {
                Button linkButton = new Button(getActivity());
                linkButton.setText(url);
                // The tag is what marks a link button in onClick; the contact button is never
                // tagged.
                linkButton.setTag(url);
                linkButton.setOnClickListener(this);
                links.addView(linkButton);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so coming back to this screen records its
        // tag and title again.
        ItemCounter.currentFragmentTag = getArguments().getString("id_fragment");
        ((MainActivityTablet) getActivity()).setScreenTitle(getArguments().getString("category"));
    }

    @Override
    public void onClick(View v) {
        // A tagged view is a link and opens its URL with ACTION_VIEW; an untagged view can only be
        // the contact button.
        if (v.getTag() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag())));
        } else {
            NetworkUtils.send(getActivity(), contactTarget, "", null);
        }
    }
}
