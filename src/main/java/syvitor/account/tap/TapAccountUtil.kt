/*
 * Wraps TapTap SDK login and its age compliance check for one activity, and passes account binding
 * and archive calls through to AccountRequestManager. Builder setters write client credentials,
 * the log flag and login listeners into companion fields that every instance shares. initTap reads
 * those fields to start the SDK and registers the compliance callback. login then either runs a
 * scoped login or reuses the cached account, and in both cases starts compliance. A LOGIN_SUCCESS
 * result sends the server login request, so the order is build, then initTap, then login.
 */
package syvitor.account.tap

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import syvitor.account.AccountRequestManager
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapLanguage
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import org.json.JSONException

/**
 * TAP 账号工具
 */
class TapAccountUtil(private val activity: AppCompatActivity){


    /**
     * Must run before login, because the callback registered here is the only code that turns a
     * compliance result into a server login. It reads the companion values at call time, so the
     * Builder setters have to be called first.
     */
    fun initTap(){
        log("initTap ===>")
        TapTapSdk.init(
            activity,
            TapTapSdkOptions(
                mClientId,
                mClientToken,
                0,
                enableLog = mIsLog,
                preferredLanguage = TapTapLanguage.ZH_HANS,
            ),
            TapTapComplianceOptions(useAgeRange = true),
        )

        // The result code is matched against the LoginState.State codes. A code that matches none
        // of them falls through the when and does nothing.
        TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
            override fun onComplianceResult(code: Int, extra: Map<String, Any>?) {

                when (code) {
                    LoginState.State.LOGIN_SUCCESS.code -> {
                        log("onComplianceResult ===> LOGIN_SUCCESS")

                        // Both wrappers read mLoginSuccess and mLoginFail when a result arrives,
                        // not when the request is made. A listener replaced in between therefore
                        // receives the result.
                        val loginSuc = { result:String->
                            log("onComplianceResult ===> result:$result")
                            mLoginSuccess.invoke(result)
                        }

                        val loginFail = { mCode:Int,mMsg:String,mChannel:String ->
                            log("loginFail ===> mCode:$mCode,mMsg:$mMsg,mChannel:$mChannel")
                            mLoginFail.invoke(mCode,mMsg,mChannel)
                        }

                        // Takes the kid and macKey from the cached account's access token, the uid
                        // saved by the last login call, and the getAge flag. mUid is still an
                        // empty string if login was never called.
                        AccountRequestManager.instance.requestLogin(
                            activity,
                            LoginState.Channel.TAP.channel,
                            LoginState.ChannelCode.TAP.code,
                            LoginState.Method.TAP.method,
                            TapTapLogin.getCurrentTapAccount()!!.accessToken.kid,
                            mUid,
                            getAge(),
                            TapTapLogin.getCurrentTapAccount()!!.accessToken.macKey,
                            loginSuc,
                            loginFail,
                        )
                    }

                    // This branch and the five after it only log. No listener fires, so the caller
                    // gets neither success nor failure for these results.
                    LoginState.State.EXITED.code -> {
                        log("onComplianceResult ===> EXITED")
                    }

                    LoginState.State.SWITCH_ACCOUNT.code -> {
                        log("onComplianceResult ===> SWITCH_ACCOUNT")
                    }

                    LoginState.State.PERIOD_RESTRICT.code -> {
                        log("onComplianceResult ===> PERIOD_RESTRICT")
                    }

                    LoginState.State.DURATION_LIMIT.code -> {
                        log("onComplianceResult ===> DURATION_LIMIT")
                    }

                    LoginState.State.AGE_LIMIT.code -> {
                        log("onComplianceResult ===> AGE_LIMIT")
                    }

                    LoginState.State.INVALID_CLIENT_OR_NETWORK_ERROR.code -> {
                        log("onComplianceResult ===> INVALID_CLIENT_OR_NETWORK_ERROR")
                    }

                    LoginState.State.REAL_NAME_STOP.code -> {
                        log("onComplianceResult ===> REAL_NAME_STOP")
                        // The only compliance result other than success that reaches mLoginFail.
                        // It reports its own state code as the error code.
                        mLoginFail.invoke(LoginState.State.REAL_NAME_STOP.code,"REAL_NAME_STOP",LoginState.Channel.TAP.channel)
                    }
                }

            }
        })
    }


    /**
     * 一键登录
     */
    @Throws(JSONException::class)
    fun login(uid: String){
        // Saved to the shared companion before either branch runs, because the LOGIN_SUCCESS
        // callback reads it later. A second login before that callback fires overwrites the value.
        mUid = uid
        // isLoggedOut is true when no account is cached. In that case the scoped login runs first;
        // otherwise compliance starts directly with the cached openId.
        if(isLoggedOut()){
            // On success, compliance starts with the new account's openId. The result then arrives
            // in the callback registered by initTap.
            TapTapLogin.loginWithScopes(activity, arrayOf("public_profile", "basic_info"), object :
                TapTapCallback<TapTapAccount> {
                override fun onSuccess(result: TapTapAccount) {
                    log("login(onSuccess) ===>")
                    TapTapCompliance.startup(activity, result.openId)
                }
                override fun onFail(exception: TapTapException) {
                    log("login(onFail) ===> error:$exception")
                    // An SDK login failure is always reported with the fixed code 17 and the
                    // exception message.
                    mLoginFail.invoke(17, exception.message!!, LoginState.Channel.TAP.channel)
                }
                override fun onCancel() {
                    log("login(onCancel) ===>")

                    // A cancel is reported with the CANCELED state code and the text 取消登录.
                    mLoginFail.invoke(LoginState.State.CANCELED.code, "取消登录", LoginState.Channel.TAP.channel)
                }
            })
        }else{
            // A cached account skips the login UI. Compliance starts directly with that account's
            // openId.
            TapTapCompliance.startup(activity, TapTapLogin.getCurrentTapAccount()!!.openId)

        }
    }

    /**
     * 当前是否没有已登录的TapTap账号
     */
    fun isLoggedOut(): Boolean {
        // login uses this check to choose between the scoped login and the cached account.
        return TapTapLogin.getCurrentTapAccount() == null
    }

    /**
     * 注销
     */
    fun loginOut(){
        // The SDK logout runs first, and the listener is told afterwards.
        TapTapLogin.logout()
        mLoginOut.invoke()
    }


    /**
     * 获取年龄 - 状态码
     */
    private fun getAge(): Int {
        // Maps the SDK age range to a status flag. For example, 18 gives 0, while any other value,
        // such as 8, gives -1. The flag is sent with the login request.
        val age = TapTapCompliance.getAgeRange()
        log("getAge ===> age:$age")
        return if (age == 18) 0 else -1
    }

    /**
     * 绑定账号
     */
    fun bindAccount(channel:String,
                    uid:String,
                    token:String,
                    secret:String,
                    success:((String)->Unit),
                    failed:((Int,String,String)->Unit)
    ){
        // Always sends the TAP method, whatever channel is given. The arguments go in the order
        // secret, uid, token. Both lambdas only forward to the caller's callbacks.
        AccountRequestManager.instance
            .loginBind(
                activity,
                channel,
                LoginState.Method.TAP.method,
                secret,
                uid,
                token,
                {
                    success.invoke(it)
                },
                { code, s, channel ->
                    failed.invoke(code, s, channel)
                }
            )
    }

    /**
     * 解绑账号
     */
    fun unBindAccount(channel:String,
                      uid:String,
                      token:String,
                      secret:String,
                      success:((String)->Unit),
                      failed:((Int,String,String)->Unit)
    ){
        // Sends the TAP method and passes the token before the uid. Results are forwarded
        // unchanged.
        AccountRequestManager.instance
            .unBind(
                activity,
                channel,
                LoginState.Method.TAP.method,
                token,
                uid,
                {
                    success.invoke(it)
                },
                { code, s, channel ->
                    failed.invoke(code, s, channel)
                }
            )
    }

    /**
     * 获取存档
     */
    fun getArchive(channel:String,
                   playerId:String,
                   token:String,
                   success:((String)->Unit),
                   failed:((Int,String,String)->Unit)
    ){
        // Pure pass-through. The player id and token go to the request manager, and both results
        // are forwarded unchanged.
        AccountRequestManager.instance
            .getArchive(
                activity,
                channel,
                playerId,
                token,
                {
                    success.invoke(it)
                },
                { code, s, channel ->
                    failed.invoke(code, s, channel)
                }
            )
    }

    /**
     * 保存存档
     */
    fun saveArchive(channel:String,
                    playerId:String,
                    token:String,
                    archive:String,
                    totalCup: Int,
                    t1: Int,
                    t5: Int,
                    t6: Int,
                    t2: Int,
                    t3: Int,
                    t7: Int,
                    success:((String)->Unit),
                    failed:((Int,String,String)->Unit)
    ){
        // Every count is forwarded in parameter order, t1, t5, t6, t2, t3, t7, with no checks.
        // Results are forwarded unchanged.
        AccountRequestManager.instance
            .saveArchive(
                activity,
                channel,
                playerId,
                token,
                archive,
                totalCup,
                t1,
                t5,
                t6,
                t2,
                t3,
                t7,
                {
                    success.invoke(it)
                },
                { code, s, channel ->
                    failed.invoke(code, s, channel)
                }
            )
    }


    /**
     * Controlled by the shared mIsLog flag, so one setLogEnable call affects logging for every
     * instance.
     */
    fun log(msg:String){
        if(mIsLog){
            Log.d("Android ===> SDK","=== TapAccountUtil === $msg")
        }
    }

    /**
     * 构建器
     */
    class Builder(private val activity: AppCompatActivity) {

        /**
         * The setters write companion fields, not Builder fields. Their values therefore apply to
         * every TapAccountUtil, including ones built earlier.
         */
        fun setClientId(clientId: String): Builder {
            mClientId = clientId
            return this
        }

        fun setClientToken(clientToken: String): Builder {
            mClientToken = clientToken
            return this
        }

        fun setLogEnable(isEnable: Boolean): Builder {
            mIsLog = isEnable
            return this
        }

        /**
         * Replaces all three listeners together. The latest call wins for every instance.
         */
        fun setLoginListener(loginSuccess:(String)->Unit,
                             loginFail:(Int, String, String)->Unit,
                             loginOut:()->Unit): Builder {
            mLoginSuccess = loginSuccess
            mLoginFail = loginFail
            mLoginOut = loginOut
            return this
        }

        /**
         * Only the activity is stored per instance. All other settings come from the companion.
         */
        fun build(): TapAccountUtil {
            return TapAccountUtil(activity)
        }

    }

    /**
     * Process-wide state shared by all instances and by the compliance callback.
     */
    companion object{
        private var mIsLog: Boolean = false
        private var mClientId = ""
        private var mClientToken = ""
        private var mUid = ""
        /**
         * Public, so other code can swap these listeners directly. The defaults do nothing, so
         * results that arrive before setLoginListener is called are dropped.
         */
        var mLoginSuccess:(String)->Unit ={ _ ->}
        var mLoginFail:(Int, String, String)->Unit ={ _,_,_ ->}
        private var mLoginOut:()->Unit ={}
    }
}
