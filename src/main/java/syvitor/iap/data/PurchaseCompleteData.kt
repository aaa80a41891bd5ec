/*
 * Holds nine non-null string fields with snake_case names; equality compares every field.
 */
package syvitor.iap.data

data class PurchaseCompleteData(
    val out_trade_no: String,
    val trade_no: String,
    val app_id: String,
    val total_amount: String,
    val seller_id: String,
    val msg: String,
    val charset: String,
    val timestamp: String,
    val code: String
)
