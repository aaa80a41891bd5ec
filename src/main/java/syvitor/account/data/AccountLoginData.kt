/*
 * Groups kotlinx-serializable payload types for account login success or failure, logout, archive
 * snapshots and channel bind or unbind, with no behaviour beyond generated serializers and
 * data-class members.
 */
package syvitor.account.data

import kotlinx.serialization.Serializable

/**
 * Holds no state and only namespaces the nested payloads, which are referenced as
 * AccountLoginData.LoginSuccess and so on.
 */
class AccountLoginData {
    @Serializable
    data class LoginSuccess(
        val playerId: String,
        val uid: String,
        val secret: String,
        val token: String,
        val bagBox: Int,
        val region: Int,
        val avatar: String,
        val tag: String,
        val channel: String,
        val userType: Int
    )

    @Serializable
    data class LoginFail(
        val code: Int,
        val msg: String,
        val channel: String
    )

    @Serializable
    data class LoginOut(
        val channel: String
    )

    @Serializable
    data class Archive(
        val archive: String,
        val playerId: String,
        val channel: String,
        val accountOverview: AccountOverview,
    ) {
        @Serializable
        data class AccountOverview(
            val totalCup: Int,
            val T1: Int,
            val T5: Int,
            val T6: Int,
            val T2: Int,
            val T3: Int,
            val T7: Int,
        )
    }

    @Serializable
    data class Bind(
        val channel: String,
        val playerId: String
    )

    @Serializable
    data class UnBind(
        val channel: String,
        val playerId: String
    )
}
