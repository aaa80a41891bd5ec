/*
 * Groups kotlinx-serializable request payloads for finishing, querying and creating purchases.
 */
package cg.pay.data

import kotlinx.serialization.Serializable

/**
 * Holds no state; it only namespaces the nested payload classes.
 */
class RequestParam {

    @Serializable
    data class FinishData(val playerId: String, val orderId: String)

    @Serializable
    data class QueryPurchase(val way: String)

    @Serializable
    data class PurchaseData(val sku: String, val description: String, val price: Int, val amount: Int)
}
