/*
 * Runs a server-backed in-app payment flow for one activity. purchase posts an order and reads a
 * payment payload from the reply. showPurchaseDialog then offers a dialog whose Ali button passes
 * that payload to AliIAPManager. A completed payment is stored in instance fields and, when
 * auto-consume is on, passed straight to finishTransaction, which posts a finish request and
 * reports through a callback. queryPurchase lists the server's orders for a channel. All callbacks
 * and flags live in the companion object, set through Builder and shared by every instance; until
 * set they are empty lambdas, so results are dropped.
 */
package cg.pay

import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import cg.iap.R
import cg.pay.data.PurchaseResult
import cg.pay.data.RequestParam
import syvitor.utils.ConstantUtils
import syvitor.utils.HttpRequestUtils
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

/**
 * 说明:支付管理者
 */
class PayManagerUtil(private val mActivity: AppCompatActivity) {

    /**
     * Built on the first showPurchaseDialog and kept until the cancel listener or the
     * AliIAPManager close hook dismisses it and sets it back to null.
     */
    private var myDialog: MyDialog? = null
    /**
     * Set true by a completed dialog payment and reset on a code-200 finish reply. It decides
     * whether finishTransaction reports a PurchaseComplete or a ConsumeProduct.
     */
    private var isPurchaseFlag: Boolean = false      //是否是支付，判断是否掉消耗接口
    /**
     * myProductId, myOrderId, myToken and myChannel hold the last values given by AliIAPManager. A
     * purchase finish reports myProductId and myOrderId, not the arguments passed to
     * finishTransaction.
     */
    private var myProductId: String = ""
    private var myOrderId: String = ""
    private var myToken: String = ""
    private var myChannel: String = ""
    /**
     * Cleared and refilled on each successful query, and the same list instance is handed to the
     * query callback every time.
     */
    private val inAppArr = mutableListOf<PurchaseResult.QueryPurchase.InAppInfo>()

    /**
     * Companion fields are shared by all instances and written only through Builder, so a later
     * Builder call changes the behaviour of instances built earlier.
     */
    companion object {
        private var mAliAppId: String = ""
        private var mWeChatAppId: String = ""
        private var mOnPurchaseComplete: (PurchaseResult.PurchaseComplete) -> Unit = {}
        // The purchase, query and consume failure listeners all write this one field, so the last
        // one set receives every failure.
        internal var mOnPurchaseFailed: (PurchaseResult.PurchaseFailed) -> Unit = {}
        private var mOnQueryComplete: (PurchaseResult.QueryPurchase) -> Unit = {}
        private var mOnConsume: (PurchaseResult.ConsumeProduct) -> Unit = {}
        // When true, a completed dialog payment calls finishTransaction at once, with no call from
        // the caller.
        private var isAutoConsume: Boolean = false
        private var isLog: Boolean = false
    }

    /**
     * Each instance registers its own close hook with the AliIAPManager singleton. The hook
     * captures this instance, so it dismisses this instance's dialog and clears the reference,
     * which lets the next purchase build a fresh dialog.
     */
    init {
        AliIAPManager.instance.setDialogClose {
            if (myDialog != null) {
                myDialog!!.dismiss()
                myDialog = null
            }
        }
    }

    /**
     * 支付方法
     * @param productId 当前支付商品id
     * @param description 商品描述
     * @param price 商品价格
     * @param amount 商品数量
     * @param token 用户在自己服务器获取的token
     * @param playerId 玩家游戏内角色Id
     */
    fun purchase(
        productId: String, description: String,
        price: Int, amount: Int,
        token: String, playerId: String
    ) {
        // The token is left out of the log line.
        log(
            "purchase ===> productId:$productId,description:$description,price:$price,amount:$amount,playerId:$playerId"
        )
        //1.发送下单请求
        val onSuccess: (String) -> Unit = {
            log("purchase ===> 请求成功：$it")
            var mOrderId = ""
            if(it.isNotEmpty()){
                // A body that is not a JSON object makes the constructor throw JSONException, and
                // nothing here catches it.
                val jObject = JSONObject(it)
                if(jObject.has("code")) {
                    // The 200 branch matches only when code parses as an integer. In the else
                    // branch mCode is cast to Int, so a non-integer code throws
                    // ClassCastException.
                    when (val mCode = jObject.get("code")) {
                        200 -> {
                            // The expected reply shape is
                            // {"code":200,"data":{"orderId":..,"extra":{"payment":..}}}. Each
                            // nested value is turned into a string and parsed again, and get
                            // throws if any key is missing.
                            val data = jObject.get("data").toString()
                            val dataObject = JSONObject(data)
                            mOrderId= dataObject.get("orderId").toString()
                            val extra = dataObject.get("extra").toString()
                            val extraObject = JSONObject(extra)
                            val payment = extraObject.get("payment").toString()
                            log("purchase ===> 请求成功payment：$payment,mOrderId:$mOrderId")
                            //显示支付弹窗
                            showPurchaseDialog(payment, productId, mOrderId, token, playerId)
                        }
                        else -> {
                            // A non-200 code is reported with the raw reply body as the message
                            // and channel NONE, since no payment channel has been picked yet.
                            mOnPurchaseFailed(
                                PurchaseResult.PurchaseFailed(
                                    mCode as Int,
                                    it, productId, PurchaseState.Channel.NONE.chanel
                                )
                            )
                        }
                    }
                }else{
                    // A reply with no code field and an empty body are both reported as code 400
                    // with REQUEST_SERVER_FAILED.
                    mOnPurchaseFailed(
                        PurchaseResult.PurchaseFailed(
                            400,
                            PurchaseState.Error.REQUEST_SERVER_FAILED.message,
                            productId, PurchaseState.Channel.NONE.chanel
                        )
                    )
                }
            }else{
                mOnPurchaseFailed(
                    PurchaseResult.PurchaseFailed(
                        400,
                        PurchaseState.Error.REQUEST_SERVER_FAILED.message,
                        productId, PurchaseState.Channel.NONE.chanel
                    )
                )
            }

        }
        // Transport-level failures from HttpRequestUtils are forwarded with their own code and
        // message.
        val onFailure: (Int, String) -> Unit = { mCode, mMsg ->
            log("purchase ===> mCode:$mCode,mMsg:$mMsg")
            mOnPurchaseFailed(
                PurchaseResult.PurchaseFailed(
                    mCode, mMsg, productId, PurchaseState.Channel.NONE.chanel
                )
            )
        }
        // The order body is serialized with kotlinx; the token goes to postHttp as a separate
        // argument, not inside the JSON.
        val createOrderData = RequestParam.PurchaseData(
            productId,
            description,
            price,
            amount
        )
        HttpRequestUtils.postHttp(
            mActivity,
            ConstantUtils.CREATE_ORDER,
            Json.encodeToString(createOrderData), token, onSuccess, onFailure
        )
    }

    /**
     * 显示支付弹窗
     * @param request 请求发送的信息
     * @param productId 商品id
     * @param orderId 订单id
     * @param token 用户token
     * @param playerId 用户id
     */
    private fun showPurchaseDialog(
        request: String, productId: String, orderId: String,
        token: String, playerId: String
    ) {
        // request is a non-null String, so both checks test only for an empty payment payload,
        // which is reported as code 2.
        if (request.isNullOrEmpty() || TextUtils.isEmpty(request)) {
            mOnPurchaseFailed(
                PurchaseResult.PurchaseFailed(
                    2, "支付参数格式错误", productId, PurchaseState.Channel.NONE.chanel
                )
            )
            return
        }
        // Called by AliIAPManager on success. It stores the payment details for finishTransaction
        // and maps the channel string to a channel id, leaving -1 for any channel other than ALI
        // or WE_CHAT. With auto-consume off, the caller must call finishTransaction itself, and
        // the flag set here makes that finish report PurchaseComplete.
        val purchaseComplete: (String, String, String, String) -> Unit =
            { mProductId, mOrderId, mToken, mChannel ->
                myProductId = mProductId
                myOrderId = mOrderId
                myToken = mToken
                myChannel = mChannel
                var channelId = -1
                if (myChannel == PurchaseState.Channel.ALI.chanel) {
                    channelId = PurchaseState.ChannelId.ALI.id
                } else if (myChannel == PurchaseState.Channel.WE_CHAT.chanel) {
                    channelId = PurchaseState.ChannelId.WE_CHAT.id
                }
                isPurchaseFlag = true
                if (isAutoConsume) {
                    // playerId comes from the enclosing purchase call and is captured by this
                    // lambda.
                    finishTransaction(playerId, myOrderId, myToken, myProductId, channelId)
                }
            }
        // Records the channel reported by the payment SDK and forwards its error code and message
        // unchanged.
        val purchaseFailed: (Int, String, String) -> Unit = { errorCode, msg, channel ->
            myChannel = channel
            mOnPurchaseFailed(
                PurchaseResult.PurchaseFailed(
                    errorCode, msg, productId, channel
                )
            )
        }
        // The dialog is built only when none exists. A dialog that is still held keeps the
        // listeners from the call that built it, so its Ali button pays with that earlier request,
        // productId and orderId.
        if (myDialog == null) {
            myDialog = MyDialog.Builder(mActivity, R.layout.iap_dialog)
                .setCancelable(false)
                .initView(
                    0,
                    0,
                    R.id.rl_ali,
                    0,
                    R.id.close_iap_dialog
                )
                .setOnAliListener {
                    // Hands the server's payment payload and the order identifiers to
                    // AliIAPManager, together with the two result callbacks built above.
                    AliIAPManager.instance.aliPay(
                        mActivity,
                        request,
                        productId, orderId, token, purchaseComplete, purchaseFailed
                    )
                }
                .setOnWeChatListener {
                }
                .setOnCancelListener {
                    // A cancel is reported as code 6001 with channel NONE. The dialog is then
                    // dropped so the next purchase builds one with new listeners.
                    mOnPurchaseFailed(
                        PurchaseResult.PurchaseFailed(
                            6001,
                            "用户中途取消",
                            productId, PurchaseState.Channel.NONE.chanel
                        )
                    )

                    if (myDialog != null) {
                        myDialog!!.dismiss()
                        myDialog = null
                    }
                }
                .create()
        }
        // myDialog is non-null here: it was either kept from an earlier call or just created
        // above.
        myDialog!!.show()
    }

    /**
     * 消耗接口
     */
    fun finishTransaction(
        playerId: String, orderId: String, token: String, productId: String, channelId: Int
    ) {
        // Maps the channel id back to its channel string. For example, ChannelId.ALI.id gives
        // Channel.ALI.chanel, and any unknown id keeps NONE.
        var chanel = PurchaseState.Channel.NONE.chanel
        if (channelId == PurchaseState.ChannelId.ALI.id) {
            chanel = PurchaseState.Channel.ALI.chanel
        } else if (channelId == PurchaseState.ChannelId.WE_CHAT.id) {
            chanel = PurchaseState.Channel.WE_CHAT.chanel
        }
        // The reply is checked the same way as in purchase: an empty body or a missing code gives
        // 400, and a non-200 code forwards the raw body.
        val onSuccess: (String) -> Unit = {
            if(it.isNotEmpty()){
                val jObject = JSONObject(it)
                if(jObject.has("code")) {
                    when (val mCode = jObject.get("code")) {
                        200 -> {
                            // Only a payment completed through the dialog makes this a purchase
                            // result. Otherwise the call is treated as consuming an earlier order
                            // and reports the productId and playerId arguments.
                            if (isPurchaseFlag) {
                                mOnPurchaseComplete(
                                    PurchaseResult.PurchaseComplete(
                                        myProductId,
                                        myOrderId,
                                        "",
                                        chanel
                                    )
                                )
                            } else {
                                mOnConsume(
                                    PurchaseResult.ConsumeProduct(
                                        productId,
                                        "",
                                        playerId
                                    )
                                )
                            }
                            // Reset only on code 200, so after a failed finish the next successful
                            // one still reports as a purchase.
                            isPurchaseFlag = false
                        }
                        else -> {
                            mOnPurchaseFailed(
                                PurchaseResult.PurchaseFailed(
                                    mCode as Int,
                                    it, productId, chanel
                                )
                            )
                        }
                    }
                }else{
                    mOnPurchaseFailed(
                        PurchaseResult.PurchaseFailed(
                            400,
                            PurchaseState.Error.REQUEST_SERVER_FAILED.message,
                            productId, chanel
                        )
                    )
                }

            }else{
                mOnPurchaseFailed(
                    PurchaseResult.PurchaseFailed(
                        400,
                        PurchaseState.Error.REQUEST_SERVER_FAILED.message,
                        productId, chanel
                    )
                )
            }
        }

        // Transport failures carry the mapped channel string, unlike purchase, which always
        // reports NONE.
        val onFailure: (Int, String) -> Unit = { mErrorCode, mErrorMsg ->
            mOnPurchaseFailed(
                PurchaseResult.PurchaseFailed(
                    mErrorCode, mErrorMsg, productId, chanel
                )
            )
        }
        // The server receives only playerId and orderId. productId and the channel are used only
        // in the callbacks.
        val finishTransactionData = RequestParam.FinishData(
            playerId,
            orderId
        )
        HttpRequestUtils.postHttp(
            mActivity,
            ConstantUtils.FINISH_TRANSACTION,
            Json.encodeToString(finishTransactionData), token, onSuccess, onFailure
        )
    }

    /**
     * 查询可消耗的商品
     * @param token 用户token
     * @param channelId 渠道id
     */
    fun queryPurchase(token: String, channelId: Int) {
        // Same id-to-string channel mapping as finishTransaction; it is used only to label
        // failures.
        var chanel = PurchaseState.Channel.NONE.chanel
        if (channelId == PurchaseState.ChannelId.ALI.id) {
            chanel = PurchaseState.Channel.ALI.chanel
        } else if (channelId == PurchaseState.ChannelId.WE_CHAT.id) {
            chanel = PurchaseState.Channel.WE_CHAT.chanel
        }
        val onSuccess: (String) -> Unit = {
            if(it.isNotEmpty()){
                val jObject = JSONObject(it)
                if(jObject.has("code")) {
                    when (val mCode = jObject.get("code")) {
                        200 -> {
                            // data must be a JSON array of order objects.
                            val data = jObject.get("data").toString()
                            val dataArr = JSONArray(data)
                            // The list is cleared before refilling so results do not build up
                            // across queries.
                            inAppArr.clear()
                            if (dataArr.length() > 0) {
                                for (index in 0 until dataArr.length()) {
                                    // Each element needs sku, id, delivered, payWay, amount and
                                    // status. get throws on a missing key, and the Int casts throw
                                    // unless the values parse as integers.
                                    val obj = JSONObject(dataArr.get(index).toString())
                                    val sku = obj.get("sku").toString()
                                    val orderId = obj.get("id").toString()
                                    obj.get("delivered").toString()
                                    val payWay = obj.get("payWay") as Int
                                    val amount = obj.get("amount") as Int
                                    val status = obj.get("status") as Int
                                    inAppArr.add(
                                        PurchaseResult.QueryPurchase.InAppInfo(
                                            sku,
                                            orderId,
                                            payWay,
                                            amount,
                                            status,
                                            ""
                                        )
                                    )
                                }
                            }
                            // Fires even when the array is empty, giving an empty list.
                            mOnQueryComplete(PurchaseResult.QueryPurchase(inAppArr))
                        }
                        else -> {
                            // Query failures carry an empty product id, since a query is not tied
                            // to a single product.
                            mOnPurchaseFailed(
                                PurchaseResult.PurchaseFailed(
                                    mCode as Int,
                                    it, "", chanel
                                )
                            )
                        }
                    }
                }else{
                    mOnPurchaseFailed(
                        PurchaseResult.PurchaseFailed(
                            400,
                            PurchaseState.Error.REQUEST_SERVER_FAILED.message,
                            "", chanel
                        )
                    )
                }

            }else{
                mOnPurchaseFailed(
                    PurchaseResult.PurchaseFailed(
                        400,
                        PurchaseState.Error.REQUEST_SERVER_FAILED.message,
                        "", chanel
                    )
                )
            }
        }
        val onFailure: (Int, String) -> Unit = { mErrorCode, mErrorMsg ->
            mOnPurchaseFailed(
                PurchaseResult.PurchaseFailed(
                    mErrorCode, mErrorMsg, "", chanel
                )
            )
        }
        // Sent as the query string of a GET. For example, ChannelId.ALI.id gives way= followed by
        // that id.
        val queryPurchaseData = "way=$channelId"
        HttpRequestUtils.getHttp(
            mActivity,
            ConstantUtils.QUERY_ORDER,
            queryPurchaseData, token, onSuccess, onFailure
        )
    }

    /**
     * Every setter writes companion fields, not Builder fields; only the activity is held per
     * Builder.
     */
    class Builder(private val activity: AppCompatActivity) {

        private fun setAliAppId(appId: String): Builder {
            mAliAppId = appId
            return this
        }

        private fun setWeChatAppId(appId: String): Builder {
            mWeChatAppId = appId
            return this
        }

        /**
         * Sets the purchase success callback and overwrites the shared failure callback.
         */
        fun setPurchaseListener(
            purchaseComplete: (PurchaseResult.PurchaseComplete) -> Unit,
            purchaseError: (PurchaseResult.PurchaseFailed) -> Unit
        ): Builder {
            mOnPurchaseComplete = purchaseComplete
            mOnPurchaseFailed = purchaseError
            return this
        }

        /**
         * Sets the query callback and overwrites the same shared failure callback.
         */
        fun setQueryPurchaseListener(
            queryComplete: (PurchaseResult.QueryPurchase) -> Unit,
            queryError: (PurchaseResult.PurchaseFailed) -> Unit
        ): Builder {
            mOnQueryComplete = queryComplete
            mOnPurchaseFailed = queryError
            return this
        }

        /**
         * Sets the consume callback, which finishTransaction uses when no dialog payment is
         * pending, and overwrites the shared failure callback.
         */
        fun setConsumeListener(
            consumeComplete: (PurchaseResult.ConsumeProduct) -> Unit,
            consumeError: (PurchaseResult.PurchaseFailed) -> Unit
        ): Builder {
            mOnConsume = consumeComplete
            mOnPurchaseFailed = consumeError
            return this
        }

        /**
         * Writes the same field as setWeChatAppId, but is public.
         */
        fun registerWeChatApp(appId: String): Builder {
            mWeChatAppId = appId
            return this
        }

        /**
         * Read when a dialog payment completes; it decides whether finishTransaction runs
         * automatically.
         */
        fun setAutoConsume(isConsume: Boolean): Builder {
            isAutoConsume = isConsume
            return this
        }

        fun setLogEnable(isEnable: Boolean): Builder {
            isLog = isEnable
            return this
        }

        /**
         * Each build makes a new instance, which registers its own close hook with AliIAPManager
         * in init.
         */
        fun build(): PayManagerUtil {
            return PayManagerUtil(activity)
        }
    }

    /**
     * Writes to logcat under a fixed tag, and only after setLogEnable(true).
     */
    private fun log(msg: String) {
        if (isLog) {
            Log.d("Android ===> SDK", "PayManagerUtil === $msg")
        }
    }


}
