/*
 * Wraps the account server's login, bind, unbind and archive endpoints behind one shared instance.
 * Each call becomes an HTTP request through HttpRequestUtils, and each reply becomes either a JSON
 * string for the caller's success callback or a code and message for its failed callback. Every
 * method builds the same pair of wrappers: suc parses the body, treats code 200 as success and
 * shapes the result, while fail only logs and adds the channel. The player id from a successful
 * requestLogin is kept in mPlayerId and reused by loginBind, unBind and saveArchive, so those
 * calls should follow a login that succeeded.
 */
package syvitor.account

import androidx.appcompat.app.AppCompatActivity
import syvitor.account.data.AccountLoginData
import syvitor.account.data.RequestArchiveData
import syvitor.account.data.RequestLoginData
import syvitor.account.tap.LoginState
import syvitor.account.tap.message
import syvitor.utils.ConstantUtils
import syvitor.utils.HttpRequestUtils
import syvitor.utils.LogUtils
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

class AccountRequestManager {
    private val tag: String = "=== AccountRequestManager ==="
    /**
     * Stays empty until requestLogin gets code 200, and each later successful login overwrites it.
     * The bind, unbind and save results read it, so they report an empty id if no login has
     * succeeded yet.
     */
    private var mPlayerId: String = ""

    companion object {
        /**
         * Created on first access under a lock, so all callers share one instance and therefore
         * one mPlayerId.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AccountRequestManager()
        }
    }

    /**
     * Posts the channel credentials to the login endpoint with an empty token, since no session
     * exists yet. On code 200 it returns a serialized LoginSuccess that joins server fields with
     * the uid, secret, channel and userType the caller passed in.
     */
    fun requestLogin(
        activity: AppCompatActivity,
        channel: String,
        channelCode: Int,
        loginMethod: Int,
        secret: String,
        uid: String,
        userType: Int,
        macKey: String,
        success: (str: String) -> Unit,
        failed: (code: Int, msg: String, channel: String) -> Unit
    ) {
        LogUtils.d("$tag requestLogin ===> channel:$channel,loginMethod:$loginMethod,uid:$uid")
        // Runs on a reply the transport delivered. An empty body, or one without a code field, is
        // mapped to REQUEST_SERVER_FAILED, so the caller still hears back exactly once.
        val suc: (str: String) -> Unit = {
            LogUtils.d("$tag requestLogin ===> it:$it")
            if (it.isNotEmpty()) {
                val jsonObject = JSONObject(it)
                if (jsonObject.has("code")){
                    // The cast needs code to arrive as a JSON integer, and 200 is the only value
                    // treated as success.
                    val code = jsonObject["code"] as Int
                    if (code == 200){
                        // data is parsed again from its string form. playerId, bagBox, region,
                        // avatar, token and tag are all read from it, and bagBox and region must
                        // be integers.
                        val data = jsonObject["data"].toString()
                        val dataJson = JSONObject(data)
                        // Saved on the instance so later bind, unbind and save results can report
                        // this player.
                        mPlayerId = dataJson["playerId"].toString()
                        val bagBox = dataJson["bagBox"] as Int
                        val region = dataJson["region"] as Int
                        val avatar = dataJson["avatar"].toString()
                        val token = dataJson["token"].toString()
                        // This local shadows the class's log tag inside the block; the log line
                        // above was already written with the outer one.
                        val tag = dataJson["tag"].toString()
                        val loginSuccess = AccountLoginData.LoginSuccess(mPlayerId,uid,secret,token,bagBox,region, avatar, tag,channel,userType)
                        success.invoke(Json.encodeToString(loginSuccess))
                    } else {
                        // For example, a reply of code 403 with err "denied" reaches the caller as
                        // failed(403, "denied", channel). Login failures read the err field, not
                        // msg.
                        failed.invoke(code, jsonObject["err"].toString(), channel)
                    }
                } else {
                    failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
                }
            } else {
                failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
            }
        }
        // Handles a transport-level failure. The code and message from HttpRequestUtils pass
        // through unchanged, with the channel added so the caller can tell which flow failed.
        val fail: (code: Int, msg: String) -> Unit = { code, msg ->
            LogUtils.d("$tag requestLogin ===> code:$code,msg:$msg")
            failed.invoke(code,msg, channel)
        }
        // macKey travels in a nested extra-parameter object rather than at the top level of the
        // request body.
        val loginType = RequestLoginData.LoginParam(channelCode,loginMethod, uid, secret,RequestLoginData.LoginExtraParam(macKey))
        HttpRequestUtils.postHttp(activity, ConstantUtils.LOGIN, Json.encodeToString(loginType), "", suc, fail)
    }

    /**
     * Links another login method to the account identified by token. On success the result holds
     * only the channel and the id saved by the last login; nothing is read from the reply's data.
     */
    fun loginBind(activity: AppCompatActivity, channel: String, loginMethod: Int, secret: String, uid: String, token: String, success: (str: String) -> Unit, failed: (code: Int, msg: String, channel: String) -> Unit){
        LogUtils.d("$tag loginBind ===> loginMethod:$loginMethod,uid:$uid")
        val suc: (str: String) -> Unit = {
            LogUtils.d("$tag loginBind ===> it:$it")
            if (it.isNotEmpty()) {
                val jsonObject = JSONObject(it)
                if (jsonObject.has("code")){
                    val code = jsonObject["code"] as Int
                    if (code == 200) {
                        val bind = AccountLoginData.Bind(channel, mPlayerId)
                        success.invoke(Json.encodeToString(bind))
                    } else {
                        // Unlike login, the failure text here comes from the msg field.
                        val msg = jsonObject["msg"].toString()
                        failed.invoke(code, msg, channel)
                    }
                } else {
                    failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
                }
            } else {
                failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
            }
        }
        val fail: (code: Int, msg: String) -> Unit = { code, msg ->
            LogUtils.d("$tag loginBind ===> code:$code,msg:$msg")
            failed.invoke(code,msg, channel)
        }
        val loginBind = RequestLoginData.BindParam(loginMethod, secret, uid)
        // The session token from login goes in as the token argument, unlike requestLogin's empty
        // string.
        HttpRequestUtils.postHttp(activity, ConstantUtils.BIND, Json.encodeToString(loginBind), token, suc, fail)
    }

    /**
     * Detaches a login method. The request body holds the method and the token, and the same token
     * is also passed as the request's token argument.
     */
    fun unBind(activity: AppCompatActivity, channel: String, loginMethod: Int, token: String, uid: String, success: (str: String) -> Unit, failed: (code: Int, msg: String, channel: String) -> Unit){
        LogUtils.d("$tag unBind ===> loginMethod:$loginMethod")
        val suc: (str: String) -> Unit = {
            LogUtils.d("$tag unBind ===> it:$it")
            if (it.isNotEmpty()) {
                val jsonObject = JSONObject(it)
                if (jsonObject.has("code")){
                    val code = jsonObject["code"] as Int
                    if (code == 200) {
                        val unBind = AccountLoginData.UnBind(channel, mPlayerId)
                        success.invoke(Json.encodeToString(unBind))
                    } else {
                        val msg = jsonObject["msg"].toString()
                        failed.invoke(code, msg, channel)
                    }
                } else {
                    failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
                }
            } else {
                failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
            }
        }
        val fail: (code: Int, msg: String) -> Unit = { code, msg ->
            LogUtils.d("$tag unBind ===> code:$code,msg:$msg")
            failed.invoke(code,msg, channel)
        }
        val unBindParam = RequestLoginData.UnBindParam(loginMethod, token)
        HttpRequestUtils.postHttp(activity, ConstantUtils.UN_BIND, Json.encodeToString(unBindParam), token, suc, fail)
    }

    /**
     * Fetches the stored archive with the player id sent in the query string. It returns the
     * archive text, the id the server echoes back, the channel and a cup overview.
     */
    fun getArchive(activity: AppCompatActivity, channel: String, playerId: String, token: String, success: (str: String) -> Unit, failed: (code: Int, msg: String, channel: String) -> Unit){
        LogUtils.d("$tag getArchive ===> channel:$channel,playerId:$playerId")
        val suc: (str: String) -> Unit = {
            LogUtils.d("$tag getArchive ===> it:$it")
            if (it.isNotEmpty()) {
                val jsonObject = JSONObject(it)
                if (jsonObject.has("code")){
                    val code = jsonObject["code"] as Int
                    if (code == 200) {
                        val data = jsonObject["data"].toString()
                        val dataJson = JSONObject(data)
                        val archive = dataJson["archive"].toString()
                        val replyPlayerId = dataJson["playerId"].toString()
                        // The counters default to 0, so a reply whose accountOverview is missing
                        // or JSON null still yields an overview of all zeros.
                        var totalCup = 0
                        var t1 = 0
                        var t5 = 0
                        var t6 = 0
                        var t2 = 0
                        var t3 = 0
                        var t7 = 0
                        if (dataJson.has("accountOverview") && !dataJson.isNull("accountOverview")){
                            // Once accountOverview exists, totalCup, T1, T2, T3, T5 and T6 must
                            // all be present as integers; only T7 may be missing, and then it
                            // stays 0. For example,
                            // {"totalCup":12,"T1":3,"T5":0,"T6":1,"T2":4,"T3":4} gives
                            // AccountOverview(12, 3, 0, 1, 4, 4, 0).
                            val accountOverviewJson = JSONObject(dataJson["accountOverview"].toString())
                            totalCup = accountOverviewJson["totalCup"] as Int
                            t1 = accountOverviewJson["T1"] as Int
                            t5 = accountOverviewJson["T5"] as Int
                            t6 = accountOverviewJson["T6"] as Int
                            t2 = accountOverviewJson["T2"] as Int
                            t3 = accountOverviewJson["T3"] as Int
                            if (accountOverviewJson.has("T7")){
                                t7 = accountOverviewJson["T7"] as Int
                            }
                        }
                        // The constructor order is totalCup, T1, T5, T6, T2, T3, T7, the same
                        // order saveArchive uses.
                        val accountOverview = AccountLoginData.Archive.AccountOverview(totalCup, t1, t5, t6, t2, t3, t7)
                        val archiveResult = AccountLoginData.Archive(archive, replyPlayerId, channel, accountOverview)
                        success.invoke(Json.encodeToString(archiveResult))
                    } else {
                        val msg = jsonObject["msg"].toString()
                        failed.invoke(code, msg, channel)
                    }
                } else {
                    failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
                }
            } else {
                failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
            }
        }
        val fail: (code: Int, msg: String) -> Unit = { code, msg ->
            LogUtils.d("$tag getArchive ===> code:$code,msg:$msg")
            failed.invoke(code,msg, channel)
        }

        HttpRequestUtils.getHttp(activity, ConstantUtils.ARCHIVE, "playerId=$playerId", token, suc, fail)
    }

    /**
     * Uploads the archive text and counters. On code 200 the result is built from the values the
     * caller sent, not from the reply, so success only confirms the server accepted them.
     */
    fun saveArchive(activity: AppCompatActivity, channel: String, playerId: String, token: String, archive: String, totalCup: Int, t1: Int, t5: Int, t6: Int, t2: Int, t3: Int, t7: Int, success: (str: String) -> Unit, failed: (code: Int, msg: String, channel: String) -> Unit){
        LogUtils.d("$tag saveArchive ===> channel:$channel,playerId:$playerId,archive:$archive")
        val suc: (str: String) -> Unit = {
            LogUtils.d("$tag saveArchive ===> it:$it")
            if (it.isNotEmpty()) {
                val jsonObject = JSONObject(it)
                if (jsonObject.has("code")){
                    val code = jsonObject["code"] as Int
                    if (code == 200) {
                        val accountOverviewResult = AccountLoginData.Archive.AccountOverview(totalCup, t1, t5, t6, t2, t3, t7)
                        // The player id in the result is the one saved at login, not the playerId
                        // argument sent in the request.
                        val archiveResult = AccountLoginData.Archive(archive, mPlayerId, channel, accountOverviewResult)
                        success.invoke(Json.encodeToString(archiveResult))
                    } else {
                        // Save failures read err, as login does.
                        val msg = jsonObject["err"].toString()
                        failed.invoke(code, msg, channel)
                    }
                } else {
                    failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
                }
            } else {
                failed.invoke(LoginState.Error.REQUEST_SERVER_FAILED.code, LoginState.Error.REQUEST_SERVER_FAILED.message, channel)
            }
        }
        val fail: (code: Int, msg: String) -> Unit = { code, msg ->
            LogUtils.d("$tag saveArchive ===> code:$code,msg:$msg")
            failed.invoke(code,msg, channel)
        }
        // The request body mirrors the result shape: player id, archive text, and an overview in
        // the same T1, T5, T6, T2, T3, T7 order.
        val accountOverview = RequestArchiveData.SaveArchive.AccountOverview(totalCup, t1, t5, t6, t2, t3, t7)
        val saveArchive = RequestArchiveData.SaveArchive(playerId, archive, accountOverview)
        // Posts to the same ARCHIVE path that getArchive reads with GET.
        HttpRequestUtils.postHttp(activity, ConstantUtils.ARCHIVE, Json.encodeToString(saveArchive), token, suc, fail)
    }
}
