/*
 * Provides the shared callback handling for rewarded video and interstitial ads, for a subclass
 * that overrides the open load, show and readiness methods. A load failure schedules a retry on
 * the main thread with a growing delay. A load success resets the counter and cancels any pending
 * retries. Close and display-failure callbacks start the next load at once, and close,
 * display-failure and reward outcomes go to Unity as AdCallBackState ordinals through
 * AdUACommunication.
 */
package syvitor.ad

import android.os.Handler
import android.os.Looper

import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

open class AdControllerBase {

    companion object{
        const val INTERSTITIAL_AD = "InterstitialAd"    //插屏广告
        const val REWARD_VIDEO_AD = "RewardVideoAd"     //激励视频广告
        const val INT_VIDEO_TYPE = "int_video"
        const val REWARD_VIDEO_TYPE = "reward_video"
    }

    /**
     * Counts consecutive load failures since the last success. It is held as a Double so it feeds
     * pow and min directly.
     */
    private var rewardAdRetryAttempt = 0.0
    private var interAdRetryAttempt = 0.0

    /**
     * Created lazily on the first failure and set back to null on success, so a null handle means
     * no retry is pending.
     */
    private var myRewardedHandle: Handler? = null
    private var myInterstitialHandle: Handler? = null

    fun onRewardVideoAdCompleted(){

    }

    fun onRewardVideoAdDisplay(){

    }

    fun onRewardVideoAdStart(){

    }

    fun onRewardVideoAdLoadSucceed(){
        rewardAdRetryAttempt = 0.0
        myRewardedHandle?.removeCallbacksAndMessages(null)
        myRewardedHandle = null
    }

    fun onRewardVideoAdLoadFailed(){

        rewardAdRetryAttempt++
        // Exponential backoff, capped at 2^6 seconds
        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, rewardAdRetryAttempt)).toLong())

        if(myRewardedHandle == null){
            myRewardedHandle = Handler(Looper.getMainLooper())
        }
        // Each failure posts its own retry. Earlier retries stay queued until they run or a load
        // success clears them.
        myRewardedHandle?.postDelayed({
            loadRewardVideoAd()
        },retryDelay)
    }

    fun onRewardVideoAdClick(){

    }

    fun onRewardVideoAdClose(){
        loadRewardVideoAd()
        // The ordinal is the constant's position in AdCallBackState, so the Unity side must use
        // the same order.
        AdUACommunication.rewardVideoAdCallBackState(AdCallBackState.Close.ordinal)
    }

    fun onRewardVideoAdDisplayFailed(){
        loadRewardVideoAd()
        AdUACommunication.rewardVideoAdCallBackState(AdCallBackState.DisplayFailed.ordinal)
    }

    fun onUserReward(){
        AdUACommunication.rewardVideoAdCallBackState(AdCallBackState.Rewarded.ordinal)
    }

    fun onNoUserReward(){
        AdUACommunication.rewardVideoAdCallBackState(AdCallBackState.NoRewarded.ordinal)
    }

    fun onInterstitialAdCompleted(){

    }

    fun onInterstitialAdDisplay(){

    }

    fun onInterstitialAdLoadSucceed(){
        interAdRetryAttempt = 0.0

        myInterstitialHandle?.removeCallbacksAndMessages(null)
        myInterstitialHandle = null
    }

    fun onInterstitialAdLoadFailed(){
        interAdRetryAttempt++
        // Exponential backoff, capped at 2^6 seconds
        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, interAdRetryAttempt)).toLong())

        if(myInterstitialHandle == null){
            myInterstitialHandle = Handler(Looper.getMainLooper())
        }

        myInterstitialHandle?.postDelayed({
            loadInterstitialAd()
        },retryDelay)
    }

    fun onInterstitialAdDisplayFailed(){
        // Only reloads; no state is sent to Unity on this path.
        loadInterstitialAd()
    }

    fun onInterstitialAdClick(){

    }

    fun onInterstitialAdClose(){
        loadInterstitialAd()
        AdUACommunication.interstitialAdCallBackState(AdCallBackState.Close.ordinal)
    }

    open fun isReady(adType:String):Boolean{
        return false
    }

    open fun initAd(){

    }

    open fun loadInterstitialAd(){

    }

    open fun loadRewardVideoAd(){

    }

    open fun showInterstitialAd(adPosition:String = ""){

    }

    open fun showRewardVideoAd(adPosition:String = ""){

    }

}
