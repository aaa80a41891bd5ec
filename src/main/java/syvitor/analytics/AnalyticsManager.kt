/*
 * Routes analytics calls to the Adjust or YF backend chosen by a type string, and holds one
 * instance of each for the activity. initAnalytics starts Adjust first and then YF. Each dispatch
 * method matches the type against the companion constants. A type with no branch in that method is
 * dropped without any error or log.
 */
package syvitor.analytics

import androidx.appcompat.app.AppCompatActivity

class AnalyticsManager(val activity: AppCompatActivity){

    private lateinit var myAnalyticsYF: AnalyticsYF
    private lateinit var myAnalyticsAdjust: AnalyticsAdjust

    companion object{
        /**
         * Nullable shared slot with no value until something assigns it.
         */
        var instance:AnalyticsManager? = null
        const val YF_DATA = "YFData"
        const val ADJUST = "Adjust"
        const val BYTEDANCE = "Bytedance"
    }

    /**
     * Both backends are plain objects built here; no SDK work happens until initAnalytics runs.
     */
    init {
        if(!::myAnalyticsAdjust.isInitialized){
            myAnalyticsAdjust = AnalyticsAdjust()
        }

        if(!::myAnalyticsYF.isInitialized){
            myAnalyticsYF = AnalyticsYF()
        }

    }

    fun initAnalytics(){
        myAnalyticsAdjust.initAdjust(activity)
        myAnalyticsYF.initYF(activity)
    }

    fun onEvent(eventId:String,analyticsType:String){
        when(analyticsType){
            YF_DATA ->{
                myAnalyticsYF.onEvent(eventId)
            }
            ADJUST ->{
                myAnalyticsAdjust.onEvent(eventId)
            }
        }
    }

    fun onEvent(eventId:String,eventData:String,analyticsType:String){
        when(analyticsType){
            YF_DATA ->{
                myAnalyticsYF.onEvent(eventId,eventData)
            }
            ADJUST ->{
                myAnalyticsAdjust.onEvent(eventId,eventData)
            }
        }
    }

    /**
     * Only Adjust handles revenue, so passing YF_DATA here records nothing.
     */
    fun onRevenue(eventId:String,revenue:Double,analyticsType:String){
        when(analyticsType){
            ADJUST ->{
                myAnalyticsAdjust.onRevenue(eventId,revenue)
            }
        }
    }

    fun onEventRegister(channel:String,isSuccess:Boolean,analyticsType:String){
        when(analyticsType){

        }
    }

    fun onEventPurchase(productType:String,productId:String,productName:String,amount:Int,channel:String,currency:String,isSuccess:Boolean,price:Int,analyticsType:String){
        when(analyticsType){

        }
    }

    /**
     * User-property calls go only to YF; the ADJUST type is ignored here and in the next two
     * methods.
     */
    fun onTrackUserSetOnce(eventData:String,analyticsType:String){
        when(analyticsType){
            YF_DATA ->{
                myAnalyticsYF.onTrackUserSetOnce(eventData)
            }
        }
    }

    fun onTrackUserSet(eventData:String,analyticsType:String){
        when(analyticsType){
            YF_DATA ->{
                myAnalyticsYF.onTrackUserSet(eventData)
            }
        }
    }

    fun onTrackUserAdd(eventData:String,analyticsType:String){
        when(analyticsType){
            YF_DATA ->{
                myAnalyticsYF.onTrackUserAdd(eventData)
            }
        }
    }

}
