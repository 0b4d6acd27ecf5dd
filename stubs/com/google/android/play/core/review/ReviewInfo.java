// Stand-in for Play Core's ReviewInfo (the library is not served): the token of a review flow
// that ReviewManager.requestReviewFlow hands out.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
