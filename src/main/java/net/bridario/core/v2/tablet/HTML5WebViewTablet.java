/*
 * WebView subclass that builds its own view tree: it inflates a wrapper layout, places itself in
 * the main-content frame and keeps a sibling frame for fullscreen custom content. It turns on
 * JavaScript, DOM storage, zoom, wide viewport and multiple windows, and installs
 * CustomWebChromeClient and CustomWebViewClient. Static accessors expose the context, custom view,
 * its callback and the fullscreen frame. hasCustomView reports whether a non-null view has been
 * stored through setCustomView. The back key first walks the page history, then reports to
 * WebFragmentTablet.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import net.bridario.core.v2.tablet.fragments.WebFragmentTablet;
import net.bridario.uctl8479id4300.R;

import unnamed.CustomWebChromeClient;
import unnamed.CustomWebViewClient;

public class HTML5WebViewTablet extends WebView {
	
	private FrameLayout fullscreenContainer;
	private FrameLayout mainContentContainer;
	private FrameLayout customScreenView;
	private FrameLayout layoutContainer;
	private CustomWebChromeClient chromeClient;
	
	private Context context;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	
	static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS =
		new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Inside this class, customView and customViewCallback are written only through these static
	 * setters, which outside code such as the chrome client that receives this view can call.
	 */
	public static Context getTabletContext(HTML5WebViewTablet webView) {
		return webView.context;
	}

	public static View getCustomView(HTML5WebViewTablet webView) {
		return webView.customView;
	}
	
	public static void setCustomView(HTML5WebViewTablet webView, View customView) {
		webView.customView = customView;
	}
	
	public static FrameLayout getFullscreenContainer(HTML5WebViewTablet webView) {
		return webView.fullscreenContainer;
	}

	public static void setCustomViewCallback(HTML5WebViewTablet webView, WebChromeClient.CustomViewCallback customViewCallback) {
		webView.customViewCallback = customViewCallback;
	}
	
	public static WebChromeClient.CustomViewCallback getCustomViewCallback(HTML5WebViewTablet webView) { 
		return webView.customViewCallback;
	}
	
	/**
	 * Every constructor calls this. The context must be an Activity, or the cast throws
	 * ClassCastException.
	 */
	private void init(Context context) {
		this.context = context;
		Activity activity = (Activity) this.context;

		// Layout padre que contiene toda la estructura
		layoutContainer = new FrameLayout(context);
		
		// Layout custom con los dos contines main_content (contenido principal de la app)
		// y contenedor para pantalla secundarioa
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated with no parent, so layoutContainer becomes its parent through the addView
		// below.
		customScreenView = (FrameLayout) inflater.inflate(R.layout.custom_screen, null);
		
		mainContentContainer = (FrameLayout) customScreenView.findViewById(R.id.main_content);
		fullscreenContainer = (FrameLayout) customScreenView.findViewById(R.id.fullscreen_custom_content);
		// After this the web view already has a parent, so callers must put getLayout() on screen
		// rather than the web view itself; adding the web view to another parent throws
		// IllegalStateException.
		mainContentContainer.addView(this);
		
		layoutContainer.addView(customScreenView, MATCH_PARENT_PARAMS);
		
		// Se configuran las opciones
		WebSettings settings = getSettings();
		
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);
		// With multiple windows on, window.open requests go to the chrome client's onCreateWindow
		// instead of loading in this view.
		settings.setSupportMultipleWindows(true);
		
		// Se ajustan los clientes que controlaran el navegador internamente
		chromeClient = new CustomWebChromeClient(this);
		
		// The chrome client is built with a reference to this view, which lets it reach the static
		// accessors above.
		setWebChromeClient(chromeClient);
		setWebViewClient(new CustomWebViewClient(this.context));
		
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// HTML 5
		settings.setDomStorageEnabled(true);
	}
	
	public HTML5WebViewTablet(Context context) {
		super(context);
		init(context);
	}

	public HTML5WebViewTablet(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HTML5WebViewTablet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public FrameLayout getLayout() { return layoutContainer; }
	
	public final boolean hasCustomView() {
		return customView != null;
	}
	
	public final void hideCustomView() {
		// chromeClient is created in init, so it is set on every constructed view.
		chromeClient.onHideCustomView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// One history step back consumes the key only when no custom view is stored.
			// Otherwise, or when there is no history, the key goes to
			// WebFragmentTablet.onBackKeyPressed and then to the default handling.
			if (customView == null && canGoBack()) {
				goBack();
				return true;
			}
			WebFragmentTablet.onBackKeyPressed(keyCode);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
