/*
 * Opens an account-data web page for the active card's person in an HTML5WebView. onCreate reads
 * AccountData from ActiveCardResManager and builds the URL from two site-id string resources and
 * the person id. It then sets the name and person id as action bar title and subtitle, tags the
 * WebView with a Tab, wires a SlitteWebViewClient and loads the page. Between onResume and
 * onPause/onStop the activity sits on two EventBus instances, so its @Subscribe methods can show
 * notifications and drive the URL progress bar.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnURLProgressChanged;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.slitte.web.SlitteWebViewClient;
import com.squareup.otto.Subscribe;

public class BlackCardWebViewActivity
	extends BaseActivity
{
	private HTML5WebView					m_html5WebView			= null;
	private ProgressBar						m_pbURLTabLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);	
		m_html5WebView =  new HTML5WebView(this);
	    
	    setContentView(m_html5WebView.getBrowserFrameLayout());
	    
		// The account data is read once here and used for both the URL and the subtitle.
		AccountData accountData = ActiveCardResManager.getInstance().getAccountData();
		
		// The SiteID value is site_id1 and site_id2 joined by a hyphen. The person id is inserted
		// by String.format exactly as getPersonId returns it, with no URL encoding.
		String url = String.format("https://portal.vendor.example/Slitte/AccountData.aspx?SiteID=%s&PersonID=%s",getString(R.string.site_id1)+"-"+getString(R.string.site_id2),accountData.getPersonId());
		
        // Same name lookup as a title: it falls back to "Konto" plus an empty last name when
        // nothing is stored.
        getSupportActionBar().setTitle(Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "Konto")+" "+Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", ""));
        getSupportActionBar().setSubtitle(accountData.getPersonId());
        
        // The Tab is attached as the WebView's tag before the client is built and before loading,
        // so any code reading getTag during the first load finds it.
        Tab tab = new Tab("BlackCard", "BlackCard");
        tab.setIcon("activecards");
        
        m_html5WebView.getRefreshableView().setTag(tab);
        ProgressBar pbWaitCursor = (ProgressBar)m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbWaitCursor);
        pbWaitCursor.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
	    m_pbURLTabLoading = (ProgressBar)m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbURLTabLoading);
	    m_pbURLTabLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
	    // The client instance is not kept in a field; it is reachable only through the WebView.
	    m_html5WebView.setWebViewClient(new SlitteWebViewClient(m_html5WebView, m_pbURLTabLoading, this, (ImageView)m_html5WebView.getBrowserFrameLayout().findViewById(R.id.ivUrlTabBackground),pbWaitCursor));
	        
	    // Loaded once in onCreate; this activity registers no refresh listener, so the page is not
	    // reloaded from here.
	    m_html5WebView.loadUrl(url);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.enter();
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		Logger.enter();
		super.onResume();
		// The default bus is released in onStop and the notification bus in onPause, so
		// notification events stop reaching this screen as soon as it pauses.
		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);
		SlitteApp.setIsActivityInForground(true);
	}

	
	@Override
	protected void onStart() {
		Logger.enter();
		super.onStart();
		
		AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendView("Blackcard");
	}
	
	@Override
	protected void onStop() {
		Logger.enter();
		super.onStop();
		// Unlike registration, this unregister has no try/catch, so an exception it throws
		// propagates out of onStop.
		EventBus.getInstance().unregister(this);
	}
	
	@Override
	protected void onPause() {
		Logger.enter();
		super.onPause();		
		EventBus.getNotificationInstance().unregister(this);
		SlitteApp.setIsActivityInForground(false);
	}
	

	
	@Override
	protected void onDestroy() {
		Logger.enter();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.enter();
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Otto delivers on the posting thread, so the crouton is posted to the UI thread.
	 */
	@Subscribe public void onShowNotification(final OnShowNotificationEvent _event) {
		Logger.enter();
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	NotificationManager.getInstace().showCrouton(BlackCardWebViewActivity.this, _event.getMessage());
	        }
	    }); 
		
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
	 * Back closes a fullscreen video, then goes through web history, and only after both pauses the WebView
	 * (API 11+) and finishes.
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
	
	/**
	 * A hidden bar becomes visible for progress below 100 and is hidden again at exactly 100. For
	 * example, 30 then 100 shows the bar at 30, then sets 100 and hides it.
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
