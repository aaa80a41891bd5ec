/*
 * Owns one IAPController and passes each call straight through to it. The controller is created in
 * init, so the !! dereferences here cannot fail. The controller's own calls still need initIap to
 * have run first. The companion instance is a shared slot that this class never fills.
 */
package syvitor.iap

import androidx.appcompat.app.AppCompatActivity

class IAPManager(activity: AppCompatActivity) {
    private var myIAPController: IAPController? = null

    init {
        // In a freshly constructed object this field is still null, so every IAPManager builds its
        // own controller.
        if (myIAPController == null) {
            myIAPController = IAPController(activity)
        }
    }

    companion object {
        /**
         * Nothing in this class assigns it, so it stays null until outside code stores a manager
         * here.
         */
        var instance: IAPManager? = null
    }

    fun initIap() {
        myIAPController!!.initIap()
    }

    fun purchase(
        productId: String,
        description: String,
        price: Int,
        amount: Int,
        token: String,
        playerId: String,
        productType: String,
        productName: String
    ) {
        myIAPController!!.purchase(
            productId, description, price, amount, token, playerId, productType, productName
        )
    }

    fun queryProductDetails() {
        // 暂未实现

    }


    fun queryInApp(token: String, channelId: Int) {
        myIAPController!!.queryPurchase(token, channelId)
    }

    fun querySubs(token: String, channelId: Int) {
        // 暂未实现
    }

    fun consumeProduct(
        playerId: String,
        token: String,
        orderId: String,
        productId: String,
        channelId: Int,
        purchaseToken: String
    ) {
        myIAPController!!.consumeProduct(playerId, token, orderId, productId, channelId, purchaseToken)
    }
}
