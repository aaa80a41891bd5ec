// Stand-in for the WindMill interstitial ad (see com.windmill.sdk.WindMillAd): show of a ready ad
// plays start, end and close through the listener; show of an ad that isn't ready is a play error.
package com.windmill.sdk.interstitial

import android.app.Activity
import com.windmill.sdk.WindMillAd
import com.windmill.sdk.WindMillError
import com.windmill.sdk.models.AdInfo

class WMInterstitialAdRequest(val placementId: String, val userId: String, val options: Map<String, Any>?)

interface WMInterstitialAdListener {
    fun onInterstitialAdLoadSuccess(placementId: String)
    fun onInterstitialAdPlayStart(adInfo: AdInfo?)
    fun onInterstitialAdPlayEnd(adInfo: AdInfo?)
    fun onInterstitialAdClicked(adInfo: AdInfo?)
    fun onInterstitialAdClosed(adInfo: AdInfo?)
    fun onInterstitialAdLoadError(error: WindMillError, placementId: String)
    fun onInterstitialAdPlayError(error: WindMillError, placementId: String)
}

class WMInterstitialAd(private val activity: Activity, private val request: WMInterstitialAdRequest) {
    private var listener: WMInterstitialAdListener? = null

    var isReady = false
        private set

    fun setInterstitialAdListener(adListener: WMInterstitialAdListener) {
        listener = adListener
    }

    fun loadAd() {
        val error = WindMillAd.sharedAds().loadError(activity)
        isReady = error == null
        if (error == null) listener?.onInterstitialAdLoadSuccess(request.placementId)
        else listener?.onInterstitialAdLoadError(error, request.placementId)
    }

    fun show(activity: Activity, options: HashMap<String, String>?) {
        if (!isReady) {
            listener?.onInterstitialAdPlayError(WindMillError(600102, "ad not ready"), request.placementId)
            return
        }
        isReady = false
        val adInfo = AdInfo("150000", "WindMill", "CNY")
        listener?.onInterstitialAdPlayStart(adInfo)
        listener?.onInterstitialAdPlayEnd(adInfo)
        listener?.onInterstitialAdClosed(adInfo)
    }
}
