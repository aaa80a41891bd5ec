/*
 * Holds kotlinx-serializable request payloads for login, bind and unbind; the outer class is not
 * serializable and only groups them.
 */
package syvitor.account.data

import kotlinx.serialization.Serializable

class RequestLoginData {
    @Serializable
    data class LoginParam(
        val channel: Int,//游戏渠道
        val loginMethod: Int,
        val playerId: String,
        val secret: String,
        val param: LoginExtraParam
    )

    @Serializable
    data class LoginExtraParam(
        val macKey: String
    )

    @Serializable
    data class UnBindParam(
        val loginMethod: Int,
        val token: String
    )

    @Serializable
    data class BindParam(
        val loginMethod: Int,
        val secret: String,
        val uid: String
    )
}
