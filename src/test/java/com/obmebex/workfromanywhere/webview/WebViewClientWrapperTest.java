package com.obmebex.workfromanywhere.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmebex.workfromanywhere.MainActivity;
import com.obmebex.workfromanywhere.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewClientWrapperTest {
    private static final String OFF_SITE = "https://jobs.example.org/apply/7";
    private static final String ERROR_PAGE = "file:///android_asset/network_error.html";

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void launch() {
        activity = MainActivityTest.launch();
        webView = activity.activeWebView();
        client = shadowOf(webView).getWebViewClient();
    }

    private void goOnline() {
        // Read from MainActivity's static field. The tests that skip goOnline run offline, because
        // the INTERNET capability is only set here.
        ConnectivityManager manager = MainActivity.connectivityManager;
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("WFA", Context.MODE_PRIVATE);
    }

    private void followOffSiteLinks(int count) {
        for (int i = 0; i < count; i++) {
            // true means the client took the link, so the WebView does not load it.
            assertTrue(client.shouldOverrideUrlLoading(webView, OFF_SITE));
        }
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void offSiteLinkOpensInCustomTabAndCounts() {
        goOnline();
        followOffSiteLinks(1);
        Intent tab = nextStarted();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(OFF_SITE, tab.getDataString());
        followOffSiteLinks(1);
        assertEquals(2, prefs().getInt("success_apply_starts", 0));

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://wfa.jobs/remote/jobs"));
        // This is the intent from the second off-site link. The on-site link started nothing, as
        // the null that follows shows.
        assertEquals(OFF_SITE, nextStarted().getDataString());
        assertNull(nextStarted());
        assertEquals(2, prefs().getInt("success_apply_starts", 0));
    }

    @Test
    public void offlineLinksStayInTheWebView() {
        assertFalse(client.shouldOverrideUrlLoading(webView, OFF_SITE));
        assertNull(nextStarted());
        assertEquals(0, prefs().getInt("success_apply_starts", 0));
    }

    private boolean pageFinishLaunchesReview() {
        client.onPageFinished(webView, "https://wfa.jobs");
        Intent newest = nextStarted();
        // Intents still left from the links are cleared, so the next check sees only what its own
        // page finish starts.
        shadowOf(activity).clearNextStartedActivities();
        return newest != null
                && newest.getDataString().equals("market://details?id=" + activity.getPackageName());
    }

    @Test
    public void reviewIsLaunchedEveryThreeMoreApplyStarts() {
        goOnline();
        followOffSiteLinks(2);
        // Two counted starts are too few for a review.
        assertFalse(pageFinishLaunchesReview());
        followOffSiteLinks(1);
        assertTrue(pageFinishLaunchesReview());
        // The default of -1 makes the check prove that 0 was written back, not just that the key
        // is absent.
        assertEquals(0, prefs().getInt("success_apply_starts", -1));
        assertEquals(1, prefs().getInt("number_of_shown_review_times", 0));

        followOffSiteLinks(5);
        // After the first review, five new starts are not enough, and the sixth below is.
        assertFalse(pageFinishLaunchesReview());
        assertEquals(5, prefs().getInt("success_apply_starts", 0));
        followOffSiteLinks(1);
        assertTrue(pageFinishLaunchesReview());
        assertEquals(2, prefs().getInt("number_of_shown_review_times", 0));
    }

    @Test
    public void dontShowAgainStopsTheReview() {
        goOnline();
        activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putBoolean("dontshowagain", true).apply();
        followOffSiteLinks(3);
        assertFalse(pageFinishLaunchesReview());
        // Starts are still counted while the review is suppressed.
        assertEquals(3, prefs().getInt("success_apply_starts", 0));
        assertEquals(0, prefs().getInt("number_of_shown_review_times", 0));
    }

    @Test
    public void loadErrorShowsTheBundledErrorPage() throws Exception {
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", "https://wfa.jobs");
        assertEquals(ERROR_PAGE, shadowOf(webView).getLastLoadedUrl());
        // open throws when the asset is not bundled, so this also checks that the page being
        // loaded exists.
        activity.getAssets().open("network_error.html").close();
    }

    @Test
    public void offlineFailedViewJobShowsTheErrorPage() {
        ShadowWebView shadow = shadowOf(webView);
        for (String answer : new String[]{"false", "null"}) {
            client.onPageFinished(webView, "https://wfa.jobs/viewjob");
            // evaluateJavascript answers as JSON text; both "false" and "null" send the WebView
            // back to the site root.
            shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
            assertEquals("https://wfa.jobs", shadow.getLastLoadedUrl());
        }
        client.onPageFinished(webView, "https://wfa.jobs/viewjob");
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        // Only "true" replaces the page with the bundled error page.
        assertEquals(ERROR_PAGE, shadow.getLastLoadedUrl());
    }

    @Test
    public void onlineTheViewJobCheckDoesNotRun() {
        goOnline();
        client.onPageFinished(webView, "https://wfa.jobs/viewjob");
        // A null here proves that no evaluateJavascript call was made at all.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
