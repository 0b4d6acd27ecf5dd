/*
 * Turns horizontal flings into WebView history navigation. A fast, long, mostly level swipe from
 * right to left goes forward, and one from left to right goes back. All other gesture callbacks
 * return false and do no work.
 */
package com.obmebex.workfromanywhere;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnGestureListener implements GestureDetector.OnGestureListener {
    private WebViewHandler viewHandler;

    final int MAX_Y_SWIPE_DISTANCE = 100;
    final int SWIPE_DISTANCE_THRESHOLD = 300;
    final int SWIPE_VELOCITY_THRESHOLD = 100;

    public OnGestureListener(WebViewHandler viewHandler) {
        this.viewHandler = viewHandler;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Distances are start minus end, so a positive distanceX means the finger moved left.
        // Example: x 700 to 300 gives 400, which is over 300. With less than 100 of vertical drift
        // and more than 100 horizontal velocity, it navigates forward.
        float distanceX = e1.getX() - e2.getX();
        float distanceY = e1.getY() - e2.getY();

        if (
          Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD &&
          Math.abs(distanceY) < MAX_Y_SWIPE_DISTANCE &&
          Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD
        ) {
            if (distanceX > 0) {
                viewHandler.navigateForward();
            } else {
                viewHandler.navigateBack();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
      return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }
}
