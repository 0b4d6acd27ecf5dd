package com.obmebex.workfromanywhere.webview;

/**
 * A narrow view of a WebView for the Google sign-in flow. It needs only the current URL and a form
 * POST.
 */
public interface GoogleAuthWebView {
    /**
     * Peek at the current URL to help start up the Google OAuth login procedure.
     *
     * @return a String representation of the WebView's current location
     */
    String getUrl();

    /**
     * This method is called when a POST request from the Google Auth flow is needed.
     *
     * @param url         the URL to load.
     * @param postDataStr the data to POST to the URL, URL-encoded.
     */
    void postUrl(String url, String postDataStr);
}
