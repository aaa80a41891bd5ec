/*
 * Starts the Adjust SDK in the production environment with debug logging, then sends events to it,
 * either plain or carrying revenue.
 */
package syvitor.analytics

import androidx.appcompat.app.AppCompatActivity

import syvitor.utils.LogUtils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel

class AnalyticsAdjust {
    private val tag = "=== AnalyticsAdjust ==="
    fun initAdjust(activity: AppCompatActivity){
        LogUtils.d("$tag initAdjust ===>")
        val appToken = "YOUR_ADJUST_APP_TOKEN"
        val environment: String = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config: AdjustConfig = AdjustConfig(activity, appToken, environment)
        config.setLogLevel(LogLevel.DEBUG)
        config.setUrlStrategy(mutableListOf("adjust.cn"),true,false)

        // Every setting is placed on the config before initSdk, which receives the finished
        // config.
        Adjust.initSdk(config)
    }

    fun onEvent(eventId:String){
        LogUtils.d("$tag onEvent ===> eventId:$eventId")
        // Each call builds a fresh AdjustEvent, so nothing carries over between tracked events.
        val adjustEvent = AdjustEvent(eventId)
        Adjust.trackEvent(adjustEvent)
    }

    fun onEvent(eventId:String,eventData:String){
        LogUtils.d("$tag onEvent ===> eventId:$eventId,eventData:$eventData")
        val adjustEvent = AdjustEvent(eventId)
        adjustEvent.addCallbackParameter("","")
        Adjust.trackEvent(adjustEvent)
    }

    fun onRevenue(eventId:String,revenue:Double){
        LogUtils.d("$tag onEvent ===> onRevenue:$eventId,revenue:$revenue")
        val event:AdjustEvent = AdjustEvent(eventId)
        // Revenue is always tagged as CNY, so callers must pass amounts in that currency.
        event.setRevenue(revenue,"CNY")
        Adjust.trackEvent(event)
    }

}
