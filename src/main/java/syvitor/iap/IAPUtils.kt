/*
 * Static state that collects queried in-app purchases, plus a helper that feeds a failure into the
 * pay library. queryPurchasesCallBack adds entries across calls until the lambda it returns is
 * invoked to reset them.
 */
package syvitor.iap

import cg.pay.PayManagerUtil
import cg.pay.PurchaseState
import cg.pay.chanel
import cg.pay.data.PurchaseResult
import syvitor.iap.data.QueryPurchaseData

class IAPUtils {
    companion object {
        private var queryInAppData: QueryPurchaseData? = null
        private var inAppArr: ArrayList<QueryPurchaseData.InAppInfo> = arrayListOf()

        fun queryPurchasesCallBack(
            productId: String, orderId: String, description: String, channel: Int, amount: Int
        ): () -> Unit {
            // Rows with an empty productId are skipped, but the data object is still rebuilt. For
            // example, calls with "a" and then "" leave one entry.
            if (productId != "") {
                inAppArr.add(QueryPurchaseData.InAppInfo(productId, orderId, description, channel, amount))

            }

            queryInAppData = QueryPurchaseData(inAppArr)

            // 返回的回调用于清空已收集的查询结果
            return {
                // A fresh list is assigned rather than clearing the old one, and the data object
                // is rebuilt around it.
                inAppArr = arrayListOf()
                queryInAppData = QueryPurchaseData(inAppArr)
            }
        }

        fun consumeProductCallBack(productId: String, orderId: String) {

        }


        fun purchaseCallBack(
            productId: String,
            orderId: String,
            tradeId: String,
            appId: String,
            timestamp: String,
            totalAmount: String
        ) {

        }

        fun purchaseFail(code: Int, msg: String) {
            // Uses PayManagerUtil's static failure entry with an empty third field and channel
            // NONE. The failure therefore follows the library's failure path instead of calling
            // IAPUACommunication directly.
            PayManagerUtil.mOnPurchaseFailed(
                PurchaseResult.PurchaseFailed(code, msg, "", PurchaseState.Channel.NONE.chanel)
            )
        }
    }
}
