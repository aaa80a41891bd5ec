// Stand-in for the YF data agent (an analytics service that can't be had here): init reports
// success, and each tracked event and user property is logged and kept, in order, where a run can
// read it.
package com.fineboost.sdk.dataacqu

import android.content.Context
import android.util.Log
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack

object YFDataAgent {
    /** One record: its kind (event, user_add, user_set, user_set_once), the event id and the data. */
    data class Record(val kind: String, val eventId: String, val data: String)

    val records: MutableList<Record> = java.util.Collections.synchronizedList(mutableListOf())
    private var logSwitch = false

    fun setLogSwitch(enable: Boolean) {
        logSwitch = enable
    }

    fun init(context: Context, callBack: AcquInitCallBack) {
        callBack.onInitSuccess()
    }

    fun trackEvents(eventId: String, data: String) = record(Record("event", eventId, data))

    fun trackUserAdd(data: String) = record(Record("user_add", "", data))

    fun trackUserSet(data: String) = record(Record("user_set", "", data))

    fun trackUserSetOnce(data: String) = record(Record("user_set_once", "", data))

    private fun record(record: Record) {
        if (logSwitch) Log.d("YFDataAgent", record.toString())
        records.add(record)
    }
}
