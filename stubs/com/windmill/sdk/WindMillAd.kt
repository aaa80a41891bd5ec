// Stand-in for the WindMill ad SDK (an ad service is not rebuilt here): ads load once
// startWithAppId has run and the device has an active network, else they report a load error.
package com.windmill.sdk

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.windmill.sdk.models.AdInfo

class WindMillError(val errorCode: Int, val message: String) {
    override fun toString(): String = "WindMillError{code=$errorCode, message=$message}"
}

class WindMillAd private constructor() {
    private var appId: String? = null

    companion object {
        private val shared = WindMillAd()

        @JvmStatic
        fun sharedAds(): WindMillAd = shared
    }

    /** This stand-in writes no logs, so the switch changes nothing. */
    fun setDebugEnable(enable: Boolean) {
    }

    fun startWithAppId(context: Context, appId: String) {
        this.appId = appId
    }

    /** Why an ad can't load now, or null when it can. */
    internal fun loadError(context: Context): WindMillError? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return when {
            appId == null -> WindMillError(600100, "SDK not started")
            cm.activeNetwork == null -> WindMillError(600101, "no network")
            else -> null
        }
    }
}

/**
 * What both ad kinds share: an ad is ready after a load that succeeded, and showing it uses it up;
 * showing one that isn't ready is a play error.
 */
abstract class WMAd(private val context: Context, private val placementId: String) {
    var isReady = false
        private set

    protected abstract fun loaded(placementId: String)
    protected abstract fun loadFailed(error: WindMillError, placementId: String)
    protected abstract fun playFailed(error: WindMillError, placementId: String)
    protected abstract fun play(adInfo: AdInfo)

    fun loadAd() {
        val error = WindMillAd.sharedAds().loadError(context)
        isReady = error == null
        if (error == null) loaded(placementId) else loadFailed(error, placementId)
    }

    fun show(activity: Activity, options: HashMap<String, String>?) {
        if (!isReady) {
            playFailed(WindMillError(600102, "ad not ready"), placementId)
            return
        }
        isReady = false
        play(AdInfo("150000", "WindMill", "CNY"))
    }
}
