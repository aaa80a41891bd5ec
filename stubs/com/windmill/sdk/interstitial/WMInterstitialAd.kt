// Stand-in for the WindMill interstitial ad (see com.windmill.sdk.WindMillAd): show of a ready ad
// plays start, end and close through the listener; show of an ad that isn't ready is a play error.
package com.windmill.sdk.interstitial

import android.app.Activity
import com.windmill.sdk.WMAd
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

class WMInterstitialAd(activity: Activity, request: WMInterstitialAdRequest) : WMAd(activity, request.placementId) {
    private var listener: WMInterstitialAdListener? = null

    fun setInterstitialAdListener(adListener: WMInterstitialAdListener) {
        listener = adListener
    }

    override fun loaded(placementId: String) { listener?.onInterstitialAdLoadSuccess(placementId) }

    override fun loadFailed(error: WindMillError, placementId: String) { listener?.onInterstitialAdLoadError(error, placementId) }

    override fun playFailed(error: WindMillError, placementId: String) { listener?.onInterstitialAdPlayError(error, placementId) }

    /**
     * Start, end and close all fire at once inside show, and a click is never reported; the real
     * SDK reports these as the ad is displayed and the user closes it.
     */
    override fun play(adInfo: AdInfo) {
        listener?.onInterstitialAdPlayStart(adInfo)
        listener?.onInterstitialAdPlayEnd(adInfo)
        listener?.onInterstitialAdClosed(adInfo)
    }
}
