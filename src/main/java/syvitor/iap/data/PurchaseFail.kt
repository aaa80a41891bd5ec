/*
 * Pairs an integer code with a message; neither can be null.
 */
package syvitor.iap.data

data class PurchaseFail(
    val code: Int,
    val msg: String
)
