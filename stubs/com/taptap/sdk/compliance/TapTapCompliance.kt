// Stand-in for TapTap compliance (anti-addiction), which can't be had here: startup reports its
// result through the registered callback: login success once the SDK is started, else the
// invalid-client result. No real-name check runs here, so the age range stays unknown (-1).
package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.core.TapTapSdk

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any>?)
}

object TapTapCompliance {
    const val LOGIN_SUCCESS = 500
    const val INVALID_CLIENT_OR_NETWORK_ERROR = 1200

    private var callback: TapTapComplianceCallback? = null

    fun registerComplianceCallback(complianceCallback: TapTapComplianceCallback) {
        callback = complianceCallback
    }

    fun startup(activity: Activity, userId: String) {
        val code = if (TapTapSdk.options != null && userId.isNotEmpty()) LOGIN_SUCCESS else INVALID_CLIENT_OR_NETWORK_ERROR
        callback?.onComplianceResult(code, null)
    }

    fun getAgeRange(): Int = -1
}
