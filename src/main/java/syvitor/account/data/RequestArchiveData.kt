/*
 * Holds kotlinx.serialization request bodies for fetching and saving a player's archive, nested
 * under an otherwise empty outer class.
 */
package syvitor.account.data

import kotlinx.serialization.Serializable

class RequestArchiveData {

    @Serializable
    data class GetArchive(
        val playerId:String
    )

    @Serializable
    data class SaveArchive(
        val playerId: String,
        val archive: String,
        val accountOverview: AccountOverview
    ){

        /**
         * Numeric summary sent with the archive string; no field has a default, so decoding fails
         * if any is missing.
         */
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
}
