/*
 * Wraps one ad controller built from the given activity and forwards init, readiness and show
 * requests to it unchanged.
 */
package syvitor.ad

import androidx.appcompat.app.AppCompatActivity

class AdManager (activity: AppCompatActivity){
    private lateinit var myAdController:AdControllerBase

    companion object{
        /**
         * Nullable shared slot that holds nothing until assigned, so readers must handle null.
         */
        var instance:AdManager? = null
    }
    init {
        if(!::myAdController.isInitialized){
            myAdController = AdController(activity)
        }
    }

    fun initAd(){
        myAdController.initAd()
    }

    fun isReady(adType:String):Boolean{
        return myAdController.isReady(adType)
    }

    fun showInterstitialAd(adPosition:String){
        myAdController.showInterstitialAd(adPosition)
    }

    fun showRewardVideoAd(adPosition:String){
        myAdController.showRewardVideoAd(adPosition)
    }


}
