/*
 * Stand-in for the maker's app framework (de.vmapit.gba): a component with a web view, set up by
 * WebViewCofigurer.
 */
package de.vmapit.gba.component;

import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.List;

public interface WebViewContainer {
	WebView getWebView();

	List<String> getContextCookies();

	int getRequestedOrientation();

	void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

	void onHideCustomView();

	void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);
}
