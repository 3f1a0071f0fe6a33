package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.events.OnShowImageEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Shows the wait cursor and the loading bar while a page loads, hides them, the background image
 * and the pull-to-refresh when it has loaded. In WebDetailActivity, which shows images full screen,
 * it hands links to images to OnShowImageEvent; other screens load them like any link.
 */
public class SlitteWebViewClient extends WebViewClient {

	private final HTML5WebView	m_html5WebView;
	private final ProgressBar	m_pbURLTabLoading;
	private final ImageView		m_ivBackground;
	private final ProgressBar	m_pbWaitCursor;
	private final boolean		m_bShowImages;
	private boolean				m_bClearHistory	= false;

	/**
	 * @param _activity the hosting screen
	 * @param _ivBackground the frame's background image, or null
	 */
	public SlitteWebViewClient(HTML5WebView _html5WebView, ProgressBar _pbURLTabLoading, Activity _activity, ImageView _ivBackground,
			ProgressBar _pbWaitCursor) {
		m_html5WebView = _html5WebView;
		m_pbURLTabLoading = _pbURLTabLoading;
		m_ivBackground = _ivBackground;
		m_pbWaitCursor = _pbWaitCursor;
		m_bShowImages = _activity instanceof WebDetailActivity;
	}

	/**
	 * As the five-argument constructor; _unused is not read (callers pass null).
	 */
	public SlitteWebViewClient(HTML5WebView _html5WebView, ProgressBar _pbURLTabLoading, Activity _activity, ImageView _ivBackground,
			ProgressBar _pbWaitCursor, Object _unused) {
		this(_html5WebView, _pbURLTabLoading, _activity, _ivBackground, _pbWaitCursor);
	}

	/**
	 * Clears the web history once the next page has loaded.
	 */
	public void setToClearHistory() {
		m_bClearHistory = true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView _view, String _strUrl) {
		Logger.enter();
		String strPath = Uri.parse(_strUrl).getPath();
		if (m_bShowImages && strPath != null && strPath.toLowerCase().matches(".*\\.(jpe?g|png|gif)")) {
			EventBus.getInstance().post(new OnShowImageEvent(_strUrl));
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView _view, String _strUrl, Bitmap _favicon) {
		Logger.enter();
		m_pbWaitCursor.setVisibility(View.VISIBLE);
		m_pbURLTabLoading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView _view, String _strUrl) {
		Logger.enter();
		m_pbWaitCursor.setVisibility(View.GONE);
		m_pbURLTabLoading.setVisibility(View.GONE);
		if (m_ivBackground != null) {
			m_ivBackground.setVisibility(View.GONE);
		}
		m_html5WebView.onRefreshComplete();
		if (m_bClearHistory) {
			_view.clearHistory();
			m_bClearHistory = false;
		}
	}
}
