/*
 * A WebView subclass that also implements GoogleAuthWebView, so auth code can post a string body.
 * The one- and two-argument constructors chain to the three-argument one with null attributes and
 * style 0.
 */
package com.obmebex.workfromanywhere.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * {@link WebView} instances for online content.
 */
public class IndeedRemoteWebView extends WebView implements GoogleAuthWebView {

    public IndeedRemoteWebView(Context context) {
        this(context, null);
    }

    public IndeedRemoteWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndeedRemoteWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The body is turned into bytes with the platform default charset. A null URL or body makes
     * the call do nothing.
     */
    @Override
    public void postUrl(String url, String postData) {
        if (url != null && postData != null) {
            postUrl(url, postData.getBytes());
        }
    }
}
