/*
 * Controls how pages load in the app's WebView. Links outside the site's origin open in a Custom
 * Tab, and each one increments an apply-start counter in the "WFA" preferences. Each finished page
 * checks whether an in-app review is due from that counter. While offline, each load runs a script
 * to detect a job page that failed to render and replaces it with a bundled error page. Any
 * reported load error also shows that error page. The review logic reads and writes counters
 * shared with trackUserApplyStarts.
 */
package com.obmebex.workfromanywhere.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.obmebex.workfromanywhere.MainActivity;
import com.obmebex.workfromanywhere.login.GoogleAuthManager;

/**
 * This client contains all the overriding logic for the loading responses inside the webview
 */
@SuppressWarnings("FieldCanBeLocal")
public class WebViewClientWrapper extends WebViewClient {
    private static final String PASSPORT_CLIENT_ID = "";

    private final ConnectivityManager connectivityManager;
    private String navigateUpJsHandler;
    private GoogleAuthManager googleAuthManager;
    private final MainActivity mainActivity;

    /**
     * Local page loaded in instead of a remote resource when an error occurs.
     */
    private static final String NETWORK_ERROR_HTML = "file:///android_asset/network_error.html";

    /**
     * The review prompt is shown once the apply starts reach
     * (3 * number_of_shown_review_times + 3).
     */
    private static final int MINIMUM_APPLY_STARTS_UNTIL_FEEDBACK_PROP = 3;

    /**
     * Javascript used to determine if the client is on the ViewJob page, which is needed to
     * figure out whether to show an error if it has failed to load.
     */
    private static final String VJ_EXISTS_DOT_JS =
            "(function() {" +
                    " const vjHeader = document.getElementsByClassName('ViewJobHeader');" +
                    " const leftPane = document.getElementsByClassName('LeftPane');" +
                    " const rightPane = document.getElementsByClassName('RightPane');" +
                    " return (leftPane.length == 0 && rightPane.length > 0 && vjHeader.length == 0)" +
                    "})();";

    public WebViewClientWrapper(ConnectivityManager connectivityManager, MainActivity mainActivity) {
        this.connectivityManager = connectivityManager;
        this.mainActivity = mainActivity;
    }

    public void setGoogleAuthManager(GoogleAuthManager googleAuthManager) {
        this.googleAuthManager = googleAuthManager;
    }

    /**
     * Set from the page through JavaScriptInterface.registerUpNavigationHandler.
     */
    void setNavigateUpJsHandler(String navigateUpJsHandler) {
        this.navigateUpJsHandler = navigateUpJsHandler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Offline, every URL returns false, so the WebView attempts the load itself instead of
        // opening a Custom Tab.
        if (connectionIsActive()) {
            // This is a plain string prefix check against the site's https origin, not a parsed
            // host comparison.
            if (!url.startsWith("https://wfa.jobs")) {
                Uri uri = Uri.parse(url);
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(view.getContext(), uri);
                // Every outside link that is opened counts as one apply start toward the review
                // prompt.
                trackUserApplyStarts(view.getContext());
                return true;
            } else {
                // The default client returns false, so site links load in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        return false;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs the offline check before the review prompt on every finished page.
        showErrorOnFailedViewJobLoad(view);
        showRateDialog(view, this.mainActivity,view.getContext());
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Runs on each subresource as well, so the offline check can fire before the page
        // finishes.
        showErrorOnFailedViewJobLoad(view);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any load error reported here replaces the page with the bundled error page.
        view.loadUrl(NETWORK_ERROR_HTML);
    }

    public static void trackUserApplyStarts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("WFA", Context.MODE_PRIVATE);
        // Reads the current count with a default of 0 and writes it back plus one. apply saves the
        // change asynchronously.
        prefs.edit().putInt("success_apply_starts", prefs.getInt("success_apply_starts", 0) + 1).apply();
    }

    public static void showRateDialog(WebView view, MainActivity mainActivity, Context context) {
        final SharedPreferences SHARED_PREFERENCES =
                context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // A true "dontshowagain" flag in the "apprater" preferences stops the prompt entirely.
        // This method never sets that flag.
        if (SHARED_PREFERENCES.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("WFA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int applyStarts = prefs.getInt("success_apply_starts", 0);
        int shownReviewTimes = prefs.getInt("number_of_shown_review_times", 0);

        if (shouldShowRateDialog(applyStarts, shownReviewTimes)) {
            // The counter is reset and the shown count increased before the flow is requested, so
            // each later prompt needs more starts. The first needs 3, the second 6, and the third
            // 9.
            editor.putInt("success_apply_starts", 0).putInt("number_of_shown_review_times", ++shownReviewTimes).apply();
            ReviewManager manager = ReviewManagerFactory.create(view.getContext());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The outcome is ignored either way, because the review API does not report whether a
            // review was left.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(mainActivity, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                }
            });
        }
    }

    private void showErrorOnFailedViewJobLoad(WebView webView) {
        // evaluateJavascript exists only from KitKat on, and the check runs only while offline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !connectionIsActive()) {
            webView.evaluateJavascript(VJ_EXISTS_DOT_JS, value -> {
                // The callback receives the script result JSON-encoded. Only "true" parses to
                // true; "false", "null" and anything else count as not failed.
                boolean hasLoadingFailed = Boolean.parseBoolean(value);
                if (hasLoadingFailed) {
                    webView.loadUrl(NETWORK_ERROR_HTML);
                }

            });
        }
    }

    private boolean connectionIsActive() {
        boolean connected = true;
        // Below Android M this always reports connected. On M and later, it needs capabilities for
        // the active network that include internet, and null capabilities count as offline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            connected = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return connected;
    }

    private static boolean shouldShowRateDialog(final long currentTimes, final long numTimesReviewDialogShown) {
        // The threshold is shown × 3 + 3. Example: 2 prompts shown so far needs 9 or more apply
        // starts.
        return currentTimes >= (numTimesReviewDialogShown * MINIMUM_APPLY_STARTS_UNTIL_FEEDBACK_PROP + MINIMUM_APPLY_STARTS_UNTIL_FEEDBACK_PROP);
    }
}
