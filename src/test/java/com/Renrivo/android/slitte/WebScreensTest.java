/*
 * Opens each web screen through open(), which builds the activity from an intent and records its
 * controller so that closeScreens can tear it down after the test. The main check is the URL that
 * the shadow WebView loaded last. Expected URLs add PARAMS, the parameters sent when no one is
 * signed in: signOut clears the shared account data before each test, and tests that need a user
 * set preferences or account data before they open the screen. Events are posted on the EventBus
 * singletons, and the main looper is idled so queued work runs before the asserts.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnURLProgressChanged;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four web screens, each opened by its intent: the web page, the news or event detail, the
 * transfer page and the card's account page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/** The app's parameters that SlitteURLHelper adds when no one is signed in. */
	private static final String PARAMS = "ColorScheme=0A5A9C&AccessToken=&FBUserID=&OS=Android&version=1.0&PersonID=&SiteID=1000-1";

	/**
	 * Controllers in the order their screens were opened; webDetailActivity relies on index 0
	 * being the first screen it opened.
	 */
	private final ArrayList<ActivityController<?>> m_controllers = new ArrayList<>();

	@Before
	public void signOut() {
		// ActiveCardResManager is a singleton that outlives a test, so without this the account
		// data set by blackCardWebViewActivity would change the URLs in later tests.
		ActiveCardResManager.getInstance().setAccountData(null);
	}

	/**
	 * Callers must commit the editor before the screens can read the values.
	 */
	private static SharedPreferences.Editor preferences() {
		return PreferenceManager.getDefaultSharedPreferences(SlitteApp.getAppContext()).edit();
	}

	/** Leaves the buses that every opened screen registered with. */
	@After
	public void closeScreens() {
		for (ActivityController<?> controller : m_controllers) {
			// Runs pause, stop and destroy in lifecycle order so that each screen does its
			// teardown. Without it, registrations on the static buses would carry over into later
			// tests.
			controller.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> _class, Intent _intent) {
		// setClass points the caller's intent at the activity class. setup runs the whole start of
		// the lifecycle, so the WebView has already loaded its first URL when open returns.
		ActivityController<T> controller = Robolectric.buildActivity(_class, _intent.setClass(SlitteApp.getAppContext(), _class));
		m_controllers.add(controller);
		return controller.setup().get();
	}

	private static WebView web(Activity _activity) {
		return _activity.findViewById(R.id.webview);
	}

	private static String loaded(Activity _activity) {
		// Only the URL of the most recent loadUrl call is kept, so a check made after a reload
		// sees the reloaded URL.
		return shadowOf(web(_activity)).getLastLoadedUrl();
	}

	@Test
	public void webActivity() {
		WebActivity activity = open(WebActivity.class, new Intent().putExtra(WebActivity.INTENT_EXTRA_URL, "https://app.example/a")
				.putExtra(WebActivity.INTENT_EXTRA_TITLE, "Titel"));
		// The given URL has no query, so "?" and then PARAMS are appended.
		String url = "https://app.example/a?" + PARAMS;
		assertEquals(url, loaded(activity));
		assertEquals("Titel", activity.getSupportActionBar().getTitle());

		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.pbURLTabLoading);
		// Calling the chrome client at 40 shows the bar at that progress, and the bus event at 100
		// hides it, so both ways of updating the bar are covered.
		web(activity).getWebChromeClient().onProgressChanged(web(activity), 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		EventBus.getInstance().post(new OnURLProgressChanged(100));
		assertEquals(View.GONE, bar.getVisibility());
		// false means this screen lets the WebView load an image URL itself; the detail screen
		// instead opens a viewer for the same kind of URL.
		assertFalse(shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), "https://app.example/bild.jpg"));

		// The notification uses its own bus, and idling adds the notification view before the
		// decor view is searched for its text.
		EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Neue Nachricht"));
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, "Neue Nachricht", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());

		// After the screen moves to another page, onRefresh loads the screen's start URL again,
		// not the current page, and clears the back history.
		web(activity).loadUrl("https://app.example/b");
		shadowOf(web(activity)).performSuccessfulPageLoadClientCallbacks();
		activity.onRefresh(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, loaded(activity));
		assertTrue(shadowOf(web(activity)).wasClearHistoryCalled());

		// With history, the back key goes back inside the WebView; once it cannot go back, the
		// activity finishes.
		shadowOf(web(activity)).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
		shadowOf(web(activity)).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// The ##facebookid## and ##fbtoken## placeholders are filled from the preferences and
		// URL-encoded, so "t k&" becomes "t%20k%26". The external URL gets no PARAMS.
		preferences().putString("facebook_id", "42").putString("facebook_access_token", "t k&").commit();
		WebActivity external = open(WebActivity.class, new Intent().putExtra(WebActivity.INTENT_EXTRA_URL_EXTERN,
				"https://pay.example/?id=##facebookid##&t=##fbtoken##"));
		assertEquals("https://pay.example/?id=42&t=t%20k%26", loaded(external));
	}

	@Test
	public void webDetailActivity() throws Exception {
		WebDetailActivity news = open(WebDetailActivity.class,
				new Intent().putExtra(WebDetailActivity.INTENT_EXTRA_NEWS_DATA, new News(1, 1766055300L, "https://news.example/n?os=##os##")));
		String url = "https://news.example/n?os=Android&" + PARAMS;
		assertEquals(url, loaded(news));
		assertEquals("18.12.2025 10:55", news.getSupportActionBar().getTitle());
		shadowOf(Looper.getMainLooper()).idle();
		// The share intent is read through reflection from the support library's chooser model,
		// where ShareActionProvider keeps it. The shared text is the raw news URL with its
		// placeholder still unresolved.
		Object model = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
				ClassParameter.from(android.content.Context.class, news),
				ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://news.example/n?os=##os##", share.getStringExtra(Intent.EXTRA_TEXT));
		// the share chooser only pauses the screen
		m_controllers.get(0).pause().resume();
		// Loading about:blank first shows that onRefresh reloads the built URL and not the page
		// currently shown.
		web(news).loadUrl("about:blank");
		news.onRefresh(null);
		assertEquals(url, loaded(news));

		WebDetailActivity event = open(WebDetailActivity.class,
				new Intent().putExtra(WebDetailActivity.INTENT_EXTRA_EVENT_DATA, new Event(1766055300, "https://events.example/e?")));
		// The event URL already ends in "?", so PARAMS follows with no extra separator.
		assertEquals("https://events.example/e?" + PARAMS, loaded(event));
		assertEquals("18.12.2025 10:55", event.getSupportActionBar().getTitle());
		// Ordinary pages stay in the WebView (false). An image URL such as one ending in .JPG with
		// a query is taken over (true) and starts FullScreenImageActivity.
		assertFalse(shadowOf(web(event)).getWebViewClient().shouldOverrideUrlLoading(web(event), "https://events.example/f"));
		assertTrue(shadowOf(web(event)).getWebViewClient().shouldOverrideUrlLoading(web(event), "https://events.example/bild.JPG?x=1"));
		Intent show = shadowOf(event).getNextStartedActivity();
		assertEquals(FullScreenImageActivity.class.getName(), show.getComponent().getClassName());
		// The started intent is opened as its own screen, whose first content child is a WebView
		// loaded with the image URL.
		FullScreenImageActivity full = open(FullScreenImageActivity.class, show);
		WebView image = (WebView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://events.example/bild.JPG?x=1", shadowOf(image).getLastLoadedUrl());
	}

	@Test
	public void accountTransferMoneyWebActivity() {
		// With PREF_DEBUG_TEST_SERVICE on, the AppDev path is used, and with it off the App path.
		// The PersonID extra P7 and PayByApp=1 end up at the end of the query, so only the start
		// and the end of the URL are checked.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", true);
		AccountTransferMoneyWebActivity activity = open(AccountTransferMoneyWebActivity.class,
				new Intent().putExtra(AccountTransferMoneyWebActivity.INTENT_EXTRA_PAYBYAPP, "1")
						.putExtra(AccountTransferMoneyWebActivity.INTENT_PERSONID, "P7"));
		String url = loaded(activity);
		assertTrue(url, url.startsWith("https://club.vendor.example/login/AppDev/UeberweisungIndex.aspx?ColorScheme=0A5A9C&"));
		assertTrue(url, url.endsWith("&OS=Android&version=1.0&PersonID=P7&SiteID=1000-1&PayByApp=1"));
		web(activity).loadUrl("about:blank");
		activity.onRefresh(null);
		assertEquals(url, loaded(activity));

		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false);
		// Without extras, PersonID stays empty and no PayByApp parameter is added.
		url = loaded(open(AccountTransferMoneyWebActivity.class, new Intent()));
		assertTrue(url, url.startsWith("https://club.vendor.example/login/App/") && url.endsWith("&PersonID=&SiteID=1000-1"));
	}

	@Test
	public void blackCardWebViewActivity() throws Exception {
		// The person ID comes from the account data and goes into both the URL and the subtitle;
		// the title joins the stored first and last names.
		ActiveCardResManager.getInstance().setAccountData(new AccountData(new JSONObject("{\"personId\":\"P9\"}")));
		preferences().putString("facebook_firstname", "Max").putString("facebook_lastname", "Muster").commit();
		BlackCardWebViewActivity activity = open(BlackCardWebViewActivity.class, new Intent());
		assertEquals("https://portal.vendor.example/Slitte/AccountData.aspx?SiteID=1000-1&PersonID=P9", loaded(activity));
		assertEquals("Max Muster", activity.getSupportActionBar().getTitle());
		assertEquals("P9", activity.getSupportActionBar().getSubtitle());
	}
}
