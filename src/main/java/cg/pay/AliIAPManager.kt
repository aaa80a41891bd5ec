/*
 * Runs an Alipay payment for an activity and turns the map returned by PayTask.payV2 into exactly
 * one of two caller callbacks. A shared instance holds two settings, the log switch and a
 * dialog-close callback, which later aliPay calls read, so set them before paying. aliPay blocks
 * on an IO thread, then returns to the activity's lifecycle scope, picks a callback by
 * resultStatus and finally runs the dialog-close callback.
 */
package cg.pay

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class AliIAPManager {
    /**
     * Off by default, so log() prints nothing until setLog(true) is called.
     */
    private var mIsLog = false
    /**
     * Defaults to a no-op; setDialogClose replaces it, and it runs once at the end of each aliPay
     * result, after the success or failure callback.
     */
    private var mDialogClose: () -> Unit = {}

    companion object {
        /**
         * Created on first access; the constructor stays public, so any separately made instance
         * keeps its own settings.
         */
        val instance: AliIAPManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AliIAPManager()
        }
    }

    /**
     * Set whether to output logs
     * */
    fun setLog(isLog: Boolean) {
        mIsLog = isLog
    }

    /**
     * Set dialog close callback
     * */
    fun setDialogClose(dialogClose: () -> Unit) {
        mDialogClose = dialogClose
    }

    /**
     * Alipay
     * */
    fun aliPay(activity: AppCompatActivity, request: String, productId: String, orderId: String, token: String
               , purchaseComplete: (productId: String, orderId: String, purchaseToken: String, chanel: String) -> Unit
               , purchaseFailed: (responseCode: Int, debugMessage: String, chanel: String) -> Unit) {
        log("=== AliIAPManager === aliPay ===> request:${request}")
        //异步环境需要协程同步等待支付结果
        activity.lifecycleScope.launch {
            //由于payV2()是阻塞方法，不能在主线程中执行
            val resultMap = withContext(Dispatchers.IO){
                // A new PayTask is made for each call, bound to the calling activity.
                val alipay = PayTask(activity)
                //支付结果
                alipay.payV2(request, true)
            }
            // From here the code runs back on the lifecycle scope's main thread; if the activity
            // was destroyed meanwhile, the scope is cancelled and neither callback nor
            // mDialogClose runs.
            log("=== AliIAPManager === aliPay ===> result:${resultMap}")

            //同步等待支付结果 获取支付结果 （结果缺失或无法解析时为空）
            val result = resultMap["result"] ?: ""
            var resultJson = ""
            // resultJson stays empty when result is missing, is not JSON or lacks that key; the
            // 9000 branch then cannot parse it and reports code 1.
            if (result.isNotEmpty()) resultJson = try {
                JSONObject(result).get("alipay_trade_app_pay_response").toString()
            } catch (e: JSONException) { "" }

            //根据支付结果状态码回调
            when (resultMap["resultStatus"]) {
                "9000" -> try {
                    //解析交易信息，缺少字段时按未知错误回调
                    val resultObject = JSONObject(resultJson)
                    val outTradeNo = resultObject.getString("out_trade_no")
                    val tradeNo = resultObject.getString("trade_no")
                    val appId = resultObject.getString("app_id")
                    val timestamp = resultObject.getString("timestamp")
                    val totalAmount = resultObject.getString("total_amount")
                    // Success passes back the caller's own productId, orderId and token, not
                    // values read from the response.
                    purchaseComplete(productId, orderId, token, PurchaseState.Channel.ALI.getChanel())
                } catch (e: JSONException) {
                    purchaseFailed(1, "未知错误", PurchaseState.Channel.ALI.getChanel())
                }
                "8000" -> {
                    purchaseFailed(8000,
                        "正在处理中，支付结果未知（有可能已经支付成功），请查询商家订单列表中订单的支付状态",
                        PurchaseState.Channel.ALI.getChanel())
                }
                "4000" -> {
                    purchaseFailed(4000,
                        "订单支付失败",
                        PurchaseState.Channel.ALI.getChanel())
                }
                "5000" -> {
                    purchaseFailed(5000,
                        "重复请求",
                        PurchaseState.Channel.ALI.getChanel())
                }
                "6001" -> {
                    // Cancel (6001) reports code 1, the same code as the unknown-error branch, not
                    // 6001.
                    purchaseFailed(1,
                        "用户中途取消",
                        PurchaseState.Channel.ALI.getChanel())
                }
                "6002" -> {
                    purchaseFailed(6002,
                        "网络连接出错",
                        PurchaseState.Channel.ALI.getChanel())
                }
                "6004" -> {
                    purchaseFailed(6004,
                        "支付结果未知（有可能已经支付成功），请查询商家订单列表中订单的支付状态",
                        PurchaseState.Channel.ALI.getChanel())
                }
                else -> {
                    purchaseFailed(1,
                        "未知错误",
                        PurchaseState.Channel.ALI.getChanel())
                }
            }
            // Runs after every branch, including each failure path.
            mDialogClose()
        }
    }

    private fun log(msg: String) {
        if (mIsLog) Log.d("Android ===> SDK", "=== AliIAPManager === $msg")
    }
}
