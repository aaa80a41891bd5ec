// Stand-in for the TapTap SDK core (the real sign-in service can't be had here): init keeps the
// options, so that sign-in and compliance know the SDK was started.
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.compliance.option.TapTapComplianceOptions

enum class TapTapLanguage { ZH_HANS }

class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val region: Int,
    val enableLog: Boolean = false,
    val preferredLanguage: TapTapLanguage = TapTapLanguage.ZH_HANS,
)

object TapTapSdk {
    var options: TapTapSdkOptions? = null
        private set

    fun init(context: Context, sdkOptions: TapTapSdkOptions, complianceOptions: TapTapComplianceOptions) {
        options = sdkOptions
    }
}
