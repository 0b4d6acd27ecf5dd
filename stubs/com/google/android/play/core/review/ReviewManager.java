// Stand-in for Play Core's in-app review (the library is not served; an app-store service is not
// rebuilt): a review flow is always granted, and launching it opens the store's page of this app.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
        return new Task<>(null, null);
    }
}
