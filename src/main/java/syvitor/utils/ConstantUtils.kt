/*
 * Holds the server endpoint paths and turns them into full URLs once the manifest's IP_ADDRESS
 * channel is known. initServerInfo picks a base by matching the channel against the Address values
 * and prepends it to every path. The paths can only be reassigned inside this class.
 */
package syvitor.utils

import android.content.pm.ApplicationInfo
import android.util.Log

class ConstantUtils {

    /**
     * channel is the exact text compared with the IP_ADDRESS metadata; the constant names play no
     * part in the matching.
     */
    enum class Address(val channel: String) {
        CN_FORMAL("CN_Release"),
        TEST("CN_Debug"),
        MMX("MMX"),
        // this machine: the stand-in game server of stubs/
        LOCAL("Local")
    }

    companion object {
        // 服务器地址
        private var mUrl = "https://c4.gameserver.example/game"

        // 登录
        var LOGIN = "/api/v1/player/login"
            private set
        var BIND = "/api/v1/player/bind"
            private set
        var UN_BIND = "/api/v1/player/unbind"
            private set
        var ARCHIVE = "/api/v1/player/archive"
            private set
        var CREATE_ORDER = "/api/v1/pay/20012/create_order"
            private set
        var FINISH_TRANSACTION = "/api/v1/pay/20012/deliver_order"
            private set
        var QUERY_ORDER = "/api/v1/pay/20012/undeliver_order"
            private set
        var NOTICE = "/api/v1/notice"
            private set


        fun initServerInfo(appInfo: ApplicationInfo) {
            val ipAddress = appInfo.metaData.getString("IP_ADDRESS")
            LogUtils.d("=== ConstantUtils === initServerInfo ===> ipAddress:$ipAddress")
            // A missing key or any text that matches no channel falls to the else branch, which
            // gives the same base as CN_FORMAL.
            mUrl = if (ipAddress == Address.CN_FORMAL.channel) {
                "https://c4.gameserver.example/game"
            } else if (ipAddress == Address.TEST.channel) {
                "http://203.0.113.10:9876"
            } else if (ipAddress == Address.MMX.channel) {
                "http://192.168.0.50:9876"
            } else if (ipAddress == Address.LOCAL.channel) {
                "http://127.0.0.1:9876"
            } else {
                "https://c4.gameserver.example/game"
            }
            Log.d("======",mUrl)
            // Each line prepends the base to the field's current value. The fields therefore hold
            // full URLs only after this runs, and a second call would put two bases in front of
            // each path. For example, with channel "CN_Debug", LOGIN becomes the TEST base
            // followed by /api/v1/player/login.
            LOGIN = "${mUrl}${LOGIN}"
            BIND = "${mUrl}${BIND}"
            UN_BIND = "${mUrl}${UN_BIND}"
            ARCHIVE = "${mUrl}${ARCHIVE}"
            CREATE_ORDER = "${mUrl}${CREATE_ORDER}"
            FINISH_TRANSACTION = "${mUrl}${FINISH_TRANSACTION}"
            QUERY_ORDER = "${mUrl}${QUERY_ORDER}"
            NOTICE = "${mUrl}${NOTICE}"
        }
    }
}
