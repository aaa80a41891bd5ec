/*
 * Groups the fixed values used by the payment code: channel names passed to the purchase
 * callbacks, numeric channel ids and error messages. Each is read through an abstract getter that
 * every constant overrides, with property-style extensions at the end.
 */
package cg.pay

class PurchaseState {
    enum class Channel {
        ALI {
            override fun getChanel(): String {
                return "AliPay"
            }
        },
        WE_CHAT {
            override fun getChanel(): String {
                return "WeChatPay"
            }
        },
        NONE {
            override fun getChanel(): String {
                return "None"
            }
        };

        /**
         * Each constant overrides this, so a new constant without a body fails to compile.
         */
        abstract fun getChanel(): String
    }

    enum class ChannelId {
        ALI {
            override fun getId(): Int {
                return 20012
            }
        },
        WE_CHAT {
            override fun getId(): Int {
                return 20013
            }
        };

        abstract fun getId(): Int
    }

    enum class Error {
        INITIALIZE_FAILED {
            override fun getMessage(): String {
                return "初始化失败"
            }
        },
        REQUEST_SERVER_FAILED {
            override fun getMessage(): String {
                return "服务器请求失败"
            }
        };

        abstract fun getMessage(): String
    }
}

// Property forms of the getters above, as the callers read them
val PurchaseState.Channel.chanel: String get() = getChanel()
/**
 * Each extension only forwards to the matching getter; ChannelId has no NONE constant.
 */
val PurchaseState.ChannelId.id: Int get() = getId()
val PurchaseState.Error.message: String get() = getMessage()
