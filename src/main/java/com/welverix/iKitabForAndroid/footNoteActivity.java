/*
 * Shows a footnote passed in the launching intent's result extra in a full-screen WebView,
 * wrapping it in an html element whose dir is rtl when the text contains Arabic characters and ltr
 * otherwise.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class footNoteActivity extends Activity {

	private WebView webView;
	private boolean rightToLeft = true;
	RelativeLayout rootLayout;

	String resultText = "";

	@Override
	public void onBackPressed() {
		System.out.println("onBackPressed");
		finish();
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// The launcher must supply extras including a result string, because containsRtlText calls
		// length() on it and a null would throw.
		Bundle extras = getIntent().getExtras();
		extras.getInt("footnotenumber");
		resultText = extras.getString("result");

		rootLayout = new RelativeLayout(this);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);

		rightToLeft = containsRtlText(resultText);
		if (rightToLeft) {
			webView.loadDataWithBaseURL(null, "<html dir='rtl'><body>" + resultText + "</body></html>", "text/html", "utf-8", null);
		} else {
			webView.loadDataWithBaseURL(null, "<html dir='ltr'><body>" + resultText + "</body></html>", "text/html", "utf-8", null);
		}

		// -1 for width and height is MATCH_PARENT, so the WebView fills the layout.
		rootLayout.addView(webView, -1, -1);

		setContentView(rootLayout);
	}

	// True if the text contains a code point from the Arabic block
	public boolean containsRtlText(String s) {
		// Walks by code point rather than by char: a code point above 0xFFFF spans two chars and
		// charCount advances by 2. For example, abc never falls between 0x0600 and 0x06E0, so the
		// result is false.
		for (int i = 0; i < s.length();) {
			int codePoint = s.codePointAt(i);
			if (codePoint >= 0x0600 && codePoint <= 0x06E0) {
				return true;
			}
			i += Character.charCount(codePoint);
		}
		return false;
	}
}
