/*
 * Shows one URL in a web view that fills the whole screen, with the status bar and action bar
 * hidden.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.Renrivo.android.helpers.Logger;

/**
 * Shows the image at INTENT_EXTRA_URL full screen, zoomable, in a web view.
 */
public class FullScreenImageActivity extends BaseActivity {

	public static final String	INTENT_EXTRA_URL	= "INTENT_EXTRA_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();

		WebView webView = new WebView(this);
		// Built-in zoom controls let the user pinch to zoom into the image.
		webView.getSettings().setBuiltInZoomControls(true);
		// With the wide viewport, overview mode starts zoomed out, so a large image first fits the
		// screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		setContentView(webView);
		// Loaded only after the view is in place.
		webView.loadUrl(getIntent().getStringExtra(INTENT_EXTRA_URL));
	}
}
