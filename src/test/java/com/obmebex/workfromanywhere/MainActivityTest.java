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
        ComponentName target = intent.resolveActivity(context.getPackageManager());
        assertEquals(MainActivity.class.getName(), target.getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent.setComponent(target)).setup().get();
    }

    public static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @Test
    public void launcherOpensTheSite() {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://wfa.jobs", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString()
                .endsWith(" " + activity.getString(R.string.user_agent)));
    }

    @Test
    public void deepLinkLoadsOnlyThePath() {
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://wfa.jobs/remote/jobs?q=x#top")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://wfa.jobs/remote/jobs", shadowOf(activity.activeWebView()).getLastLoadedUrl());
    }

    private static void pressBack(MainActivity activity) {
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
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /** Feeds a fling from (x1, y1) to (x2, y2) over the given milliseconds to the touch listener. */
    private static void fling(WebView webView, float x1, float y1, float x2, float y2, long millis) {
        long start = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x1, y1, 0);
        MotionEvent move = MotionEvent.obtain(start, start + millis / 2, MotionEvent.ACTION_MOVE,
                (x1 + x2) / 2, (y1 + y2) / 2, 0);
        MotionEvent up = MotionEvent.obtain(start, start + millis, MotionEvent.ACTION_UP, x2, y2, 0);
        for (MotionEvent event : new MotionEvent[]{down, move, up}) {
            webView.dispatchTouchEvent(event);
        }
    }

    @Test
    public void swipeMovesThroughHistory() {
        WebView webView = launch().activeWebView();
        ShadowWebView history = shadowOf(webView);
        history.pushEntryToHistory("https://wfa.jobs");
        history.pushEntryToHistory("https://wfa.jobs/remote/jobs");

        fling(webView, 100, 500, 600, 500, 100);
        assertEquals(1, history.getGoBackInvocations());
        fling(webView, 600, 500, 100, 500, 100);
        assertEquals(1, history.getGoForwardInvocations());
    }

    @Test
    public void swipeThatIsNotAFlingMovesNothing() {
        WebView webView = launch().activeWebView();
        ShadowWebView history = shadowOf(webView);
        history.pushEntryToHistory("https://wfa.jobs");
        history.pushEntryToHistory("https://wfa.jobs/remote/jobs");

        fling(webView, 100, 500, 600, 700, 100);   // too much vertical drift
        fling(webView, 100, 500, 350, 500, 100);   // too short
        fling(webView, 100, 500, 600, 500, 20000); // too slow
        assertEquals(0, history.getGoBackInvocations());

        fling(webView, 600, 500, 100, 500, 100);   // already at the newest page
        assertEquals(0, history.getGoForwardInvocations());
    }
}
