/*
 * Starts the YF data agent, with its logging following LogUtils.isDebug. It then forwards events
 * and user-property updates to the agent, logging each call first.
 */
package syvitor.analytics

import androidx.appcompat.app.AppCompatActivity

import syvitor.utils.LogUtils

import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack

class AnalyticsYF {

    private val tag = "=== AnalyticsYF ==="

    fun initYF(activity: AppCompatActivity){
        LogUtils.d("${tag}YFData === initYF ===>")
        // The log switch is set before init, so the setting is in place when the agent starts.
        YFDataAgent.setLogSwitch(LogUtils.isDebug)
        // The init outcome is only logged, so a failure does not stop later track calls. The
        // failure message may be null.
        YFDataAgent.init(activity, object:AcquInitCallBack{
            override fun onInitSuccess() {
                LogUtils.d("${tag}YFData === initYF ===> onInitSuccess")
            }

            override fun onInitFailed(msg: String?) {
                LogUtils.d("${tag}YFData === initYF ===> onInitFailed:$msg")
            }
        })
    }

    fun onEvent(eventId:String){
        LogUtils.d("${tag}YFData === onEvent ===> eventId:$eventId")
        YFDataAgent.trackEvents(eventId,"")
    }

    fun onEvent(eventId:String,eventData:String){
        LogUtils.d("${tag}YFData === onEvent ===> {eventId:$eventId,eventData:$eventData}")
        YFDataAgent.trackEvents(eventId,eventData)
    }

    /**
     * User data strings are passed through unchanged, with no checking here.
     */
    fun onTrackUserAdd(userData:String){
        LogUtils.d("${tag}YFData === onTrackUserAdd ===> userData:$userData")
        YFDataAgent.trackUserAdd(userData)
    }

    fun onTrackUserSet(userData:String){
        LogUtils.d("${tag}YFData === onTrackUserSetEvent ===> userData:$userData")
        YFDataAgent.trackUserSet(userData)
    }

    fun onTrackUserSetOnce(userData:String){
        LogUtils.d("${tag}YFData === onTrackUserSetOnceEvent ===> userData:$userData")
        YFDataAgent.trackUserSetOnce(userData)
    }

}
