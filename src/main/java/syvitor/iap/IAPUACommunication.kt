/*
 * Static bridge that hands IAP results to Unity. Each function logs the JSON string and sends it
 * with UnityPlayer.UnitySendMessage to the GameObject named "UACommunication", calling the method
 * named for that event. Nothing is queued or retried here: a message goes out once per call.
 */
package syvitor.iap

import syvitor.utils.LogUtils

import com.unity3d.player.UnityPlayer

class IAPUACommunication {
    companion object {
        private val tag = "=== IAPUACommunication ==="

        //        物品购买成功回调
        fun onPurchaseSuccessCallBack(result: String) {
            LogUtils.d("$tag onPurchaseSuccessCallBack ===> result:$result")
            // The object and method names are matched by string on the Unity side. Renaming either
            // end stops the message from arriving, and nothing reports the mismatch.
            UnityPlayer.UnitySendMessage(
                "UACommunication", "PurchaseSuccessCallBack", result
            )
        }

        //        物品购买历史查询
        fun onQueryPurchasesCallBack(result: String) {
            LogUtils.d("$tag onQueryPurchasesCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage(
                "UACommunication", "QueryPurchasesInAppCallBack", result
            )
        }

        //        物品消耗回调
        fun onConsumeProductCallBack(result: String) {
            LogUtils.d("$tag onConsumeProductCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage(
                "UACommunication", "ConsumeProductCallBack", result
            )
        }

        //        购买失败回调
        fun onIAPFailCallBack(result: String) {
            LogUtils.d("$tag onIAPFailCallBack ===> result:$result")
            UnityPlayer.UnitySendMessage(
                "UACommunication", "IAPFailCallBack", result
            )
        }

    }
}
