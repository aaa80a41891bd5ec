// Stand-in for the WindMill ad SDK's impression info (see com.windmill.sdk.WindMillAd).
package com.windmill.sdk.models

class AdInfo(private val eCPM: String, val networkName: String, val currency: String) {
    fun geteCPM(): String = eCPM
}
