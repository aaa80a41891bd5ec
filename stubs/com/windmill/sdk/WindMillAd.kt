// Stand-in for the WindMill ad SDK (an ad service is not rebuilt here): ads load once
// startWithAppId has run and the device has an active network, else they report a load error.
package com.windmill.sdk

import android.content.Context
import android.net.ConnectivityManager

class WindMillError(val errorCode: Int, val message: String) {
    override fun toString(): String = "WindMillError{code=$errorCode, message=$message}"
}

class WindMillAd private constructor() {
    private var debugEnable = false
    private var appId: String? = null

    companion object {
        private val shared = WindMillAd()

        @JvmStatic
        fun sharedAds(): WindMillAd = shared
    }

    fun setDebugEnable(enable: Boolean) {
        debugEnable = enable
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
