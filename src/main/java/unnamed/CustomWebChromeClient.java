package unnamed;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import net.bridario.core.v2.tablet.HTML5WebViewTablet;

/**
 * Chrome client of HTML5WebViewTablet: an HTML5 video going full screen is shown in the web view's
 * fullscreen container in place of the page, and put back when it leaves full screen.
 */
public final class CustomWebChromeClient extends WebChromeClient {
    final HTML5WebViewTablet webView;

    public CustomWebChromeClient(HTML5WebViewTablet webView) {
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (HTML5WebViewTablet.getCustomView(webView) != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout container = HTML5WebViewTablet.getFullscreenContainer(webView);
        container.addView(view);
        HTML5WebViewTablet.setCustomView(webView, view);
        HTML5WebViewTablet.setCustomViewCallback(webView, callback);
        webView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        View view = HTML5WebViewTablet.getCustomView(webView);
        if (view == null) {
            return;
        }
        FrameLayout container = HTML5WebViewTablet.getFullscreenContainer(webView);
        container.removeView(view);
        container.setVisibility(View.GONE);
        HTML5WebViewTablet.setCustomView(webView, null);
        HTML5WebViewTablet.getCustomViewCallback(webView).onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }
}
