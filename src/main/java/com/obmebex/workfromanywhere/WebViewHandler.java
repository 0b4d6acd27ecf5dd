/*
 * Lets gesture code move through a WebView's history. Each step first checks that the direction
 * exists, so a swipe at either end of the history does nothing.
 */
package com.obmebex.workfromanywhere;

import android.webkit.WebView;

public class WebViewHandler {
    private WebView webView;

    public WebViewHandler(WebView webView) {
        this.webView = webView;
    }

    public void navigateBack() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    public void navigateForward() {
        if (this.webView.canGoForward()) {
            this.webView.goForward();
        }
    }
}
