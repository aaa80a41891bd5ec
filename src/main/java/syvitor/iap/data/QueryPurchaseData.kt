/*
 * Wraps a list of nested InAppInfo records; the list may be empty.
 */
package syvitor.iap.data

data class QueryPurchaseData(
    val inAppInfo: List<InAppInfo>
) {
    /**
     * Unlike the other purchase records, channel and amount here are Int, not text.
     */
    data class InAppInfo(
        val productId: String,
        val orderId: String,
        val description: String,
        val channel: Int,
        val amount: Int
    )
}
