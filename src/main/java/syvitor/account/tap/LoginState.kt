/*
 * Holds fixed login lookup tables as nested enums, where each entry overrides an abstract getter
 * to return a constant: channel name strings, channel codes, login method numbers, login state
 * codes, and error codes with messages. The extension properties at the end turn each getter into
 * a property, so callers can write `LoginState.State.CANCELED.code` instead of calling the getter.
 */
package syvitor.account.tap

class LoginState {
    enum class Channel {
        GOOGLE {
            override fun getChannel(): String = "google"
        },
        FACEBOOK {
            override fun getChannel(): String = "Facebook"
        },
        TAP {
            override fun getChannel(): String = "TapTap"
        },
        NONE {
            override fun getChannel(): String = "None"
        };

        abstract fun getChannel(): String
    }

    /**
     * Unlike Channel and Method, this enum has no NONE entry, so only the three real channels map
     * to a code.
     */
    enum class ChannelCode {
        GOOGLE {
            override fun getCode(): Int = 10001
        },
        FACEBOOK {
            override fun getCode(): Int = 10003
        },
        TAP {
            override fun getCode(): Int = 10004
        };

        abstract fun getCode(): Int
    }

    enum class Method {
        GOOGLE {
            override fun getMethod(): Int = 3
        },
        FACEBOOK {
            override fun getMethod(): Int = 4
        },
        TAP {
            override fun getMethod(): Int = 5
        },
        NONE {
            override fun getMethod(): Int = 1
        };

        abstract fun getMethod(): Int
    }

    /**
     * Codes do not follow declaration order (CANCELED is 16, the rest run from 500 to 9002), so an
     * entry's ordinal says nothing about its code, and no reverse lookup from code to entry is
     * defined here.
     */
    enum class State {
        LOGIN_SUCCESS {
            override fun getCode(): Int = 500
        },
        EXITED {
            override fun getCode(): Int = 1000
        },
        SWITCH_ACCOUNT {
            override fun getCode(): Int = 1001
        },
        PERIOD_RESTRICT {
            override fun getCode(): Int = 1030
        },
        DURATION_LIMIT {
            override fun getCode(): Int = 1050
        },
        AGE_LIMIT {
            override fun getCode(): Int = 1100
        },
        INVALID_CLIENT_OR_NETWORK_ERROR {
            override fun getCode(): Int = 1200
        },
        REAL_NAME_STOP {
            override fun getCode(): Int = 9002
        },
        CANCELED {
            override fun getCode(): Int = 16
        };

        /**
         * 登录状态码
         */
        abstract fun getCode(): Int
    }

    /**
     * The numeric code is a constructor property here, while the message still comes from each
     * entry's override, so `code` needs no extension below.
     */
    enum class Error(val code: Int) {

        INITIALIZE_FAILED(-2) {
            /**
             * 获取错误信息
             *
             * @return 错误信息
             */
            override fun getMessage(): String = "初始化失败"
        },
        REQUEST_SERVER_FAILED(400) {
            /**
             * 获取错误信息
             *
             * @return 错误信息
             */
            override fun getMessage(): String = "服务器请求失败"
        };

        /**
         * 获取错误信息
         *
         * @return 错误信息
         */
        abstract fun getMessage(): String
    }
}

// Property forms of the getters above, as the callers read them
val LoginState.Channel.channel: String get() = getChannel()
/**
 * This and the State extension share the name `code` without clashing, because Kotlin resolves
 * extensions by receiver type.
 */
val LoginState.ChannelCode.code: Int get() = getCode()
val LoginState.Method.method: Int get() = getMethod()
val LoginState.State.code: Int get() = getCode()
val LoginState.Error.message: String get() = getMessage()
