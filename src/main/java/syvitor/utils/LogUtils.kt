/*
 * Wraps android.util.Log behind one switch: every method prints nothing unless isDebug is true,
 * and BaseActivity sets it from the manifest at start-up. The one-argument forms log under the
 * shared TAG, and the two-argument forms use a tag the caller passes in. log splits long text into
 * chunks, and logs builds an arrow-formatted line from up to four strings.
 */
package syvitor.utils

import android.util.Log

/**
 * @Description: Log日志
 */
class LogUtils {

    /**
     * 控制logcat控制台输出
     * true 输出详细log
     */
    companion object {
        var isDebug = false;

        /**
         * @Desc: 设置显示日志
         */
        fun setIsDebug(mIsDebug: Boolean) {
            isDebug = mIsDebug
        }

        /**
         * @Desc: 全局TAG
         */
        private const val TAG = "Android ===> SDK"

        fun i(msg: String) {
            if (isDebug) {
                Log.i(TAG, msg)
            }
        }

        fun d(msg: String) {
            if (isDebug) {
                Log.d(TAG, msg)
            }
        }

        fun e(msg: String) {
            if (isDebug) {
                Log.e(TAG, msg)
            }
        }

        fun v(msg: String) {
            if (isDebug) {
                Log.v(TAG, msg)
            }
        }

        fun i(tag: String, msg: String) {
            if (isDebug) {
                Log.i(tag, msg)
            }
        }

        fun d(tag: String, msg: String) {
            if (isDebug) {
                Log.d(tag, msg)
            }
        }

        fun e(tag: String, msg: String) {
            if (isDebug) {
                Log.e(tag, msg)
            }
        }

        fun v(tag: String, msg: String) {
            if (isDebug) {
                Log.v(tag, msg)
            }
        }


        /**
         * @Desc: 解决log显示不全问题
         * */
        fun log(tag: String, msg: String) {
            if (!isDebug) {
                return
            }
            // 0x0C00 is 3072 characters; for example, a 7000-character message prints as chunks of
            // 3072, 3072 and a final 856.
            if (msg.length > 0x0C00) {
                var str: String?
                var rest = msg
                while (rest.length > 0x0C00) {
                    str = rest.substring(0, 0x0C00)
                    rest = rest.substring(0x0C00)
                    // Each chunk goes through i(msg), so it is logged at info level under TAG
                    // rather than under the tag argument.
                    i(str)
                }
                i(rest)
            } else {
                i(msg)
            }
        }

        /**
         *  @Desc: 显示堆栈的log, 方便TD
         * */
        fun logs(logEnable: Boolean, vararg str: String) {
            // logEnable only adds a second gate, because the message still goes through d, which
            // also requires isDebug.
            if (!logEnable) return
            // Zero strings or more than four match no branch and print nothing; for example, ("A",
            // "B", "C") prints "A B ===> C".
            when (str.size) {
                1 -> {
                    d(str[0])
                }
                2 -> {
                    d(str[0] + " " + str[1] + " ===>")
                }
                3 -> {
                    d(str[0] + " " + str[1] + " ===> " + str[2])
                }
                4 -> {
                    d(str[0] + " " + str[1] + " ===> " + str[2] + "," + str[3])
                }
            }
        }
    }
}
