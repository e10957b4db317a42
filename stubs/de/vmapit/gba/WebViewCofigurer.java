/*
 * Stand-in for the maker's app framework (de.vmapit.gba): sets up a component's web view.
 */
package de.vmapit.gba;

import android.app.Activity;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.vmapit.gba.component.WebViewContainer;

import java.util.List;

public class WebViewCofigurer {
	/**
	 * JavaScript on, the cache first when there is no network, the container's cookies for the CDN
	 * root and its orientation; custom views and HTTP auth go to the container. The app passes false
	 * for both flags, which this stand-in does not use.
	 */
	public static void configureWebView(NetworkInfo networkInfo, GbaApplication application, Activity activity,
			final WebViewContainer container, boolean flag1, boolean flag2) {
		WebView webView = container.getWebView();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(networkInfo != null && networkInfo.isConnected()
				? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
		List<String> cookies = container.getContextCookies();
		if (cookies != null) {
			for (String cookie : cookies)
				CookieManager.getInstance().setCookie(application.getAppCDNRootUrl(), cookie);
		}
		activity.setRequestedOrientation(container.getRequestedOrientation());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				container.onShowCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				container.onHideCustomView();
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				container.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		});
	}
}
