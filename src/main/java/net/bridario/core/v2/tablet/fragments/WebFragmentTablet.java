package net.bridario.core.v2.tablet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bridario.core.v2.tablet.HTML5WebViewTablet;

import unnamed.ItemCounter;

/**
 * A web category on the tablet: the page of argument "com.bridario.puublix2.extra.web_url" in an
 * HTML5WebViewTablet, whose layout is the fragment's view. Back goes back in the page's history
 * (the web view does it); with no history left, back first closes a video shown full screen.
 */
public class WebFragmentTablet extends Fragment {
    static final String EXTRA_WEB_URL = "com.bridario.puublix2.extra.web_url";

    /** The web view on screen, for the web view's back key. */
    private static HTML5WebViewTablet webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new HTML5WebViewTablet(getActivity());
        webView.loadUrl(getArguments().getString(EXTRA_WEB_URL));
        return webView.getLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        ItemCounter.currentFragmentTag = getArguments().getString("id_fragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView = null;
    }

    /** The web view's back key when the page has no history to go back to. */
    public static void onBackKeyPressed(int keyCode) {
        if (webView != null && webView.hasCustomView()) {
            webView.hideCustomView();
        }
    }
}
