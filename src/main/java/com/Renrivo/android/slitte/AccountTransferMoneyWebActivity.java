/*
 * Shows a money-transfer web page in an HTML5WebView with pull-to-refresh, loading one of two URL
 * templates chosen by the PREF_DEBUG_TEST_SERVICE preference. onCreate builds the view, wires a
 * SlitteWebViewClient and a Facebook UiLifecycleHelper, then fills the template from intent extras
 * and SlitteURLHelper before loading it, and onRefresh reloads that stored URL. Lifecycle
 * callbacks forward to the helper and the WebView. They also register the activity on two EventBus
 * instances so its @Subscribe methods receive notification and page-progress events while it is
 * resumed.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.facebook.FacebookManager;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnURLProgressChanged;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.slitte.web.SlitteWebViewClient;
import com.facebook.UiLifecycleHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.otto.Subscribe;

public class AccountTransferMoneyWebActivity
	extends BaseActivity
	implements PullToRefreshBase.OnRefreshListener<WebView>
{
	
	private HTML5WebView					m_html5WebView			= null;
	private UiLifecycleHelper				m_uiHelper				= null;
	/**
	 * Production template, used when PREF_DEBUG_TEST_SERVICE is false. ##personid## may be
	 * replaced from the intent, and the result is then passed through
	 * SlitteURLHelper.replaceURLParams in onCreate.
	 */
	private String							m_url					= "https://club.vendor.example/login/App/UeberweisungIndex.aspx?ColorScheme=##colorscheme##&AccessToken=##fbtoken##&FBUserID=##facebookid##&OS=##os##&version=##version##&PersonID=##personid##&SiteID=##siteid##";
	/**
	 * Development template, used instead of m_url when PREF_DEBUG_TEST_SERVICE is true. Both
	 * templates are edited in step, so either one can be loaded.
	 */
	private String							m_urlDebug				= "https://club.vendor.example/login/AppDev/UeberweisungIndex.aspx?ColorScheme=##colorscheme##&AccessToken=##fbtoken##&FBUserID=##facebookid##&OS=##os##&version=##version##&PersonID=##personid##&SiteID=##siteid##";
	private SlitteWebViewClient				m_SlitteWebViewClient;
	private ProgressBar						m_pbURLTabLoading;
	
	/**
	 * Only the presence of this extra matters; its value is never read.
	 */
	public static String					INTENT_EXTRA_PAYBYAPP	= "PAYBYAPP";
	/**
	 * String extra whose value replaces ##personid## in both templates.
	 */
	public static String					INTENT_PERSONID			= "INTENT_PERSONID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);	
		m_html5WebView =  new HTML5WebView(this);
		View vPage = m_html5WebView.getBrowserFrameLayout();
		// Both progress bars live inside the frame layout supplied by the WebView and are tinted
		// with the Percent100 color before being handed to the client.
		ProgressBar pbWaitCursor = (ProgressBar)vPage.findViewById(R.id.pbWaitCursor);
		pbWaitCursor.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
		m_pbURLTabLoading = (ProgressBar)m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbURLTabLoading);
		m_pbURLTabLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
		// The client receives the WebView, the URL-tab progress bar, this activity, the tab
		// background image and the wait cursor; the last argument is passed as null.
		m_SlitteWebViewClient = new SlitteWebViewClient(m_html5WebView, m_pbURLTabLoading, this, (ImageView)vPage.findViewById(R.id.ivUrlTabBackground),pbWaitCursor, null);
		m_html5WebView.setWebViewClient(m_SlitteWebViewClient);
		m_html5WebView.setOnRefreshListener(this);
		setContentView(vPage);
	    
		// The helper is created here and then forwarded onResume, onPause, onSaveInstanceState,
		// onActivityResult and onDestroy below, which UiLifecycleHelper needs in order to track
		// the Facebook session.
		m_uiHelper = new UiLifecycleHelper(this, FacebookManager.DEFAULT_CALLBACK);
        m_uiHelper.onCreate(savedInstanceState);

        
        // The title is the stored first and last name. With no names stored it falls back to
        // "Konto" plus an empty last name, giving "Konto " with a trailing space.
        getSupportActionBar().setTitle(Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "Konto")+" "+Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", ""));
		
        LoginManager.getInstance().getSession(this,  savedInstanceState);
        
        // The flag is appended before the placeholders are filled. For example, with both extras
        // and person id 42, m_url ends in PersonID=42&SiteID=##siteid##&PayByApp=1 when
        // SlitteURLHelper receives it.
        if(getIntent() != null && getIntent().hasExtra(INTENT_EXTRA_PAYBYAPP))
        {
        	m_url += "&PayByApp=1";
        	m_urlDebug += "&PayByApp=1";
        }
        
        if(getIntent() != null && getIntent().hasExtra(INTENT_PERSONID))
        {
        	m_url =  m_url.replace("##personid##", getIntent().getStringExtra(INTENT_PERSONID));
        	m_urlDebug =  m_urlDebug.replace("##personid##", getIntent().getStringExtra(INTENT_PERSONID));
        }
        
        	
        // Only the chosen template goes through replaceURLParams and is stored back, so onRefresh
        // later reloads the filled-in URL without replacing again.
        if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false))
        {
        	m_urlDebug =  SlitteURLHelper.replaceURLParams(m_urlDebug);
	        m_html5WebView.loadUrl(m_urlDebug);
        }else
    	{
	        m_url =  SlitteURLHelper.replaceURLParams(m_url);
	        m_html5WebView.loadUrl(m_url);
    	}
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.enter();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.enter();
	    super.onActivityResult(requestCode, resultCode, data);
	    m_uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		Logger.enter();
		// WebView.onResume and onPause exist from API 11 (HONEYCOMB), hence the version check,
		// which onStop and onBackPressed repeat.
		if( m_html5WebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			m_html5WebView.onResume();
		super.onResume();
		
		m_uiHelper.onResume();
		// Registering on both buses is what makes the @Subscribe methods below run. The default
		// bus is released in onStop and the notification bus in onPause.
		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);
		SlitteApp.setIsActivityInForground(true);
	}

	
	@Override
	protected void onStart() {
		Logger.enter();
		super.onStart();
		
		AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendView("GeldUebertragen");
	}
	
	@Override
	protected void onStop() {
		Logger.enter();
		if( m_html5WebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			m_html5WebView.onPause();
		super.onStop();
		// A failed unregister is printed and logged rather than propagated, so stopping continues.
		try {
			EventBus.getInstance().unregister(this);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}
	}
	
	@Override
	protected void onPause() {
		Logger.enter();
		super.onPause();		
		m_uiHelper.onPause();
		EventBus.getNotificationInstance().unregister(this);
		SlitteApp.setIsActivityInForground(false);
	}
	

	
	@Override
	protected void onDestroy() {
		Logger.enter();
		m_uiHelper.onDestroy();
		
		if( m_html5WebView != null )
			m_html5WebView.getRefreshableView().destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.enter();
		super.onSaveInstanceState(outState);
		m_uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Logger.enter();
		switch( item.getItemId() ) 
		{
			case android.R.id.home:
				// call activity that called this one
				onBackPressed();	
				break;
		}
		return super.onOptionsItemSelected( item );
	}
	
	/**
	 * Otto delivers on the posting thread, so the crouton is shown through runOnUiThread.
	 */
	@Subscribe public void onShowNotification(final OnShowNotificationEvent _event) {
		Logger.enter();
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	NotificationManager.getInstace().showCrouton(AccountTransferMoneyWebActivity.this, _event.getMessage());
	        }
	    }); 
		
	}
	
	
	/**
	 * Back leaves fullscreen video first, then steps through web history, and only then closes the
	 * activity.
	 */
	@Override
	public void onBackPressed() 
	{
		Logger.enter();
			if ( m_html5WebView.canGoBack() && !m_html5WebView.isShowingCustomView() )
			{
				m_html5WebView.goBack();
			}
			else
			{
				if( m_html5WebView.isShowingCustomView() )
					m_html5WebView.getWebChromeClient().onHideCustomView();
				else
				{
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) 
	                {
						m_html5WebView.getRefreshableView().onPause();
	                }
					
					finish();
				}
			}
	}


	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		Logger.enter();
		// Only an untagged WebView has its pull indicator completed here, before any reload
		// starts.
		if(m_html5WebView.getRefreshableView().getTag() == null)
		{
      		m_html5WebView.onRefreshComplete(true);
		}

        // Without a network connection nothing is reloaded, but the client is still told to clear
        // history.
        if( StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()) )
        {
        	if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false))
        		m_html5WebView.loadUrl(m_urlDebug, false);
        	else
        		m_html5WebView.loadUrl(m_url, false);
        	
        }
        m_SlitteWebViewClient.setToClearHistory();
    }
	
	/**
	 * Progress below 100 reveals a hidden bar, and exactly 100 hides it. For example, 40 shows the
	 * bar at 40, and a later 100 sets 100 and then sets GONE.
	 */
	@Subscribe public void onProgressChanged(OnURLProgressChanged _event) {
		Logger.enter();
		if(_event != null && m_pbURLTabLoading != null )
		{
			if(_event.getProgress() < 100 && m_pbURLTabLoading.getVisibility() == View.GONE )
				m_pbURLTabLoading.setVisibility(View.VISIBLE);
			m_pbURLTabLoading.setProgress(_event.getProgress());
			if( _event.getProgress() == 100)
			{
				m_pbURLTabLoading.setVisibility(View.GONE);
			}
		}
	}
	

}
