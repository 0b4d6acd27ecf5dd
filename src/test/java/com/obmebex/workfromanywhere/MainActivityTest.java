/*
 * Robolectric tests that start MainActivity the way the system would, by resolving an intent
 * against the manifest, and then check its WebView. They cover the URL loaded from the launcher
 * and from deep links, the back key walking history before it finishes the activity, and
 * horizontal drags that call goBack or goForward only when they count as a fling. The static
 * launch methods are public because the other test classes use them as their setup, so each of
 * those tests starts with a resumed activity whose first page has already been requested.
 */
package com.obmebex.workfromanywhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest resolves for the intent, as the system does. */
    public static MainActivity launch(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        // resolveActivity gives null when no manifest filter matches, so a broken filter fails the
        // test here with a NullPointerException, before the class check.
        ComponentName target = intent.resolveActivity(context.getPackageManager());
        assertEquals(MainActivity.class.getName(), target.getClassName());
        // setComponent makes the resolved intent explicit, and setup() drives create, start and
        // resume, so the WebView is configured and its first URL requested before the caller
        // looks.
        return Robolectric.buildActivity(MainActivity.class, intent.setComponent(target)).setup().get();
    }

    public static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the package's launcher intent, so the launch goes through the same manifest entry
        // point as the home screen icon.
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @Test
    public void launcherOpensTheSite() {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://wfa.jobs", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The app's own string is appended after a space to the default user agent rather than
        // replacing it.
        assertTrue(webView.getSettings().getUserAgentString()
                .endsWith(" " + activity.getString(R.string.user_agent)));
    }

    @Test
    public void deepLinkLoadsOnlyThePath() {
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://wfa.jobs/remote/jobs?q=x#top")).addCategory(Intent.CATEGORY_BROWSABLE));
        // Only scheme, host and path are kept: the query ?q=x and the fragment #top are dropped.
        assertEquals("https://wfa.jobs/remote/jobs", shadowOf(activity.activeWebView()).getLastLoadedUrl());

        // A relative path, handed in by another app, stays a path on the site.
        activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("@example.com/page")));
        assertEquals("https://wfa.jobs/@example.com/page", shadowOf(activity.activeWebView()).getLastLoadedUrl());
    }

    private static void pressBack(MainActivity activity) {
        // Both halves of a press are sent, so back handling tied to either key down or key up is
        // reached.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        MainActivity activity = launch();
        ShadowWebView webView = shadowOf(activity.activeWebView());
        webView.pushEntryToHistory("https://wfa.jobs");
        webView.pushEntryToHistory("https://wfa.jobs/remote/jobs");

        pressBack(activity);
        // With two entries the WebView can go back, so the first press is used up by one goBack
        // and the activity stays.
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        assertEquals(1, webView.getGoBackInvocations());
        // After the goBack the first entry is current and nothing lies behind it, so the count
        // stays 1 and the press finishes the activity instead.
        assertTrue(activity.isFinishing());
    }

    /** Feeds the touch listener a drag through the x positions, one every stepMillis, y going from y1 to y2. */
    private static void drag(WebView webView, long stepMillis, float y1, float y2, float... xs) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // y runs in a straight line from y1 to y2: three positions with y1 500 and y2 700 give
            // 500, 600, 700. At least two positions are needed, since with one the division is 0/0
            // and y is NaN.
            float y = y1 + (y2 - y1) * i / (xs.length - 1);
            // Every event shares start as its down time, so they form one gesture, each event
            // stepMillis after the one before.
            webView.dispatchTouchEvent(MotionEvent.obtain(start, start + i * stepMillis, action, xs[i], y, 0));
        }
    }

    private static WebView launchWithTwoPages() {
        WebView webView = launch().activeWebView();
        shadowOf(webView).pushEntryToHistory("https://wfa.jobs");
        shadowOf(webView).pushEntryToHistory("https://wfa.jobs/remote/jobs");
        return webView;
    }

    @Test
    public void swipeMovesThroughHistory() {
        WebView webView = launchWithTwoPages();
        ShadowWebView history = shadowOf(webView);

        // A rightward drag through x 100, 350, 600 at 20 ms steps covers 500 px in 40 ms and goes
        // back one page.
        drag(webView, 20, 500, 500, 100, 350, 600);
        assertEquals(1, history.getGoBackInvocations());
        // The same drag leftward goes forward, which works only because the previous drag left a
        // forward entry.
        drag(webView, 20, 500, 500, 600, 350, 100);
        assertEquals(1, history.getGoForwardInvocations());
    }

    @Test
    public void swipeThatIsNotAFlingMovesNothing() {
        WebView webView = launchWithTwoPages();
        ShadowWebView history = shadowOf(webView);

        drag(webView, 20, 500, 700, 100, 350, 600);                // too much vertical drift
        drag(webView, 20, 500, 500, 100, 225, 350);                // too short
        float[] slowEnd = new float[13];                           // too slow at the end: 80 px/s
        slowEnd[0] = 100;
        // x jumps from 100 to 578, then creeps 580, 582 … 600, 2 px every 25 ms, so the drag
        // covers 500 px but ends slowly.
        for (int i = 1; i < slowEnd.length; i++) {
            slowEnd[i] = 576 + 2 * i;
        }
        drag(webView, 25, 500, 500, slowEnd);
        assertEquals(0, history.getGoBackInvocations());

        drag(webView, 20, 500, 500, 600, 350, 100);                // already at the newest page
        assertEquals(0, history.getGoForwardInvocations());
    }
}
