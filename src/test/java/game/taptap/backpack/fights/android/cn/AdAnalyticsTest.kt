/*
 * Checks the ad manager and the analytics manager of a launched app. Ads are judged by readiness,
 * by the state ordinals sent to Unity and by the events the data agent records. Analytics are
 * judged by what reaches the data agent and the Adjust shadow. The network is switched through the
 * ConnectivityManager shadow, and time is moved on the paused main looper, so ad retries can be
 * timed exactly. RecordingAdjust's lists live in a companion and outlast each test, so they are
 * cleared before every test.
 */
package game.taptap.backpack.fights.android.cn

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.fineboost.sdk.dataacqu.YFDataAgent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import syvitor.ad.AdCallBackState
import syvitor.ad.AdManager
import syvitor.analytics.AnalyticsManager
import java.time.Duration

/**
 * Installs the recording shadow for every test in this class, so calls to Adjust land in its
 * lists.
 */
@Config(shadows = [AdAnalyticsTest.RecordingAdjust::class])
class AdAnalyticsTest : AppTest() {
    private val ads get() = AdManager.instance!!
    private val analytics get() = AnalyticsManager.instance!!

    /** Keeps what reaches Adjust (with the code's placeholder token the real SDK drops it unseen). */
    @Implements(Adjust::class)
    class RecordingAdjust {
        companion object {
            val configs = mutableListOf<AdjustConfig>()
            val events = mutableListOf<AdjustEvent>()

            @JvmStatic
            @Implementation
            fun initSdk(config: AdjustConfig) {
                configs.add(config)
            }

            @JvmStatic
            @Implementation
            fun trackEvent(event: AdjustEvent) {
                events.add(event)
            }
        }
    }

    /**
     * Reads a private field by reflection, to check what the app put into the Adjust config and
     * event objects.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Before
    fun clearAdjust() {
        RecordingAdjust.configs.clear()
        RecordingAdjust.events.clear()
    }

    private fun network(active: Boolean) =
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(active)

    /**
     * Runs every main-looper task due within the given span, so delayed retries fire as if that
     * much time had passed.
     */
    private fun waitFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Keeps only event records with the given id and parses the data of each one as JSON.
     */
    private fun events(id: String) = YFDataAgent.records.filter { it.kind == "event" && it.eventId == id }.map { JSONObject(it.data) }

    /**
     * Callback states reach Unity as their ordinal written as a string, so the expected values are
     * built the same way.
     */
    private fun state(value: AdCallBackState) = value.ordinal.toString()

    @Test
    fun adsLoadOnInitAndAreReadyByType() {
        launch()
        assertTrue(ads.isReady("InterstitialAd"))
        assertTrue(ads.isReady("RewardVideoAd"))
        // After launch only the two full-screen types read as ready; Banner does not.
        assertFalse(ads.isReady("Banner"))
    }

    @Test
    fun interstitialPlaysClosesReportsItsEventsAndLoadsAgain() {
        launch()
        ads.showInterstitialAd("level_end")
        // The show plays through at once and sends only Close. ad_show and ad_end each get exactly
        // one event with the same fields.
        assertEquals(listOf(state(AdCallBackState.Close)), sent("InterstitialAdCallBackState"))
        for (id in listOf("ad_show", "ad_end")) {
            assertEquals("""{"ad_id":"level_end","ad_type":"int_video","ad_network":"WindMill","ad_revenues":1.5,"ad_revenue_currency":"CNY"}""",
                events(id).single().toString())
        }
        // Ready again right after the close, because the ad loads again.
        assertTrue(ads.isReady("InterstitialAd"))
    }

    @Test
    fun rewardVideoRewardsThenCloses() {
        launch()
        ads.showRewardVideoAd("revive")
        // Rewarded is sent before Close.
        assertEquals(listOf(state(AdCallBackState.Rewarded), state(AdCallBackState.Close)), sent("RewardVideoAdCallBackState"))
        assertEquals("reward_video", events("ad_end").single().getString("ad_type"))
    }

    @Test
    fun failedLoadsRetryWithBackoffUntilTheNetworkIsBack() {
        // The network is down before launch, so the loads at launch fail.
        network(false)
        launch()
        ads.showRewardVideoAd("revive")
        // With nothing loaded, showing sends only DisplayFailed.
        assertEquals(listOf(state(AdCallBackState.DisplayFailed)), sent("RewardVideoAdCallBackState"))
        // Worked timing: the load fails at 0 s and retries at 2 s, which fails again, so the next
        // retry waits 4 s more, until 6 s. The network returns at 2.5 s. At 5.5 s nothing has
        // loaded yet, and by 7 s the 6 s retry has succeeded.
        waitFor(1000)
        assertFalse(ads.isReady("InterstitialAd"))
        // the retry after 2 s fails again, and the next one waits 4 s
        waitFor(1500)
        network(true)
        waitFor(3000)
        assertFalse(ads.isReady("InterstitialAd"))
        waitFor(1500)
        assertTrue(ads.isReady("InterstitialAd"))

        // a success starts the backoff over: the next failure retries after 2 s again
        network(false)
        // Showing uses up the ad and the reload fails offline. Since the last load succeeded, the
        // retry comes after 2 s again, so waiting 2.5 s is enough.
        ads.showInterstitialAd("level_end")
        assertFalse(ads.isReady("InterstitialAd"))
        network(true)
        waitFor(2500)
        assertTrue(ads.isReady("InterstitialAd"))
    }

    @Test
    fun analyticsCallsReachTheirService() {
        launch()
        // The app token given to Adjust's init is read back from the recorded config.
        assertEquals("YOUR_ADJUST_APP_TOKEN", RecordingAdjust.configs.single().field("appToken"))
        analytics.onEvent("level_up", "YFData")
        analytics.onEvent("level_up", """{"level":2}""", "YFData")
        analytics.onTrackUserSet("""{"vip":1}""", "YFData")
        analytics.onTrackUserSetOnce("""{"first_day":"2026-12-16"}""", "YFData")
        analytics.onTrackUserAdd("""{"coins":5}""", "YFData")
        analytics.onEvent("level_up", "Adjust")
        // Revenue reaches Adjust as an event whose token is the event name, carrying the amount
        // and CNY as currency, as checked below.
        analytics.onRevenue("purchase", 6.0, "Adjust")
        // no branch for these: ignored
        analytics.onEvent("level_up", "Bytedance")
        analytics.onRevenue("purchase", 6.0, "YFData")
        analytics.onTrackUserSet("""{"vip":2}""", "Adjust")

        // Each YFData call shows up once, in call order. An event with no data is kept with empty
        // data, and the user property calls carry an empty event id.
        assertEquals(listOf(
            YFDataAgent.Record("event", "level_up", ""),
            YFDataAgent.Record("event", "level_up", """{"level":2}"""),
            YFDataAgent.Record("user_set", "", """{"vip":1}"""),
            YFDataAgent.Record("user_set_once", "", """{"first_day":"2026-12-16"}"""),
            YFDataAgent.Record("user_add", "", """{"coins":5}"""),
        ), YFDataAgent.records)
        assertEquals(listOf("level_up", "purchase"), RecordingAdjust.events.map { it.field("eventToken") })
        val revenue = RecordingAdjust.events[1]
        assertEquals(listOf(6.0, "CNY"), listOf(revenue.field("revenue"), revenue.field("currency")))
    }
}
