/*
 * Hosts the app in a single WebView that opens the site, adding the path from the launching
 * intent's data URI, and wires the rest of the program around it. onCreate builds one
 * WebViewClientWrapper and one GoogleAuthManager, hands the manager to the client, and exposes a
 * JavaScriptInterface bridge to the page. Sign-in results come back through onActivityResult and
 * are passed to that same manager. The manager in turn calls back here for the progress dialog and
 * for the WebView to post tokens into. Horizontal swipes are routed through a gesture chain to
 * WebView history.
 */
package com.obmebex.workfromanywhere;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.obmebex.workfromanywhere.login.GoogleAuthManager;
import com.obmebex.workfromanywhere.webview.JavaScriptInterface;
import com.obmebex.workfromanywhere.webview.WebViewClientWrapper;

public class MainActivity extends AppCompatActivity {
    private WebView myWebView;
    private ProgressDialog mProgressDialog;
    private JavaScriptInterface javascriptInterface;
    private GoogleAuthManager googleAuthManager;
    /**
     * Static so it can be read without an activity reference; it is set in onCreate before being
     * handed to the client wrapper, which uses it for its connectivity checks.
     */
    public static ConnectivityManager connectivityManager;
    public static NetworkInfo networkInfo;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated layout is
        // styled with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myWebView = findViewById(R.id.webView);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Keeps the WebView's default agent string and appends the app's own token after a space,
        // rather than replacing it.
        String userAgent = myWebView.getSettings().getUserAgentString();
        userAgent += " " + getString(R.string.user_agent);
        myWebView.getSettings().setUserAgentString(userAgent);
        Uri data = getIntent().getData();
        // With no intent data the path is empty and the site root loads. Example: data with path
        // "/jobs/42" loads the site origin followed by "/jobs/42". getPath can return null, which
        // the next check tolerates.
        String path = data != null ? data.getPath() : "";
        // A relative path gets its leading slash, so it can't run into the host as user info.
        if (path != null && !path.isEmpty() && !path.startsWith("/")) {
            path = "/" + path;
        }
        this.myWebView.loadUrl("https://wfa.jobs" + path);
        WebViewClientWrapper webViewClientWrapper = new WebViewClientWrapper(connectivityManager, this);
        // This one instance is shared by the client wrapper and by onActivityResult, so both
        // sign-in paths act on the same sign-in client.
        googleAuthManager = GoogleAuthManager.getNewGoogleAuthManager(this);
        webViewClientWrapper.setGoogleAuthManager(googleAuthManager);
        myWebView.setWebViewClient(webViewClientWrapper);
        javascriptInterface = new JavaScriptInterface(this, webViewClientWrapper);
        // The page reaches the bridge as window.Android, the name that jscall_wrapper calls back.
        myWebView.addJavascriptInterface(javascriptInterface, "Android");
        setupTouchListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupTouchListeners() {
        // The chain is: the touch listener feeds raw events to the GestureDetector, which calls
        // OnGestureListener, which moves the WebView through WebViewHandler.
        WebViewHandler webViewHandler = new WebViewHandler(myWebView);
        OnGestureListener onGestureListener = new OnGestureListener(webViewHandler);
        GestureDetector detector = new GestureDetector(this, onGestureListener);
        myWebView.setOnTouchListener(new TouchListener(detector));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google sign-in result and a credential picked in the saved-credentials chooser are
        // forwarded; other codes reach only the superclass.
        if (requestCode == RequestCodes.GOOGLE_SIGN_IN) {
            googleAuthManager.handleSignInResult(myWebView, data);
        } else if (requestCode == RequestCodes.AUTO_CREDENTIALS_GET && resultCode == RESULT_OK) {
            // The RESULT_OK check means a cancelled chooser forwards nothing.
            googleAuthManager.handleCredential(data.getParcelableExtra(Credential.EXTRA_KEY));
        }
    }

    /**
     * The dialog is built once on first use and reused on later calls. GoogleAuthManager shows it
     * before sign-in work and hides it only when interactive sign-in fails.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.loading_title));
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already dismissed.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and leaves the activity only when there is no
        // earlier page.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by the JavaScript bridge; it rebuilds the manager if the field is still null.
     */
    public GoogleAuthManager getGoogleAuthManager() {
        System.out.println("In getGoogleAuthManager");
        if (googleAuthManager == null) {
            googleAuthManager = GoogleAuthManager.getNewGoogleAuthManager(this);
        }
        return googleAuthManager;
    }

    /**
     * GoogleAuthManager posts the silent sign-in token into this view, because that path has no
     * WebView of its own.
     */
    public WebView activeWebView() {
        return this.myWebView;
    }
}
