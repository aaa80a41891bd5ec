/*
 * Holds six non-null strings; amounts and timestamps stay as unparsed text.
 */
package syvitor.iap.data

data class PurchaseData(
    val productId: String,
    val orderId: String,
    val tradeId: String,
    val appId: String,
    val timestamp: String,
    val totalAmount: String
)
