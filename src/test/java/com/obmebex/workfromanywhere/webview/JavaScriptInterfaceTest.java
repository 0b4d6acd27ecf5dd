/*
 * Tests bridge methods that the page calls on the object registered as "Android". The notification
 * setting is read from app ops, and an up-navigation script is kept in the WebViewClient. In the
 * runJsCall round trip, the script is wrapped in the jscall_wrapper template and loaded as a
 * javascript: URL. The page's answer comes back through reportJsCallResult on another thread and
 * is handed to the matching handler on the main looper, once per call id.
 */
package com.obmebex.workfromanywhere.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmebex.workfromanywhere.MainActivity;
import com.obmebex.workfromanywhere.MainActivityTest;
import com.obmebex.workfromanywhere.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {
    private MainActivity activity;
    private WebView webView;
    private JavaScriptInterface bridge;

    @Before
    public void launch() {
        activity = MainActivityTest.launch();
        webView = activity.activeWebView();
        bridge = (JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void notificationsAreReportedFromAppOps() {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        int uid = activity.getApplicationInfo().uid;
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, uid, activity.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        assertEquals(1, bridge.areNotificationsEnabled());
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, uid, activity.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        // The bridge answers 1 while the op is allowed and 0 once it is ignored.
        assertEquals(0, bridge.areNotificationsEnabled());
    }

    @Test
    public void upNavigationHandlerIsStoredInTheClient() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        bridge.registerUpNavigationHandler("history.back()");
        bridge.registerUpNavigationHandler("goUp()");
        // The second registration replaces the first. The field is read by reflection, so renaming
        // navigateUpJsHandler breaks this test.
        assertEquals("goUp()", ReflectionHelpers.getField(client, "navigateUpJsHandler"));
    }

    /** Records what reaches it, as the main looper hands it on. */
    private static class RecordingHandler extends JsCallResultHandler {
        final List<String> received = new ArrayList<>();

        @Override
        public void handleResult(String result) {
            // Fails the test if a result is delivered off the main looper.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            received.add("result:" + result);
        }

        @Override
        public void handleError(String error) {
            received.add("error:" + error);
        }
    }

    @Test
    public void jsCallResultReachesItsHandlerOnce() throws InterruptedException {
        String template = activity.getString(R.string.jscall_wrapper);
        // The template has to call back into the bridge, or the page would have no way to report.
        assertTrue(template.contains("Android.reportJsCallResult("));
        RecordingHandler handler = new RecordingHandler();
        bridge.runJsCall(webView, "var a = 1;\n\treturn a + 1;", handler);
        // The newline and tab collapse to one space, and this first call gets id 0. The template
        // is filled with the flattened script, the id and the error tag.
        String expected = String.format(template, "var a = 1; return a + 1;", 0, "#jsCallError:");
        assertEquals("javascript:" + expected, shadowOf(webView).getLastLoadedUrl());

        // The page reports on the bridge's own thread.
        Thread page = new Thread(() -> {
            bridge.reportJsCallResult("0", "2");
            bridge.reportJsCallResult("0", "3");
            bridge.reportJsCallResult("7", "4");
        });
        page.start();
        page.join();
        // Reports are only queued, so nothing reaches the handler until the main looper runs.
        assertTrue(handler.received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first report for id 0 arrives; the repeat for id 0 and the report for the
        // unknown id 7 are dropped.
        assertEquals(List.of("result:2"), handler.received);
    }

    @Test
    public void jsCallErrorArrivesWithoutItsTag() {
        RecordingHandler handler = new RecordingHandler();
        bridge.runJsCall(webView, "throw 'boom';", handler);
        // An answer that starts with #jsCallError: goes to handleError with that tag cut off.
        bridge.reportJsCallResult("0", "#jsCallError:boom");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error:boom"), handler.received);
    }
}
