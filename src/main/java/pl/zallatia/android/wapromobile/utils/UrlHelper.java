package pl.zallatia.android.wapromobile.utils;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import java.util.regex.Matcher;

import pl.zallatia.android.wapromobile.Application;

/**
 * Finds web addresses in attribute values and opens them in the browser.
 */
public class UrlHelper {

	/**
	 * True when the text holds a web address; the first one found is appended to parsedUrl.
	 */
	public boolean IsUrl(String text, StringBuffer parsedUrl) {
		if (text == null) {
			return false;
		}
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		if (!matcher.find()) {
			return false;
		}
		// Only the matched address is appended; the text around it is left out. parsedUrl is not
		// cleared first.
		parsedUrl.append(matcher.group());
		return true;
	}

	/**
	 * Without withoutCheck the address must pass IsUrl first, otherwise nothing opens. An address
	 * without a scheme is opened as http.
	 */
	public void Open(String url, boolean withoutCheck) {
		if (!withoutCheck) {
			StringBuffer parsedUrl = new StringBuffer();
			if (!IsUrl(url, parsedUrl)) {
				return;
			}
			url = parsedUrl.toString();
		}
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is required because the activity is started from the application context, not
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Application.getInstance().getApplication().startActivity(intent);
	}
}
