package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.events.OnURLProgressChanged;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * A pull-to-refresh web view with JavaScript, held in a browser frame with a wait cursor, a
 * loading bar and a background image. Its chrome client shows a page's custom view (video) full
 * screen and posts the load progress as OnURLProgressChanged.
 */
public class HTML5WebView extends PullToRefreshWebView {

	private final FrameLayout			m_flBrowserFrame;
	private final HTML5WebChromeClient	m_webChromeClient	= new HTML5WebChromeClient();
	private View						m_vCustomView;
	private WebChromeClient.CustomViewCallback m_customViewCallback;

	/**
	 * @param _context the activity that shows the view
	 */
	public HTML5WebView(Context _context) {
		super(_context);
		m_flBrowserFrame = (FrameLayout) LayoutInflater.from(_context).inflate(R.layout.web_browser_frame, null);
		m_flBrowserFrame.addView(this, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getRefreshableView().getSettings().setJavaScriptEnabled(true);
		getRefreshableView().getSettings().setDomStorageEnabled(true);
		getRefreshableView().setWebChromeClient(m_webChromeClient);
	}

	/**
	 * The frame to show as content: this view with pbWaitCursor, pbURLTabLoading and
	 * ivUrlTabBackground.
	 */
	public FrameLayout getBrowserFrameLayout() {
		return m_flBrowserFrame;
	}

	public void loadUrl(String _strUrl) {
		loadUrl(_strUrl, true);
	}

	/**
	 * Loads _strUrl; a null URL is ignored.
	 * 
	 * @param _bShowBackground true shows ivUrlTabBackground over the page until the web view
	 *            client hides it once the page has loaded
	 */
	public void loadUrl(String _strUrl, boolean _bShowBackground) {
		Logger.enter();
		if (_strUrl == null) {
			return;
		}
		if (_bShowBackground) {
			m_flBrowserFrame.findViewById(R.id.ivUrlTabBackground).setVisibility(View.VISIBLE);
		}
		getRefreshableView().loadUrl(_strUrl);
	}

	public void onResume() {
		getRefreshableView().onResume();
	}

	public void onPause() {
		getRefreshableView().onPause();
	}

	public boolean canGoBack() {
		return getRefreshableView().canGoBack();
	}

	public void goBack() {
		getRefreshableView().goBack();
	}

	public void setWebViewClient(WebViewClient _client) {
		getRefreshableView().setWebViewClient(_client);
	}

	public HTML5WebChromeClient getWebChromeClient() {
		return m_webChromeClient;
	}

	public boolean isShowingCustomView() {
		return m_vCustomView != null;
	}

	/**
	 * Ends the pull-to-refresh.
	 * 
	 * @param _bHideWaitCursor true also hides the wait cursor, for a refresh that loads nothing
	 */
	public void onRefreshComplete(boolean _bHideWaitCursor) {
		Logger.enter();
		onRefreshComplete();
		if (_bHideWaitCursor) {
			m_flBrowserFrame.findViewById(R.id.pbWaitCursor).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a page's custom view over the whole window and posts the load progress.
	 */
	public class HTML5WebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View _view, CustomViewCallback _callback) {
			Logger.enter();
			if (m_vCustomView != null) {
				_callback.onCustomViewHidden();
				return;
			}
			m_vCustomView = _view;
			m_customViewCallback = _callback;
			_view.setBackgroundColor(Color.BLACK);
			Activity activity = (Activity) getContext();
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((ViewGroup) activity.getWindow().getDecorView()).addView(_view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		@Override
		public void onHideCustomView() {
			Logger.enter();
			if (m_vCustomView == null) {
				return;
			}
			Activity activity = (Activity) getContext();
			((ViewGroup) activity.getWindow().getDecorView()).removeView(m_vCustomView);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			m_vCustomView = null;
			m_customViewCallback.onCustomViewHidden();
		}

		@Override
		public void onProgressChanged(WebView _view, int _iProgress) {
			EventBus.getInstance().post(new OnURLProgressChanged(_iProgress));
		}
	}
}
