/*
 * Checks MainActivity from launch to destroy. On a first launch it shows the consent dialog and
 * its links. Once consent is given, the container gets the Unity player plus a second view that
 * hideSplash takes away. The file also covers the web page activity and the reactions to
 * screen-off, unlock, a resume outside the foreground, and destroy. Consent is kept under isUser
 * in the config preferences, which launch writes beforehand unless consented is false.
 */
package game.taptap.backpack.fights.android.cn

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import syvitor.ad.AdManager
import syvitor.common.CommonManager
import syvitor.dialog.MyWebView

class LaunchTest : AppTest() {

    private fun container(activity: MainActivity) = activity.findViewById<FrameLayout>(R.id.main_layout_container)

    @Test
    fun firstLaunchAsksConsentUntilTheBoxIsTickedAndAgreed() {
        // With isUser left unwritten, the dialog shows.
        val activity = launch(consented = false)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        dialog.findViewById<TextView>(R.id.userInfo_dialog_btn_agree).performClick()
        // Agreeing with the box unticked only shows a toast asking to tick the agreement, and the
        // dialog stays open.
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        // Cancelling shows a toast saying agreement is needed to enter. Nothing is placed in the
        // container and no ad loads.
        dialog.findViewById<TextView>(R.id.userInfo_dialog_btn_cancel).performClick()
        assertEquals("同意后方可进入游戏", ShadowToast.getTextOfLatestToast())
        assertEquals(0, container(activity).childCount)
        assertFalse(AdManager.instance!!.isReady("InterstitialAd"))

        // Ticking and then agreeing closes the dialog and stores true under isUser. It then runs
        // the set-up: the player goes in first, one more view after it, and the ads load.
        dialog.findViewById<CheckBox>(R.id.userInfo_cb).isChecked = true
        dialog.findViewById<TextView>(R.id.userInfo_dialog_btn_agree).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("true", app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("isUser", ""))
        assertTrue(container(activity).getChildAt(0) is UnityPlayer)
        assertEquals(2, container(activity).childCount)
        assertTrue(AdManager.instance!!.isReady("InterstitialAd"))
    }

    @Test
    fun laterLaunchSkipsTheDialogAndHideSplashLeavesThePlayer() {
        val activity = launch()
        // With consent already stored no dialog is created, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(2, container(activity).childCount)

        CommonManager.instance!!.hideSplash()
        assertEquals(1, container(activity).childCount)
        assertTrue(container(activity).getChildAt(0) is UnityPlayer)
    }

    @Test
    fun consentLinksOpenTheAgreementAndPrivacyPages() {
        val activity = launch(consented = false)
        val dialog = ShadowDialog.getLatestDialog()
        // The message and the checkbox label each carry both links, checked in text order.
        for (id in listOf(R.id.userInfo_dialog_tv_message, R.id.userInfo_cb_msg)) {
            val view = dialog.findViewById<TextView>(id)
            val text = view.text as Spanned
            val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
            assertEquals(listOf("《用户协议》", "《隐私政策》"), links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
            // Each link opens MyWebView with its page's address in the url extra.
            for ((link, page) in links.zip(listOf("agreement_cn.html", "privacy_cn.html"))) {
                link.onClick(view)
                val intent = shadowOf(activity).nextStartedActivity
                assertEquals(MyWebView::class.java.name, intent.component!!.className)
                assertEquals("https://www.studio.example/$page", intent.getStringExtra("url"))
            }
        }
    }

    @Test
    fun webPageLoadsItsUrl() {
        val intent = Intent(app, MyWebView::class.java).putExtra("url", "https://www.studio.example/privacy_cn.html")
        val page = Robolectric.buildActivity(MyWebView::class.java, intent).setup().get()
        // The page loads the address from its url extra into its WebView.
        assertEquals("https://www.studio.example/privacy_cn.html", shadowOf(page.findViewById<WebView>(R.id.m_webView)).lastLoadedUrl)
    }

    @Test
    fun screenOffSendsTheTaskBackAndUnlockBringsMainActivityBack() {
        val activity = launch()
        assertFalse(shadowOf(activity).isTaskMovedToBack)
        // idle delivers the broadcast to the activity's screen receiver, which sends the task to
        // the back.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertTrue(shadowOf(activity).isTaskMovedToBack)

        // Unlock starts MainActivity again. The singleTask launch mode, checked below, makes that
        // bring the existing task forward instead of adding a new copy.
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val info = app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode)
    }

    @Test
    fun destroyReleasesTheScreenReceiver() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Counts the registered receivers that listen for screen-off, so destroy must remove
        // exactly one of them.
        val screenReceivers = { shadowOf(app as android.app.Application).registeredReceivers.count { it.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF) } }
        val before = screenReceivers()
        controller.pause().stop().destroy()
        assertEquals(before - 1, screenReceivers())
    }

    @Test
    fun resumeOutOfTheForegroundSendsTheTaskBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // With no running processes reported, the app does not count as in the foreground, and the
        // resume that follows sends the task back.
        shadowOf(activityManager).setProcesses(emptyList())
        controller.pause().resume()
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack)
    }
}
