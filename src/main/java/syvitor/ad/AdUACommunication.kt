/*
 * Logs each ad event and passes it to Unity with UnitySendMessage, which calls the named method on
 * the UACommunication game object with the value as a string.
 */
package syvitor.ad

import syvitor.utils.LogUtils

import com.unity3d.player.UnityPlayer

class AdUACommunication{

    companion object{
        private const val tag = "=== AdUACommunication === "
        fun interstitialAdCallBackState(adState:Int){
            LogUtils.d("${tag}interstitialAdCallBackState ===> adState:$adState")
            UnityPlayer.UnitySendMessage("UACommunication","InterstitialAdCallBackState",adState.toString())
        }

        fun rewardVideoAdCallBackState(adState:Int){
            LogUtils.d("${tag}rewardVideoAdCallBackState ===> adState:$adState")
            UnityPlayer.UnitySendMessage("UACommunication","RewardVideoAdCallBackState",adState.toString())
        }

        fun adRevenue(revenue:Double){
            LogUtils.d("${tag}adRevenue ===> revenue:$revenue")
            // The revenue Double is sent through toString, so the Unity handler must parse it back
            // into a number.
            UnityPlayer.UnitySendMessage("UACommunication","AdRevenueCallBack",revenue.toString())
        }


    }



}
