/*
 * Models a serialized notice response: status code, message and error text around a list of items,
 * each with ID, sort value, title and body.
 */
package syvitor.notice.data

import kotlinx.serialization.Serializable

class RequestNotice {
    @Serializable
    data class Result(
        val code: Int, val msg: String, val err: String,
        val data: NoticeData,
    ) {
        @Serializable
        data class NoticeData(val Items: List<NoticeItems>) {
            @Serializable
            data class NoticeItems(
                val ID: Int,
                val Sort: Int,
                val Title: String,
                val Body: String,
            )
        }
    }
}
