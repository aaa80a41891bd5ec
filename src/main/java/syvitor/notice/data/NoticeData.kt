/*
 * Payload shapes serialized to JSON for the Unity success and failure notice callbacks.
 */
package syvitor.notice.data

import kotlinx.serialization.Serializable

class NoticeData{
    @Serializable
    data class Success(
        val Items: List<RequestNotice.Result.NoticeData.NoticeItems>)
    @Serializable
    data class Failed(
        val code: Int, val msg: String)
}
