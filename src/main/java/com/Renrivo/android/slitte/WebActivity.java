/*
 * Shows one web page in a pull-to-refresh HTML5 WebView, chosen by intent extras that carry a URL
 * and an optional action-bar title. handleIntent runs from onCreate and onNewIntent. It stores the
 * page URL as the WebView's tag and loads it when a network connection exists, and onRefresh later
 * reloads from that tag. Lifecycle callbacks are forwarded to the Facebook UiLifecycleHelper and
 * to the WebView wrapper. Between onResume and onPause/onStop the activity subscribes to two event
 * buses, which show notifications and drive the page-loading progress bar.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.facebook.FacebookManager;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnURLProgressChanged;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.slitte.web.SlitteWebViewClient;
import com.facebook.UiLifecycleHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.otto.Subscribe;

public class WebActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<WebView>
{
	/**
	 * Keys read by handleIntent. A URL under INTENT_EXTRA_URL is passed through addURLParams
	 * before it is stored and loaded, while one under INTENT_EXTRA_URL_EXTERN is stored as given
	 * and only passed through replaceURLParams when loaded.
	 */
	public static final String						INTENT_EXTRA_URL		= "INTENT_EXTRA_URL";
	public static final String						INTENT_EXTRA_URL_EXTERN	= "INTENT_EXTRA_URL_EXTERN";
	public static final String						INTENT_EXTRA_TITLE		= "INTENT_EXTRA_TITLE";

	private HTML5WebView							m_html5WebView;
	private ProgressBar								m_pbURLTabLoading;
	private SlitteWebViewClient						m_SlitteWebViewClient;
	/**
	 * Created in onCreate and then fed onResume, onPause, onDestroy, onSaveInstanceState and
	 * onActivityResult, so every one of those callbacks relies on onCreate having run first.
	 */
	private UiLifecycleHelper						m_uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		// The wrapper supplies both the content layout and the inner WebView, so it must exist
		// before setContentView and before the progress bars are looked up in its layout.
		m_html5WebView = new HTML5WebView(this);
		setContentView(m_html5WebView.getBrowserFrameLayout());
		m_html5WebView.setOnRefreshListener(this);

		m_uiHelper = new UiLifecycleHelper(this, FacebookManager.DEFAULT_CALLBACK);
		m_uiHelper.onCreate(savedInstanceState);

		ProgressBar pbWaitCursor = (ProgressBar) m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbWaitCursor);
		pbWaitCursor.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);

		m_pbURLTabLoading = (ProgressBar) m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbURLTabLoading);
		m_pbURLTabLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);

		// The client gets both progress bars and null as its fourth argument. It is installed
		// before handleIntent, so the first load already goes through it.
		m_SlitteWebViewClient = new SlitteWebViewClient(m_html5WebView, m_pbURLTabLoading, this, null, pbWaitCursor);
		m_html5WebView.setWebViewClient(m_SlitteWebViewClient);

		if (getIntent() != null)
		{
			handleIntent(getIntent());
		}

		// Runs after intent handling, so a page load may already have started when the session is
		// requested.
		LoginManager.getInstance().getSession(this, savedInstanceState);

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Logger.enter();
		handleIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.enter();
		super.onActivityResult(requestCode, resultCode, data);
		m_uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		// The wrapper is resumed only on Honeycomb or later, the same SDK check that guards the
		// pauses in onStop and onBackPressed.
		if (m_html5WebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			m_html5WebView.onResume();
		}
		super.onResume();
		m_uiHelper.onResume();

		// Both buses are joined here. The notification bus is left in onPause, but the main bus
		// only in onStop, so progress events still arrive while the activity is paused but not yet
		// stopped.
		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);

		// Cleared again in onPause, so the flag is true only between onResume and onPause.
		SlitteApp.setIsActivityInForground(true);
	}

	@Override
	protected void onStart()
	{
		Logger.enter();
		super.onStart();

		// Send a screenhit to analytics
		AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendView("WebDetail");
	}

	@Override
	protected void onStop()
	{
		Logger.enter();
		if (m_html5WebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			m_html5WebView.onPause();
		}
		super.onStop();

		// An exception from unregister, such as the bus rejecting an object that is not
		// registered, is logged here instead of escaping onStop.
		try
		{
			EventBus.getInstance().unregister(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	@Override
	protected void onPause()
	{
		Logger.enter();
		super.onPause();
		m_uiHelper.onPause();

		// Unregister Notification event
		EventBus.getNotificationInstance().unregister(this);
		SlitteApp.setIsActivityInForground(false);
	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();
		m_uiHelper.onDestroy();

		if (m_html5WebView != null)
		{
			// The inner WebView is destroyed after the Facebook helper and before super.onDestroy,
			// so nothing may touch it after this point.
			m_html5WebView.getRefreshableView().destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Logger.enter();
		super.onSaveInstanceState(outState);
		m_uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Example: with only INTENT_EXTRA_URL set to u, both the tag and the load use addURLParams(u),
	 * and a refresh later loads replaceURLParams(addURLParams(u)). With INTENT_EXTRA_URL_EXTERN
	 * set to e, the tag is e itself, and both the first load and a refresh load
	 * replaceURLParams(e). If both extras are present, the extern block runs last, so its tag wins
	 * and a second load starts. Without a connection only the tag is set, so a later
	 * pull-to-refresh can still load the page.
	 */
	private void handleIntent(Intent _intent)
	{
		Logger.enter();

		if (_intent.hasExtra(INTENT_EXTRA_URL))
		{
			m_html5WebView.getRefreshableView().setTag(SlitteURLHelper.addURLParams(_intent.getStringExtra(INTENT_EXTRA_URL)));
			if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
			{
				m_html5WebView.loadUrl(SlitteURLHelper.addURLParams(_intent.getStringExtra(INTENT_EXTRA_URL)), false);
			}
		}

		if (_intent.hasExtra(INTENT_EXTRA_TITLE))
		{
			// The title changes only when the extra is present, so a new intent without it keeps
			// the previous title.
			getSupportActionBar().setTitle(_intent.getStringExtra(INTENT_EXTRA_TITLE));
		}

		if (_intent.hasExtra(INTENT_EXTRA_URL_EXTERN))
		{
			m_html5WebView.getRefreshableView().setTag(_intent.getStringExtra(INTENT_EXTRA_URL_EXTERN));
			if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
			{
				m_html5WebView.loadUrl(SlitteURLHelper.replaceURLParams(_intent.getStringExtra(INTENT_EXTRA_URL_EXTERN)), false);
			}
		}
	}

	/**
	 * Callback Method for the EventBus
	 * 
	 * @param _event
	 */
	@Subscribe
	public void onShowNotification(final OnShowNotificationEvent _event)
	{
		Logger.enter();

		// Subscribers are called on whichever thread posted the event, so the crouton is shown
		// through runOnUiThread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				NotificationManager.getInstace().showCrouton(WebActivity.this, _event.getMessage());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Logger.enter();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Logger.enter();
		switch (item.getItemId())
		{
			// The home button acts like Back; super.onOptionsItemSelected still runs afterwards
			// and its result is returned.
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		Logger.enter();
		// Back first closes a fullscreen custom view, then walks the web history, and only then
		// pauses the WebView and leaves.
		if (m_html5WebView.canGoBack() && !m_html5WebView.isShowingCustomView())
		{
			m_html5WebView.goBack();
		}
		else
		{
			if (m_html5WebView.isShowingCustomView())
			{
				m_html5WebView.getWebChromeClient().onHideCustomView();
			}
			else
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					m_html5WebView.getRefreshableView().onPause();
				}
				finish();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView)
	{
		Logger.enter();
		// A missing tag ends the refresh indicator at once, with nothing to reload.
		if (m_html5WebView.getRefreshableView().getTag() == null)
		{
			m_html5WebView.onRefreshComplete(true);
			return;
		}
		if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
		{
			m_html5WebView.loadUrl(SlitteURLHelper.replaceURLParams((String) m_html5WebView.getRefreshableView().getTag()), false);
		}
		// History clearing is requested even when there is no connection and nothing was reloaded.
		m_SlitteWebViewClient.setToClearHistory();
	}

	@Subscribe
	public void onProgressChanged(OnURLProgressChanged _event)
	{
		Logger.enter();
		// Example: progress events 30, 70 and 100 make a hidden bar visible at 30, set it to 30
		// and then 70, then set 100 and hide it. A later event below 100 shows the bar again.
		if (_event != null && m_pbURLTabLoading != null)
		{
			if (_event.getProgress() < 100 && m_pbURLTabLoading.getVisibility() == View.GONE)
			{
				m_pbURLTabLoading.setVisibility(View.VISIBLE);
			}
			m_pbURLTabLoading.setProgress(_event.getProgress());
			if (_event.getProgress() == 100)
			{
				m_pbURLTabLoading.setVisibility(View.GONE);
			}
		}
	}
}
