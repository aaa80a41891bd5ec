/*
 * Checks the common manager on a launched app. It covers the notice from the game server and its
 * two failure paths, key-value storage, the toast, the log switch, opening a web page, and the
 * store review both with and without the store app installed.
 */
package game.taptap.backpack.fights.android.cn

import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import com.taptap.sdk.review.TapTapReview
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import syvitor.common.CommonManager
import syvitor.dialog.MyWebView
import syvitor.utils.ConstantUtils
import java.net.InetAddress
import java.net.ServerSocket

class CommonTest : AppTest() {
    private val common get() = CommonManager.instance!!

    private fun installStoreApp() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.taptap" })

    @Test
    fun noticeComesFromTheGameServer() {
        launch()
        assertEquals("""{"Items":[{"ID":1,"Sort":1,"Title":"欢迎","Body":"欢迎来到游戏"}]}""",
            call("NoticeSucceedCallBack") { common.getNoticeContent() })
        // Binds a loopback socket to a free port and closes it at once, so a request to that port
        // should find nothing listening and fail to connect.
        val closedPort = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        ConstantUtils::class.java.getDeclaredField("NOTICE").apply { isAccessible = true }
            .set(null, "http://127.0.0.1:$closedPort/api/v1/notice")
        // A failed connection while the network is up reports code 400. With the network down the
        // message is instead the fixed network connection error text.
        assertEquals(400, JSONObject(call("NoticeFailCallBack") { common.getNoticeContent() }).getInt("code"))
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        assertEquals("""{"code":400,"msg":"网络连接错误"}""", call("NoticeFailCallBack") { common.getNoticeContent() })
    }

    @Test
    fun savedDataReadsBackAndAMissingKeyReadsEmpty() {
        launch()
        common.saveData("coins", "120", "game")
        assertEquals("120", common.readData("coins", "game"))
        // A key that was never saved reads back as an empty string, not null.
        assertEquals("", common.readData("gems", "game"))
    }

    @Test
    fun toastLogSwitchAndWebsite() {
        val activity = launch()
        common.showToast("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        // IS_DEBUG in the manifest
        assertTrue(common.isLog())
        common.openWebsite("https://www.studio.example/news.html", MyWebView::class.java)
        // The started intent names MyWebView and carries the address in the url extra.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MyWebView::class.java.name, intent.component!!.className)
        assertEquals("https://www.studio.example/news.html", intent.getStringExtra("url"))
    }

    @Test
    fun reviewOpensTheStoreReviewWhenTheStoreAppIsInstalled() {
        val activity = launch()
        // Before installStoreApp, the package manager shadow knows no com.taptap package.
        assertFalse(common.isAppInstalled("com.taptap"))
        installStoreApp()
        assertTrue(common.isAppInstalled("com.taptap"))
        // Compared against the count from before, because openCount is kept on the class and
        // carries over from earlier tests.
        val reviews = TapTapReview.openCount
        common.review()
        assertEquals(reviews + 1, TapTapReview.openCount)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun reviewWithoutTheStoreAppGoesToTheUpdateWhoseCancelFinishes() {
        val activity = launch()
        val reviews = TapTapReview.openCount
        common.review()
        assertEquals(reviews, TapTapReview.openCount)
        // Without the store app no review opens, and the activity is finishing afterwards.
        assertTrue(activity.isFinishing)
    }
}
