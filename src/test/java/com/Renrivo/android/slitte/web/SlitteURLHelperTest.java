package com.Renrivo.android.slitte.web;

import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.utils.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * The placeholder and parameter rules of SlitteURLHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class SlitteURLHelperTest {

	@Test
	public void fillsEveryPlaceholderFromTheAppsValues() throws Exception {
		Preferences.setPreference(SlitteApp.getAppContext(), "facebook_access_token", "t k&");
		Preferences.setPreference(SlitteApp.getAppContext(), "facebook_id", "42");
		ActiveCardResManager.getInstance().setAccountData(new AccountData(new JSONObject("{\"personId\":\"P1\"}")));
		assertEquals("0A5A9C|t%20k%26|42|Android|1.0|P1|1000-1",
				SlitteURLHelper.replaceURLParams("##colorscheme##|##fbtoken##|##facebookid##|##os##|##version##|##personid##|##siteid##"));
		ActiveCardResManager.getInstance().setAccountData(null);
	}

	@Test
	public void missingValuesBecomeEmptyAndNullStaysNull() {
		assertEquals("a=&p=", SlitteURLHelper.replaceURLParams("a=##fbtoken##&p=##personid##"));
		assertNull(SlitteURLHelper.replaceURLParams(null));
		assertNull(SlitteURLHelper.addURLParams(null));
	}

	@Test
	public void addsTheFilledParamsAfterQuestionMarkOrAmpersand() {
		String params = "ColorScheme=0A5A9C&AccessToken=&FBUserID=&OS=Android&version=1.0&PersonID=&SiteID=1000-1";
		assertEquals("https://h.example/p?" + params, SlitteURLHelper.addURLParams("https://h.example/p"));
		assertEquals("https://h.example/p?x=1&" + params, SlitteURLHelper.addURLParams("https://h.example/p?x=1"));
		assertEquals("https://h.example/p?" + params, SlitteURLHelper.addURLParams("https://h.example/p?"));
	}
}
