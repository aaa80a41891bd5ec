// Stand-in for the YF data agent's init callback (see com.fineboost.sdk.dataacqu.YFDataAgent).
package com.fineboost.sdk.dataacqu.listener

interface AcquInitCallBack {
    fun onInitSuccess()
    fun onInitFailed(msg: String?)
}
