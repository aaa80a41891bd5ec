/*
 * Sends account and save-data requests to TapAccountUtil and reports each result through
 * AccountUACommunication callbacks. initAccount builds the util and must run first, because every
 * other method dereferences mTapAccountUtil with !!. Each request passes one lambda for success,
 * which forwards the raw result string, and one for failure. The failure lambda packs code,
 * message and channel into an AccountLoginData.LoginFail JSON string. All failures, including
 * those from binding and save data, are sent to loginFailCallBack, so the receiver cannot tell
 * them apart by callback alone.
 */
package syvitor.account

import androidx.appcompat.app.AppCompatActivity
import syvitor.account.data.AccountLoginData
import syvitor.account.tap.LoginState
import syvitor.account.tap.TapAccountUtil
import syvitor.account.tap.channel
import syvitor.utils.LogUtils
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONException

class AccountController(private val activity: AppCompatActivity) {

    private val tag = "=== AccountController ==="

    private var mTapAccountUtil: TapAccountUtil? = null

    fun initAccount() {
        LogUtils.d("$tag initAccount ===> ")

        // The listener takes three lambdas: one for login success, one for failure and one for
        // logout. The logout lambda only logs, because loginOut below sends its own callback.
        mTapAccountUtil = TapAccountUtil.Builder(activity)
                .setClientId("YOUR_CLIENT_ID")
                .setClientToken("YOUR_CLIENT_TOKEN")
                .setLogEnable(true)
                .setLoginListener(
                        { result: String ->
                            LogUtils.d("$tag loginSuccess ===> result:$result")
                            AccountUACommunication.loginSuccessCallBack(result)
                        },
                        { code: Int, msg: String, channel: String ->
                            LogUtils.d("$tag loginFail ===> code:$code,msg:$msg,channel:$channel")
                            val loginFail = AccountLoginData.LoginFail(code, msg, channel)
                            // Turning the failure into JSON lets code, msg and channel reach the
                            // receiver as one string.
                            val dataJson = Json.Default.encodeToString(loginFail)
                            AccountUACommunication.loginFailCallBack(dataJson)
                        },
                        {
                            LogUtils.d("$tag loginOut ===> ")
                        })
                .build()

        mTapAccountUtil!!.initTap()
    }

    @Throws(JSONException::class)
    fun login(channel: String, uid: String) {
        LogUtils.d("$tag login ===> channel:$channel")
        // Only the TAP channel starts a real login. NONE reports a failure with code -1 and
        // "unknown". Any other channel string does nothing, so no callback fires.
        if (channel == LoginState.Channel.TAP.channel) {
            mTapAccountUtil!!.login(uid)
        } else if (channel == LoginState.Channel.NONE.channel) {
            val loginFail = AccountLoginData.LoginFail(-1, "unknown", channel)
            val dataJson = Json.Default.encodeToString(loginFail)
            AccountUACommunication.loginFailCallBack(dataJson)
        }
    }

    fun bindAccount(channel: String, uid: String, token: String, secret: String) {
        LogUtils.d("$tag bindAccount ===> channel:$channel,uid:$uid")

        // A bind success goes to bindSuccessCallBack with the raw result. A bind failure is still
        // reported through loginFailCallBack.
        val mLoginBindSuccess = { result: String ->
            LogUtils.d("$tag bindAccount ===> it:$result")
            AccountUACommunication.bindSuccessCallBack(result)
        }
        val mLoginFail = { code: Int, mMsg: String, mChannel: String ->
            val loginFail = AccountLoginData.LoginFail(code, mMsg, mChannel)
            val dataJson = Json.Default.encodeToString(loginFail)
            LogUtils.d("$tag bindAccount ===> dataJson:$dataJson")
            AccountUACommunication.loginFailCallBack(dataJson)
        }

        mTapAccountUtil!!.bindAccount(channel, uid, token, secret, mLoginBindSuccess, mLoginFail)
    }

    fun unBindAccount(channel: String, uid: String, token: String, secret: String) {
        LogUtils.d("$tag unBindAccount ===> channel:$channel,uid:$uid")

        // An unbind success has its own callback. An unbind failure shares loginFailCallBack with
        // the other requests.
        val mLoginUnBindSuccess = { it: String ->
            LogUtils.d("$tag unBindAccount ===> it:$it")
            AccountUACommunication.unBindSuccessCallBack(it)
        }
        val mLoginFail = { code: Int, mMsg: String, mChannel: String ->
            val loginFail = AccountLoginData.LoginFail(code, mMsg, mChannel)
            val dataJson = Json.Default.encodeToString(loginFail)
            LogUtils.d("$tag unBindAccount ===> dataJson:$dataJson")
            AccountUACommunication.loginFailCallBack(dataJson)
        }

        mTapAccountUtil!!.unBindAccount(channel, uid, token, secret, mLoginUnBindSuccess, mLoginFail)
    }

    fun getArchive(channel: String, playerId: String, token: String) {
        LogUtils.d("$tag getArchive ===> channel:$channel,playerId:$playerId")

        // getArchive and saveArchive both report success through archiveSuccessCallBack, so the
        // receiver must tell a read from a write by the payload.
        val mArchiveSuccessCallBack = { it: String ->
            LogUtils.d("$tag getArchive ===> it:$it")
            AccountUACommunication.archiveSuccessCallBack(it)
        }
        val mLoginFail = { code: Int, mMsg: String, mChannel: String ->
            val loginFail = AccountLoginData.LoginFail(code, mMsg, mChannel)
            val dataJson = Json.Default.encodeToString(loginFail)
            LogUtils.d("$tag getArchive ===> dataJson:$dataJson")
            AccountUACommunication.loginFailCallBack(dataJson)
        }

        mTapAccountUtil!!.getArchive(channel, playerId, token, mArchiveSuccessCallBack, mLoginFail)
    }

    fun saveArchive(channel: String, playerId: String, token: String, archive: String, totalCup: Int, t1: Int, t5: Int, t6: Int, t2: Int, t3: Int, t7: Int) {
        LogUtils.d("$tag saveArchive ===> channel:$channel,playerId:$playerId,archive:$archive")

        val mArchiveSuccessCallBack = { it: String ->
            LogUtils.d("$tag saveArchive ===> it:$it")
            AccountUACommunication.archiveSuccessCallBack(it)
        }
        val mLoginFail = { code: Int, mMsg: String, mChannel: String ->
            val loginFail = AccountLoginData.LoginFail(code, mMsg, mChannel)
            val dataJson = Json.Default.encodeToString(loginFail)
            LogUtils.d("$tag saveArchive ===> dataJson:$dataJson")
            AccountUACommunication.loginFailCallBack(dataJson)
        }

        // The counters are passed on in the same t1, t5, t6, t2, t3, t7 order they arrive in.
        // Swapping them here would silently change which value is stored where.
        mTapAccountUtil!!.saveArchive(channel, playerId, token, archive, totalCup, t1, t5, t6, t2, t3, t7, mArchiveSuccessCallBack, mLoginFail)
    }

    /**
     * True while no TapTap account is signed in, as TapAccountUtil tells it.
     */
    val isLogin: Boolean
        get() = mTapAccountUtil!!.isLoggedOut()

    /**
     * The logout callback is sent right after the util's loginOut call returns and does not wait
     * for any result from it.
     */
    fun loginOut() {
        mTapAccountUtil!!.loginOut()

        // The reported channel is always TAP, since that is the only channel this controller can
        // sign in.
        val loginOut = AccountLoginData.LoginOut(LoginState.Channel.TAP.channel)
        val dataJson = Json.Default.encodeToString(loginOut)
        AccountUACommunication.loginOutCallBack(dataJson)
    }
}
