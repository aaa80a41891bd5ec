/*
 * Wraps the WindMill ad SDK for one activity, with one interstitial and one rewarded-video
 * placement. initAd starts the SDK, then creates each ad object once with a listener that forwards
 * SDK callbacks to the matching AdControllerBase hooks, and starts the first load. The show
 * methods record the ad position, which onEvent later adds to the analytics JSON for show and end
 * events. isRewarded tracks whether a reward arrived between a show and its close. Load and show
 * use `!!` on the ad objects, so initAd must run first.
 */
package syvitor.ad

import androidx.appcompat.app.AppCompatActivity
import syvitor.analytics.AnalyticsManager
import syvitor.utils.LogUtils
import com.windmill.sdk.WindMillAd
import com.windmill.sdk.WindMillError
import com.windmill.sdk.interstitial.WMInterstitialAd
import com.windmill.sdk.interstitial.WMInterstitialAdListener
import com.windmill.sdk.interstitial.WMInterstitialAdRequest
import com.windmill.sdk.models.AdInfo
import com.windmill.sdk.reward.WMRewardAd
import com.windmill.sdk.reward.WMRewardAdListener
import com.windmill.sdk.reward.WMRewardAdRequest
import com.windmill.sdk.reward.WMRewardInfo
import org.json.JSONObject

class AdController(private val mActivity: AppCompatActivity) : AdControllerBase() {
    private val tag = "=== AdController ==="

    private val appId = "52354"
    private val userId = ""
    private val rewardPlacementId = "9662648756286367" //激励视频广告位
    private val interstitialPlacementId = "6722554248756806" //插屏广告位

    /**
     * Both stay null until the create methods run, and any load or show call made before that
     * throws NullPointerException.
     */
    private var myWMRewardAd: WMRewardAd? = null
    private var myWMInterstitialAd: WMInterstitialAd? = null
    private var isRewarded = false
    /**
     * One field serves both ad types, so it holds the position from the most recent show call of
     * either kind.
     */
    private var mAdPosition = ""

    override fun initAd() {
        super.initAd()
        val windMillAd = WindMillAd.sharedAds()

        // The SDK must be started with the app id before the ad objects are built below.
        windMillAd.setDebugEnable(LogUtils.isDebug)
        windMillAd.startWithAppId(mActivity, appId)

        createInterstitialAd()
        createRewardVideoAd()
    }

    /**
     * 创建插屏广告
     */
    private fun createInterstitialAd() {
        // The null check reuses an existing ad object and listener, but the load at the end still
        // runs on every call, so each call asks for a new ad.
        if (myWMInterstitialAd == null) {
            myWMInterstitialAd = WMInterstitialAd(
                mActivity,
                WMInterstitialAdRequest(interstitialPlacementId, userId, null)
            ).apply {
                setInterstitialAdListener(object : WMInterstitialAdListener {
                    //加载成功
                    override fun onInterstitialAdLoadSuccess(placementId: String) {
                        // `super@AdController` calls the base-class hooks from inside the
                        // anonymous listener, whose own `this` is the listener object.
                        super@AdController.onInterstitialAdLoadSucceed()
                        LogUtils.d("$tag onInterstitialAdLoadSucceed ===>")
                    }

                    //广告开始播放
                    override fun onInterstitialAdPlayStart(adInfo: AdInfo?) {
                        super@AdController.onInterstitialAdDisplay()
                        onEvent("ad_show", INT_VIDEO_TYPE, adInfo)
                    }

                    override fun onInterstitialAdPlayEnd(adInfo: AdInfo?) {
                        super@AdController.onInterstitialAdCompleted()
                    }

                    override fun onInterstitialAdClicked(adInfo: AdInfo?) {
                        super@AdController.onInterstitialAdClick()
                    }

                    //广告关闭
                    override fun onInterstitialAdClosed(adInfo: AdInfo?) {
                        super@AdController.onInterstitialAdClose()
                        // Interstitials send ad_end on close, while rewarded ads send it on
                        // reward, so a rewarded ad closed without a reward sends no ad_end.
                        onEvent("ad_end", INT_VIDEO_TYPE, adInfo)
                    }

                    //加载失败
                    override fun onInterstitialAdLoadError(error: WindMillError, placementId: String) {
                        super@AdController.onInterstitialAdLoadFailed()
                        LogUtils.d("$tag onInterstitialAdLoadError ===> error:$error")
                    }

                    override fun onInterstitialAdPlayError(error: WindMillError, placementId: String) {
                        super@AdController.onInterstitialAdDisplayFailed()
                    }
                })
            }
        }
        loadInterstitialAd()
    }

    /**
     * 创建激励广告
     */
    private fun createRewardVideoAd() {
        if (myWMRewardAd == null) {
            myWMRewardAd = WMRewardAd(mActivity, WMRewardAdRequest(rewardPlacementId, userId, null)).apply {
                setRewardedAdListener(object : WMRewardAdListener {

                    //加载成功
                    override fun onVideoAdLoadSuccess(placementId: String) {
                        super@AdController.onRewardVideoAdLoadSucceed()
                        LogUtils.d("$tag onVideoAdLoadSuccess ===>")
                    }

                    //加载失败
                    override fun onVideoAdLoadError(error: WindMillError, placementId: String) {
                        super@AdController.onRewardVideoAdLoadFailed()
                        LogUtils.d("$tag onVideoAdLoadError ===> $error")
                    }

                    //广告开始播放
                    override fun onVideoAdPlayStart(adInfo: AdInfo?) {
                        super@AdController.onRewardVideoAdDisplay()
                        onEvent("ad_show", REWARD_VIDEO_TYPE, adInfo)
                    }

                    override fun onVideoAdPlayError(error: WindMillError, placementId: String) {
                        super@AdController.onRewardVideoAdDisplayFailed()
                    }

                    override fun onVideoAdPlayEnd(adInfo: AdInfo?) {
                        super@AdController.onRewardVideoAdCompleted()
                    }

                    override fun onVideoAdClicked(adInfo: AdInfo?) {
                        super@AdController.onRewardVideoAdClick()
                    }

                    // 广告关闭
                    override fun onVideoAdClosed(adInfo: AdInfo?) {
                        super@AdController.onRewardVideoAdClose()
                        // If no reward callback arrived since the last show, the base class is
                        // told through onNoUserReward.
                        if (!isRewarded) {
                            super@AdController.onNoUserReward()
                            isRewarded = false
                        }
                    }

                    //获得奖励
                    override fun onVideoRewarded(adInfo: AdInfo?, rewardInfo: WMRewardInfo?) {
                        // The flag is set before the close callback that follows, so that close
                        // does not report a missing reward.
                        isRewarded = true
                        super@AdController.onUserReward()
                        onEvent("ad_end", REWARD_VIDEO_TYPE, adInfo)
                    }
                })
            }
        }
        loadRewardVideoAd()
    }

    override fun loadInterstitialAd() {
        LogUtils.d("$tag loadInterstitialAd ===>")
        super.loadInterstitialAd()
        myWMInterstitialAd!!.loadAd()
    }

    override fun loadRewardVideoAd() {
        LogUtils.d("$tag loadRewardVideoAd ===>")
        super.loadRewardVideoAd()
        myWMRewardAd!!.loadAd()
    }

    /**
     * Returns false for unknown ad types and for ads whose object was never created.
     */
    override fun isReady(adType: String): Boolean {
        return when (adType) {
            INTERSTITIAL_AD -> myWMInterstitialAd?.isReady ?: false
            REWARD_VIDEO_AD -> myWMRewardAd?.isReady ?: false
            else -> false
        }
    }

    override fun showInterstitialAd(adPosition: String) {
        super.showInterstitialAd(adPosition)
        // The position is stored before showing so that the play-start and end events carry it.
        mAdPosition = adPosition
        myWMInterstitialAd!!.show(mActivity, null)
    }

    override fun showRewardVideoAd(adPosition: String) {
        super.showRewardVideoAd(adPosition)
        // Clearing the flag stops a reward from an earlier show from hiding a missing reward for
        // this one.
        isRewarded = false
        mAdPosition = adPosition
        myWMRewardAd!!.show(mActivity, null)
    }

    private fun onEvent(eventId: String, adType: String, adInfo: AdInfo?) {
        // Events with a null adInfo are dropped, so nothing is logged or sent for them.
        adInfo?.let {
            // Divides eCPM by 100 and then by 1000; for example 250000 becomes 2500 and then 2.5.
            val cpm = it.geteCPM().toFloat() / 100 / 1000
            // run makes the JSONObject the receiver, so put and the later toString() act on it.
            JSONObject().run {
                put("ad_id", mAdPosition)
                put("ad_type", adType)
                put("ad_network", it.networkName)
                put("ad_revenues", cpm)
                put("ad_revenue_currency", it.currency)

                LogUtils.d("$tag onEvent ===> jo:$this,cpm:${it.geteCPM()}")

                // `instance!!` throws if the analytics manager has no instance, and the JSON is
                // sent as a string.
                AnalyticsManager.instance!!.onEvent(
                    eventId,
                    toString(),
                    AnalyticsManager.YF_DATA
                )
            }
        }
    }
}
