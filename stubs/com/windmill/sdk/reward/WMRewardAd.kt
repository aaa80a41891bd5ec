// Stand-in for the WindMill reward video ad (see com.windmill.sdk.WindMillAd): show of a ready ad
// plays start, end, reward and close through the listener; show of an ad that isn't ready is a
// play error.
package com.windmill.sdk.reward

import android.app.Activity
import com.windmill.sdk.WMAd
import com.windmill.sdk.WindMillError
import com.windmill.sdk.models.AdInfo

class WMRewardAdRequest(val placementId: String, val userId: String, val options: Map<String, Any>?)

class WMRewardInfo(val isReward: Boolean)

interface WMRewardAdListener {
    fun onVideoAdLoadSuccess(placementId: String)
    fun onVideoAdLoadError(error: WindMillError, placementId: String)
    fun onVideoAdPlayStart(adInfo: AdInfo?)
    fun onVideoAdPlayError(error: WindMillError, placementId: String)
    fun onVideoAdPlayEnd(adInfo: AdInfo?)
    fun onVideoAdClicked(adInfo: AdInfo?)
    fun onVideoAdClosed(adInfo: AdInfo?)
    fun onVideoRewarded(adInfo: AdInfo?, rewardInfo: WMRewardInfo?)
}

class WMRewardAd(activity: Activity, request: WMRewardAdRequest) : WMAd(activity, request.placementId) {
    private var listener: WMRewardAdListener? = null

    fun setRewardedAdListener(adListener: WMRewardAdListener) {
        listener = adListener
    }

    override fun loaded(placementId: String) { listener?.onVideoAdLoadSuccess(placementId) }

    override fun loadFailed(error: WindMillError, placementId: String) { listener?.onVideoAdLoadError(error, placementId) }

    override fun playFailed(error: WindMillError, placementId: String) { listener?.onVideoAdPlayError(error, placementId) }

    override fun play(adInfo: AdInfo) {
        listener?.onVideoAdPlayStart(adInfo)
        listener?.onVideoAdPlayEnd(adInfo)
        listener?.onVideoRewarded(adInfo, WMRewardInfo(true))
        listener?.onVideoAdClosed(adInfo)
    }
}
