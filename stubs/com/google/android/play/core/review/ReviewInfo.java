// Stand-in for Play Core's review info (see ReviewManager in this folder): Play's leave to show one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
