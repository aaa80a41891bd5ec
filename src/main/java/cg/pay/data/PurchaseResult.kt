/*
 * Holds serializable value types for payment results: a purchased-items query, a completed
 * purchase, a failed purchase and a consumed product.
 */
package cg.pay.data

/**
 * Serves only as a namespace for the nested result types and holds no state.
 */
class PurchaseResult {
    /**
     * 查询商品列表返回
     * */
    @kotlinx.serialization.Serializable
    data class QueryPurchase(val inAppInfo: List<InAppInfo>){
        /**
         * Carries its own annotation because serializing QueryPurchase needs a serializer for each
         * element type of its list.
         */
        @kotlinx.serialization.Serializable
        data class InAppInfo(val productId: String, val orderId: String, val channelId: Int,val amount: Int,val status: Int,val purchaseToken: String){

        }
    }
    /**
     * 购买完成返回
     * */
    @kotlinx.serialization.Serializable
    data class PurchaseComplete(val productId: String,val orderId:String, val purchaseToken: String, val channel: String)

    /**
     * 购买失败返回
     * */
    @kotlinx.serialization.Serializable
    data class PurchaseFailed(val code: Int, val msg: String,val productId: String, val channel: String)

    /**
     * 消耗商品返回
     * */
    @kotlinx.serialization.Serializable
    data class ConsumeProduct(val productId: String, val purchaseToken: String, val playerId: String)
}
