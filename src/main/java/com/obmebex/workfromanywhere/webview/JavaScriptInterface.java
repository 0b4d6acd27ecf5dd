package com.obmebex.workfromanywhere.webview;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.obmebex.workfromanywhere.MainActivity;
import com.obmebex.workfromanywhere.R;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives the UI a set of primitives with which it can communicate with JS code in a
 * {@link android.webkit.WebView}.
 */
public class JavaScriptInterface {
    private static final String TAG = "Indeed/JavaScriptInterface";

    /**
     * This string will prefix any failed call's error value.
     */
    private final static String jsCallErrorTag = "#jsCallError:";

    private final Context context;
    private final WebViewClientWrapper webViewClient;
    /**
     * Starts at -1 so the first call gets id 0. The atomic increment keeps ids unique across
     * threads.
     */
    private final AtomicInteger lastJsCallId = new AtomicInteger(-1);
    /**
     * Keys are the ids as strings because JS reports them back as strings. The map is synchronized
     * because the JS bridge thread removes entries while the UI thread adds them.
     */
    private final Map<String, JsCallResultHandler> jsCallResultHandlers;

    public JavaScriptInterface(Context context, WebViewClientWrapper webViewClient) {
        jsCallResultHandlers = Collections.synchronizedMap(new HashMap<>());
        this.context = context;
        this.webViewClient = webViewClient;
    }

    /**
     * Generate JS code from {@code jsCode} and invoke it from {@code webView}.
     *
     * @param webView  WebView to invoke JS in.
     * @param jsCode   JS code to run.
     * @param handler  Any interactions which need to be done with the result of the JS code.
     */
    void runJsCall(WebView webView, String jsCode, JsCallResultHandler handler) {
        int callId = lastJsCallId.incrementAndGet();
        // The handler is registered before the script runs, so even an immediate report finds it.
        jsCallResultHandlers.put(String.valueOf(callId), handler);
        // The wrapper template takes three format arguments in order: the code, the call id and
        // the error tag.
        jsCode = String.format(
                webView.getResources().getString(R.string.jscall_wrapper),
                jsCode,
                callId,
                jsCallErrorTag
        );
        // Multi line js code must not have whitespace like carriage return and tab, which would be
        // executed as multiple lines, otherwise it generates a js syntax error: 'Unexpected end of
        // input'
        jsCode = jsCode.replaceAll("\\s+", " ");
        // Runs the script in whatever page the WebView currently shows.
        webView.loadUrl("javascript:" + jsCode);
    }

    @JavascriptInterface
    public void reportJsCallResult(@NonNull String callID, String result) {
        // remove makes each handler fire at most once; an unknown or repeated id is ignored.
        JsCallResultHandler handler = jsCallResultHandlers.remove(callID);
        if (handler != null) {
            try {
                // The tag is stripped from an error value, so "#jsCallError:boom" arrives as
                // "boom". A null result is treated as success.
                if (result != null && result.startsWith(jsCallErrorTag)) {
                    handler.sendErrorMessage(result.substring(jsCallErrorTag.length()));
                } else {
                    handler.sendResultMessage(result);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @JavascriptInterface
    public void registerUpNavigationHandler(String handler) {
        // Stores the string passed by the page; a later call replaces it.
        webViewClient.setNavigateUpJsHandler(handler);
    }

    @JavascriptInterface
    public void launchSignInIntent() {
        // The sign-in flows show a dialog and start activities, so they run on the UI thread.
        MainActivity activity = (MainActivity) context;
        activity.runOnUiThread(() -> activity.getGoogleAuthManager().launchSignInIntent());
    }

    @JavascriptInterface
    public void requestCredentialsForEasyLogin() {
        MainActivity activity = (MainActivity) context;
        activity.runOnUiThread(() -> activity.getGoogleAuthManager().requestCredentialsForEasyLogin());
    }

    /**
     * @return 1 if notifications are enabled, 0 if not, and -1 if an exception was encountered
     * with reflection to check.
     */
    @JavascriptInterface
    public int areNotificationsEnabled() {
        // JavaScriptInterface is invoked from a non-UI thread. That means we need to be protected
        // against SecurityErrors to avoid crashing the app. Otherwise, the WebView JS Interface
        // thread that runs this would be left responsible for handling those exceptions.
        // SecurityErrors are RuntimeExceptions, and therefore do not have to be declared or caught.
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            // Query the hidden AppOps check for this app's notification permission via reflection
            ApplicationInfo appInfo = context.getApplicationInfo();
            String appPackageName = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class<?> appOpsClass = AppOpsManager.class;
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);

            // The field is static, so the argument to getInt is ignored.
            int opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").getInt(Integer.class);
            int result = (Integer) checkOpNoThrowMethod.invoke(appOpsManager, opPostNotificationValue, uid, appPackageName);
            // Any mode other than allowed counts as 0.
            return result == AppOpsManager.MODE_ALLOWED ? 1 : 0;
        } catch (Exception e) {
            // Covers a missing method or field as well as security errors.
            return -1;
        }
    }
}
