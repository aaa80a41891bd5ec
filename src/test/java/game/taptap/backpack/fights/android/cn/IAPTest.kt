/*
 * Runs purchases end to end against the game server. Before each test the app launches and a fresh
 * player logs in. purchase creates an order and shows the pay dialog, and clicks in that dialog
 * drive either the Alipay step or the close path. Two Robolectric shadows replace the step that
 * turns Alipay's answer into its result map: one gives a result and one gives none. Each shadow is
 * active only in the test whose @Config names it. queryInApp lists the orders not yet delivered,
 * and consumeProduct delivers one of them.
 */
package game.taptap.backpack.fights.android.cn

import android.app.Dialog
import android.view.View
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import syvitor.iap.IAPManager

class IAPTest : AppTest() {
    private val iap get() = IAPManager.instance!!
    /**
     * Set in loginPlayer before each test and passed to every purchase, query and consume call.
     */
    private lateinit var token: String
    private lateinit var playerId: String

    /**
     * Alipay as it answers a paid order; only this test's own runs use it. Robolectric can't
     * instrument PayTask itself, so this replaces the step of PayTask.payV2 that turns Alipay's
     * answer into its result map.
     */
    @Implements(className = "com.alipay.sdk.m.y.o")
    class PaidPayTask {
        companion object {
            @JvmStatic
            @Implementation
            fun a(request: com.alipay.sdk.m.w.a?, answer: String?): Map<String, String> = mapOf(
                "resultStatus" to "9000",
                "result" to """{"alipay_trade_app_pay_response":{"out_trade_no":"o1","trade_no":"t1","app_id":"local",""" +
                    """"timestamp":"2026-12-16 10:00:00","total_amount":"6.00"}}""",
            )
        }
    }

    /** Alipay answering paid with no result to show for it. */
    @Implements(className = "com.alipay.sdk.m.y.o")
    class PaidWithoutResultPayTask {
        companion object {
            @JvmStatic
            @Implementation
            fun a(request: com.alipay.sdk.m.w.a?, answer: String?): Map<String, String> = mapOf("resultStatus" to "9000")
        }
    }

    @Before
    fun loginPlayer() {
        launch()
        // The nanoTime suffix gives each test a uid not used before, so each test starts with a
        // player of its own.
        val player = login("uid-iap-" + System.nanoTime())
        token = player.getString("token")
        playerId = player.getString("playerId")
    }

    /** Buys through the game server's create_order and waits for the pay dialog. */
    private fun payDialog(productId: String = "gem_60"): Dialog {
        // Reset first, so a dialog left from an earlier purchase is not taken for the new one.
        ShadowDialog.reset()
        iap.purchase(productId, "60 gems", 6, 1, token, playerId, "inapp", "Gems")
        // Polls up to 500 times, 10 ms apart, running the main looper each time, because the
        // dialog only shows once the order request has answered.
        repeat(500) {
            idle()
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no pay dialog")
    }

    private fun View.clickIn(dialog: Dialog) = dialog.findViewById<View>(id).performClick()

    /**
     * Queries with the stored token and returns the inAppInfo array from the callback.
     */
    private fun undelivered() = JSONObject(call("QueryPurchasesInAppCallBack") { iap.queryInApp(token, 20012) }).getJSONArray("inAppInfo")

    @Test
    fun alipayAnswersUnpaidAndTheFailureReachesUnity() {
        val dialog = payDialog()
        val fail = JSONObject(call("IAPFailCallBack") { dialog.findViewById<View>(cg.iap.R.id.rl_ali).performClick() })
        // With no shadow the actual pay step runs and answers 4000 or 5000. Either code is
        // accepted, as long as its own message comes with it.
        assertTrue(fail.getInt("code") in listOf(4000, 5000))
        assertEquals(mapOf(4000 to "订单支付失败", 5000 to "重复请求")[fail.getInt("code")], fail.getString("msg"))
        assertEquals("AliPay", fail.getString("channel"))
        idle()
        // The looper runs before the check, so any pending dismissal has taken place.
        assertFalse(dialog.isShowing)
    }

    @Test
    @Config(shadows = [PaidPayTask::class])
    fun paidOrderIsDeliveredAndReported() {
        val dialog = payDialog()
        val success = JSONObject(call("PurchaseSuccessCallBack") { dialog.findViewById<View>(cg.iap.R.id.rl_ali).performClick() })
        assertEquals("gem_60", success.getString("productId"))
        assertEquals("AliPay", success.getString("channel"))
        // A paid order is delivered at once, so queryInApp finds nothing left.
        assertEquals(0, undelivered().length())
    }

    @Test
    @Config(shadows = [PaidWithoutResultPayTask::class])
    fun aPaidAnswerWithoutItsResultFailsAndClosesTheDialog() {
        val dialog = payDialog()
        // A paid status with no result entry is reported as code 1 with the unknown-error message.
        assertEquals("""{"code":1,"msg":"未知错误","productId":"gem_60","channel":"AliPay"}""",
            call("IAPFailCallBack") { dialog.findViewById<View>(cg.iap.R.id.rl_ali).performClick() })
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun closingThePayDialogAndARefusedOrderFail() {
        val dialog = payDialog()
        // Closing the dialog fails with 6001 and channel None.
        assertEquals("""{"code":6001,"msg":"用户中途取消","productId":"gem_60","channel":"None"}""",
            call("IAPFailCallBack") { dialog.findViewById<View>(cg.iap.R.id.close_iap_dialog).performClick() })
        assertFalse(dialog.isShowing)

        // An empty product id makes the server refuse the order. The 400 comes back both as the
        // code and inside msg, which holds the server's own JSON answer.
        val refused = JSONObject(call("IAPFailCallBack") { iap.purchase("", "nothing", 6, 1, token, playerId, "inapp", "") })
        assertEquals(400, refused.getInt("code"))
        assertEquals(400, JSONObject(refused.getString("msg")).getInt("code"))
    }

    @Test
    fun queryInAppReportsEachUndeliveredOrderOnce() {
        // Closing the dialog leaves each order created but not delivered.
        payDialog("gem_60").findViewById<View>(cg.iap.R.id.close_iap_dialog).performClick()
        payDialog("gem_300").findViewById<View>(cg.iap.R.id.close_iap_dialog).performClick()
        assertEquals(2, undelivered().length())
        // A second query still lists both orders. The ids are sorted before comparing, so the
        // order they arrive in does not matter.
        val again = undelivered()
        assertEquals(listOf("gem_300", "gem_60"), (0 until again.length()).map { again.getJSONObject(it).getString("productId") }.sorted())
        // An empty token fails with code -1 and an empty product id.
        assertEquals("""{"code":-1,"msg":"Token Null","productId":"","channel":"None"}""", call("IAPFailCallBack") { iap.queryInApp("", 20012) })
    }

    @Test
    fun consumeProductDeliversTheOrder() {
        payDialog().findViewById<View>(cg.iap.R.id.close_iap_dialog).performClick()
        val orderId = undelivered().getJSONObject(0).getString("orderId")
        // The callback echoes the product and the player id passed in, with an empty
        // purchaseToken.
        assertEquals("""{"productId":"gem_60","purchaseToken":"","playerId":"$playerId"}""",
            call("ConsumeProductCallBack") { iap.consumeProduct(playerId, token, orderId, "gem_60", 20012, "") })
        assertEquals(0, undelivered().length())
        // Consuming the same order again fails with 404.
        assertEquals(404, JSONObject(call("IAPFailCallBack") { iap.consumeProduct(playerId, token, orderId, "gem_60", 20012, "") }).getInt("code"))
    }
}
