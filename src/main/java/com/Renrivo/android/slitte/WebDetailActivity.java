/*
 * Shows a news item or an event, received as a Parcelable intent extra, in a pull-to-refresh HTML5
 * WebView with a share action for its URL. handleIntent runs from onCreate and onNewIntent. It
 * keeps the item, sets the action-bar title from its timestamp, stores the raw URL as the
 * WebView's tag, loads the URL with added parameters when a network connection exists, and builds
 * a share intent. onRefresh reloads from the tag. Lifecycle callbacks go to the Facebook
 * UiLifecycleHelper and the WebView wrapper. While the activity is registered on the buses, it
 * shows notifications, opens images full screen and drives the loading progress bar.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.facebook.FacebookManager;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.events.OnShowImageEvent;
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

public class WebDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<WebView>
{
	/**
	 * Keys for Parcelable News and Event extras. handleIntent checks news first, so if both are
	 * present only the news is shown.
	 */
	public static final String		INTENT_EXTRA_NEWS_DATA	= "INTENT_EXTRA_NEWS_DATA";
	public static final String		INTENT_EXTRA_EVENT_DATA	= "INTENT_EXTRA_EVENT_DATA";

	private HTML5WebView			m_html5WebView;
	private ProgressBar				m_pbURLTabLoading;
	/**
	 * Set by handleIntent and never cleared, so after a later intent both may be set;
	 * onCreateOptionsMenu then shares m_news, because it checks that first.
	 */
	private News					m_news;
	private Event					m_event;
	private SlitteWebViewClient		m_SlitteWebViewClient;
	/**
	 * Assigned only in onCreateOptionsMenu. Until then setShareIntent does nothing, which is why
	 * onCreateOptionsMenu builds the share intent again from m_news or m_event.
	 */
	private ShareActionProvider		m_shareActionProvider;
	private UiLifecycleHelper		m_uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		// The wrapper supplies both the content layout and the inner WebView, so it must exist
		// before setContentView and before the progress bars are found in that layout.
		m_html5WebView = new HTML5WebView(this);
		setContentView(m_html5WebView.getBrowserFrameLayout());
		m_html5WebView.setOnRefreshListener(this);

		m_uiHelper = new UiLifecycleHelper(this, FacebookManager.DEFAULT_CALLBACK);
		m_uiHelper.onCreate(savedInstanceState);

		ProgressBar pbWaitCursor = (ProgressBar) m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbWaitCursor);

		m_pbURLTabLoading = (ProgressBar) m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbURLTabLoading);
		m_pbURLTabLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
		pbWaitCursor.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
		// The client is installed before handleIntent, so the first load in onCreate already goes
		// through it and reports progress.
		m_SlitteWebViewClient = new SlitteWebViewClient(m_html5WebView, m_pbURLTabLoading, this, null, pbWaitCursor);
		m_html5WebView.setWebViewClient(m_SlitteWebViewClient);

		if (getIntent() != null)
		{
			handleIntent(getIntent());
		}

		// Runs after intent handling, so a page load may already be under way when the session is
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
		// The wrapper is resumed only on Honeycomb or later, matching the checks before the pauses
		// in onStop and onBackPressed.
		if (m_html5WebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			m_html5WebView.onResume();
		}
		super.onResume();
		m_uiHelper.onResume();

		// The notification bus is left in onPause, but the main bus only in onStop, so image and
		// progress events are still received while the activity is paused but not yet stopped.
		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);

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
		// registered, is logged instead of escaping onStop.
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
			// The inner WebView is destroyed after the Facebook helper and before super.onDestroy;
			// nothing may use it afterwards.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The share item's provider is fetched through MenuItemCompat and kept for setShareIntent.
		// The method returns true so the menu is shown, without calling super.
		getMenuInflater().inflate(R.menu.menu_ticker_detail, menu);

		// Get share menu item.
		MenuItem item = menu.findItem(R.id.menu_item_ticker_share);
		// If the item has no such provider, the field stays null and setShareIntent becomes a
		// no-op.
		m_shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

		// Create intent to share the URL of the shown item.
		if (m_news != null)
		{
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, m_news.getUrl());
			shareIntent.setType("text/plain");
			// Set the share Intent
			setShareIntent(shareIntent);
		}
		else if (m_event != null)
		{
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, m_event.getURL());
			shareIntent.setType("text/plain");
			// Set the share Intent
			setShareIntent(shareIntent);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Logger.enter();
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The home button acts like Back; super.onOptionsItemSelected still runs and its
				// result is returned.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the Share Intent.
	 * 
	 * @param shareIntent
	 */
	private void setShareIntent(Intent shareIntent)
	{
		if (m_shareActionProvider != null)
		{
			m_shareActionProvider.setShareIntent(shareIntent);
		}
	}

	private void handleIntent(Intent _intent)
	{
		Logger.enter();

		if (_intent.hasExtra(INTENT_EXTRA_NEWS_DATA))
		{
			m_news = (News) _intent.getParcelableExtra(INTENT_EXTRA_NEWS_DATA);

			// For news whose type is 80 the title is not touched, so it keeps whatever it showed
			// before. Every other type gets the formatted creation time.
			if (m_news.getType() != 80)
			{
				getSupportActionBar().setTitle(
						StaticMethods.getTimeStringUTC(m_news.getCreationTimestamp(), false, true, true, true, false));
			}

			// The tag keeps the raw URL, and the parameter helpers are applied only at load time.
			// This way a refresh starts again from the same raw value. Without a connection only
			// the tag is set, so a pull-to-refresh can load the page later.
			m_html5WebView.getRefreshableView().setTag(m_news.getUrl());
			if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
			{
				// The first load applies addURLParams and then replaceURLParams, as a refresh does.
				m_html5WebView.loadUrl(SlitteURLHelper.replaceURLParams(SlitteURLHelper.addURLParams(m_news.getUrl())), false);
			}

			// Create intent to share the URL of the news.
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, m_news.getUrl());
			shareIntent.setType("text/plain");
			// Set the share Intent
			setShareIntent(shareIntent);
		}
		else if (_intent.hasExtra(INTENT_EXTRA_EVENT_DATA))
		{
			m_event = (Event) _intent.getParcelableExtra(INTENT_EXTRA_EVENT_DATA);

			// Unlike news, an event always gets a title, taken from its start time.
			getSupportActionBar().setTitle(StaticMethods.getTimeStringUTC(m_event.getStartTimeInt(), false, true, true, true, false));

			// Example: for an event URL u, the tag is u and the load is
			// replaceURLParams(addURLParams(u)); a refresh rebuilds exactly that string from the
			// tag.
			m_html5WebView.getRefreshableView().setTag(m_event.getURL());
			if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
			{
				m_html5WebView.loadUrl(SlitteURLHelper.replaceURLParams(SlitteURLHelper.addURLParams(m_event.getURL())), false);
			}

			// Create intent to share the URL of the event.
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, m_event.getURL());
			shareIntent.setType("text/plain");
			// Set the share Intent
			setShareIntent(shareIntent);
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

		// Subscribers run on the posting thread, so the crouton is moved onto the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				NotificationManager.getInstace().showCrouton(WebDetailActivity.this, _event.getMessage());
			}
		});
	}

	@Subscribe
	public void onShowImage(final OnShowImageEvent _event)
	{
		Logger.enter();
		// The image URL is passed under the literal key "INTENT_EXTRA_URL", not through a constant
		// of this class.
		Intent intent = new Intent(WebDetailActivity.this, FullScreenImageActivity.class);
		intent.putExtra("INTENT_EXTRA_URL", _event.getImageURL());
		startActivity(intent);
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
			// The reload applies addURLParams and then replaceURLParams, as the first load does.
			m_html5WebView.loadUrl(SlitteURLHelper.replaceURLParams(SlitteURLHelper.addURLParams((String) m_html5WebView.getRefreshableView().getTag())), false);
		}
		// History clearing is requested even when there is no connection and nothing was reloaded.
		m_SlitteWebViewClient.setToClearHistory();
	}

	@Subscribe
	public void onProgressChanged(OnURLProgressChanged _event)
	{
		Logger.enter();

		// Example: progress events 20, 60 and 100 make a hidden bar visible at 20, set it to 20
		// and then 60, then set 100 and hide it. A later event below 100 shows the bar again.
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
