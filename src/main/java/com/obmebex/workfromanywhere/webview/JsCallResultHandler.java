package com.obmebex.workfromanywhere.webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles messages from {@link JavaScriptInterface#reportJsCallResult} from any concurrent JS
 * calls. Starts with all methods stubbed out, so only relevant methods need to be implemented.
 */
public abstract class JsCallResultHandler extends Handler {
    private static final String TAG = "Indeed/JsCallResultHandler";

    /**
     * {@code obj} will have a String value which indicates the result value of a JS
     * call.
     */
    private static final int MESSAGE_TYPE_SUCCESS = 0;
    /**
     * {@code obj} will have a String value which indicates the error value of a JS call.
     */
    private static final int MESSAGE_TYPE_ERROR = 1;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    JsCallResultHandler() {
        // Use main looper, JS code gets invoked by WebView on main thread.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message message) {
        // The cast requires obj to be a String or null; both senders below always pass a String or
        // null.
        String messageData = (String) message.obj;
        // Messages with any other what value are ignored.
        switch (message.what) {
            case MESSAGE_TYPE_SUCCESS:
                handleResult(messageData);
                break;
            case MESSAGE_TYPE_ERROR:
                handleError(messageData);
                break;
        }
    }

    /**
     * Send a custom message to handle success.
     *
     * @param result Message from success.
     */
    void sendResultMessage(String result) {
        // Callable from any thread; handleMessage then runs on the main looper.
        sendMessage(Message.obtain(this, MESSAGE_TYPE_SUCCESS, result));
    }
    /**
     * Send a custom message to handle error.
     *
     * @param error Message from error.
     */
    void sendErrorMessage(String error) {
        // Unless a subclass overrides handleError, error messages end there with no effect.
        sendMessage(Message.obtain(this, MESSAGE_TYPE_ERROR, error));
    }

    /**
     * Handles the result of the JS call. This is run on the main UI thread, so don't spend too long
     * here.
     *
     * @param result the result of the JS call
     */
    public abstract void handleResult(String result);

    /**
     * Handles an error in the JS call. This is run on the main UI thread, so don't spend too long
     * here.
     *
     * @param error the error of the JS call (obv.)
     */
    public void handleError(String error) {
    }
}
