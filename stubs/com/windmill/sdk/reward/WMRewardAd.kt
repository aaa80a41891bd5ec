// Stand-in for the WindMill reward video ad (see com.windmill.sdk.WindMillAd): show of a ready ad
// plays start, end, reward and close through the listener; show of an ad that isn't ready is a
// play error.
package com.windmill.sdk.reward

import android.app.Activity
import com.windmill.sdk.WindMillAd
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

class WMRewardAd(private val activity: Activity, private val request: WMRewardAdRequest) {
    private var listener: WMRewardAdListener? = null

    var isReady = false
        private set

    fun setRewardedAdListener(adListener: WMRewardAdListener) {
        listener = adListener
    }

    fun loadAd() {
        val error = WindMillAd.sharedAds().loadError(activity)
        isReady = error == null
        if (error == null) listener?.onVideoAdLoadSuccess(request.placementId)
        else listener?.onVideoAdLoadError(error, request.placementId)
    }

    fun show(activity: Activity, options: HashMap<String, String>?) {
        if (!isReady) {
            listener?.onVideoAdPlayError(WindMillError(600102, "ad not ready"), request.placementId)
            return
        }
        isReady = false
        val adInfo = AdInfo("150000", "WindMill", "CNY")
        listener?.onVideoAdPlayStart(adInfo)
        listener?.onVideoAdPlayEnd(adInfo)
        listener?.onVideoRewarded(adInfo, WMRewardInfo(true))
        listener?.onVideoAdClosed(adInfo)
    }
}
