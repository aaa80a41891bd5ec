// Stand-in for the TapTap store's update flow, which can't be had here: there is no store, so the
// update is reported as cancelled.
package com.taptap.sdk.update

import android.app.Activity

interface TapTapUpdateCallback {
    fun onCancel()
}

object TapTapUpdate {
    fun updateGame(activity: Activity, callback: TapTapUpdateCallback) {
        callback.onCancel()
    }
}
