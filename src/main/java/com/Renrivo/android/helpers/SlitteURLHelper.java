package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * Fills the ##...## placeholders of the app's web URLs and adds the app's parameters to a URL.
 */
public class SlitteURLHelper {

	/**
	 * The parameters that addURLParams adds, with the names that the app's URLs use.
	 */
	private static final String	URL_PARAMS	= "ColorScheme=##colorscheme##&AccessToken=##fbtoken##&FBUserID=##facebookid##&OS=##os##&version=##version##&PersonID=##personid##&SiteID=##siteid##";

	/**
	 * Replaces each placeholder with its URL-encoded value; an unknown value becomes empty.
	 * 
	 * @return the filled URL, or null for null
	 */
	public static String replaceURLParams(String _strUrl) {
		Logger.enter();
		if (_strUrl == null) {
			return null;
		}
		Context context = SlitteApp.getAppContext();
		AccountData accountData = ActiveCardResManager.getInstance().getAccountData();
		return _strUrl.replace("##colorscheme##", encode(context.getString(R.string.url_colorscheme)))
				.replace("##fbtoken##", encode(Preferences.getPreference(context, "facebook_access_token", null)))
				.replace("##facebookid##", encode(Preferences.getPreference(context, "facebook_id", null)))
				.replace("##os##", "Android")
				.replace("##version##", encode(getVersionName(context)))
				.replace("##personid##", encode(accountData != null ? accountData.getPersonId() : null))
				.replace("##siteid##", encode(context.getString(R.string.site_id1) + "-" + context.getString(R.string.site_id2)));
	}

	/**
	 * Appends the app's parameters, filled, after "?" or, when the URL has a query, "&".
	 * 
	 * @return the URL with the parameters, or null for null
	 */
	public static String addURLParams(String _strUrl) {
		Logger.enter();
		if (_strUrl == null) {
			return null;
		}
		String strSeparator = !_strUrl.contains("?") ? "?" : _strUrl.endsWith("?") || _strUrl.endsWith("&") ? "" : "&";
		return _strUrl + strSeparator + replaceURLParams(URL_PARAMS);
	}

	private static String getVersionName(Context _context) {
		try {
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(e.getMessage());
			return null;
		}
	}

	private static String encode(String _strValue) {
		return _strValue == null ? "" : Uri.encode(_strValue);
	}
}
