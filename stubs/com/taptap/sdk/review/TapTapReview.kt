// Stand-in for the TapTap store's review page, which can't be had here: it only counts the times
// the page was asked for.
package com.taptap.sdk.review

object TapTapReview {
    var openCount = 0
        private set

    fun openReview() {
        openCount++
    }
}
