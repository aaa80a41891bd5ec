/*
 * Holds a productId paired with an orderId; equality compares both.
 */
package syvitor.iap.data

data class ConsumeProductData(
    val productId: String,
    val orderId: String
)
