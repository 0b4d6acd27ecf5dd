/*
 * Passes every touch to the gesture detector and returns false, so the WebView still receives the
 * event for its own scrolling and taps.
 */
package com.obmebex.workfromanywhere;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    private GestureDetector detector;
    public TouchListener(GestureDetector detector) {
        this.detector = detector;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }
}
