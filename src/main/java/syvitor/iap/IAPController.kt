/*
 * Wraps a PayManagerUtil built for one activity: it sends purchase, purchase-query and consume
 * requests to it and passes each outcome on as JSON. initIap must run before purchase,
 * queryPurchase or consumeProduct, because those calls dereference the util with !! and throw a
 * NullPointerException if it was never built. Each completion or failure handler encodes its
 * result with kotlinx Json, logs it and hands the string to IAPUACommunication for delivery to
 * Unity. Purchase, query and consume failures all share one error handler.
 */
package syvitor.iap

import androidx.appcompat.app.AppCompatActivity

import cg.pay.PayManagerUtil
import cg.pay.data.PurchaseResult

import syvitor.utils.LogUtils

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IAPController(private val activity: AppCompatActivity) {
    private val tag = "=== IAPController ==="
    private var myPayManagerUtil: PayManagerUtil? = null

    fun initIap() {
        val onPurchaseComplete: (PurchaseResult.PurchaseComplete) -> Unit = {
            val result = Json.encodeToString(it)
            LogUtils.d("$tag onPurchaseComplete ===> result:$result")
            IAPUACommunication.onPurchaseSuccessCallBack(result)
        }

        val onPurchaseError: (PurchaseResult.PurchaseFailed) -> Unit = {
            val error = Json.encodeToString(it)
            LogUtils.d("$tag onPurchaseError ===> error:$error")

            IAPUACommunication.onIAPFailCallBack(error)
        }

        // The query and consume listeners are property values declared further down. They are set
        // when the object is constructed, so they already hold their lambdas whenever initIap
        // runs. Auto-consume is switched on here.
        myPayManagerUtil = PayManagerUtil.Builder(activity).setLogEnable(LogUtils.isDebug).setPurchaseListener(
            onPurchaseComplete, onPurchaseError
        ).setQueryPurchaseListener(onQueryPurchaseComplete, onPurchaseError).setConsumeListener(
            onConsumeComplete, onPurchaseError
        ).setAutoConsume(true).build()


    }


    fun purchase(
        productId: String,
        description: String,
        price: Int,
        amount: Int,
        token: String,
        playerId: String,
        productType: String,
        productName: String
    ) {
        myPayManagerUtil!!.purchase(
            productId, description, price, amount, token, playerId
        )
    }

    private val onQueryPurchaseComplete: (PurchaseResult.QueryPurchase) -> Unit = {
        val result = Json.encodeToString(it)
        LogUtils.d("$tag onQueryPurchaseComplete ===> result:$result")
        IAPUACommunication.onQueryPurchasesCallBack(result)
    }

    fun queryPurchase(token: String, channelId: Int) {
        LogUtils.d("$tag queryPurchase ===> token length:${token.length}")
        // An empty token never reaches the pay util. Instead, IAPUtils.purchaseFail reports
        // failure code -1 with the message "Token Null".
        if (token.isNotEmpty()) {
            myPayManagerUtil!!.queryPurchase(token, channelId)
        } else {
            IAPUtils.purchaseFail(-1, "Token Null")
        }
    }


    private val onConsumeComplete: (PurchaseResult.ConsumeProduct) -> Unit = {
        val result = Json.encodeToString(it)
        LogUtils.d("$tag onConsumeComplete ===> result:$result")
        IAPUACommunication.onConsumeProductCallBack(result)
    }

    fun consumeProduct(
        playerId: String,
        token: String,
        orderId: String,
        productId: String,
        channelId: Int,
        purchaseToken: String
    ) {
        // The pay util takes orderId before token, which is the reverse of this method's parameter
        // order.
        myPayManagerUtil!!.finishTransaction(playerId, orderId, token, productId, channelId)
    }
}
