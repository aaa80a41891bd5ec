/*
 * Passes each call unchanged to one AccountController, which the constructor creates from the
 * given activity. initAccount must be called before the other methods, because the controller
 * needs it first. The companion's instance is a mutable holder that this class never sets, so
 * whoever constructs the manager must assign it before other code reads it.
 */
package syvitor.account

import androidx.appcompat.app.AppCompatActivity
import org.json.JSONException

class AccountManager(activity: AppCompatActivity) {
    private var myAccountController: AccountController? = null

    init {
        if (myAccountController == null) {
            myAccountController = AccountController(activity)
        }
    }

    companion object {
        var instance: AccountManager? = null
    }

    fun initAccount() {
        myAccountController!!.initAccount()
    }

    @Throws(JSONException::class)
    fun login(channel: String, uid: String) {
        myAccountController!!.login(channel, uid)
    }

    fun bindAccount(channel: String, uid: String, token: String, secret: String) {
        myAccountController!!.bindAccount(channel, uid, token, secret)
    }

    fun unBindAccount(channel: String, uid: String, token: String, secret: String) {
        myAccountController!!.unBindAccount(channel, uid, token, secret)
    }

    fun getArchive(channel: String, playerId: String, token: String) {
        myAccountController!!.getArchive(channel, playerId, token)
    }

    fun saveArchive(channel: String, playerId: String, token: String, archive: String, totalCup: Int, t1: Int, t5: Int, t6: Int, t2: Int, t3: Int, t7: Int) {
        myAccountController!!.saveArchive(channel, playerId, token, archive, totalCup, t1, t5, t6, t2, t3, t7)
    }

    /**
     * Returns the controller's value, which is true while no TapTap account is signed in.
     */
    val isLogin: Boolean
        get() = myAccountController!!.isLogin

    /**
     * The channel argument is not passed on. The controller always logs out of, and reports, the
     * TAP channel.
     */
    fun loginOut(channel: String) {
        myAccountController!!.loginOut()
    }
}
