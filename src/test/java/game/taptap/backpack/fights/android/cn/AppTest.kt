package game.taptap.backpack.fights.android.cn

import android.Manifest
import android.content.Context
import android.os.Looper
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.taptap.sdk.login.TapTapLogin
import com.unity3d.player.UnityPlayer
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import syvitor.account.AccountManager
import syvitor.utils.ConstantUtils

/**
 * Launches MainActivity as Android does, against the stand-in game server, and reads what the app
 * sends to Unity.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUpApp() {
        // initServerInfo prefixes the paths once per process, and every test launches the app
        // anew in this one process: take the prefix off again.
        for (name in listOf("LOGIN", "BIND", "UN_BIND", "ARCHIVE", "CREATE_ORDER", "FINISH_TRANSACTION", "QUERY_ORDER", "NOTICE")) {
            val field = ConstantUtils::class.java.getDeclaredField(name).apply { isAccessible = true }
            val path = field.get(null) as String
            field.set(null, path.substring(path.indexOf("/api/")))
        }
        UnityPlayer.messages.clear()
        YFDataAgent.records.clear()
        TapTapLogin.logout()
        GameServer.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE
        )
    }

    /** With consent given before, MainActivity goes straight to initSDK. */
    fun launch(consented: Boolean = true): MainActivity {
        if (consented) {
            app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("isUser", "true").commit()
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits (bounded) for the latest message to Unity's [method], running the main looper meanwhile. */
    fun awaitMessage(method: String): String {
        repeat(500) {
            idle()
            UnityPlayer.messages.lastOrNull { it.method == method }?.let { return it.message }
            Thread.sleep(10)
        }
        fail("no $method among ${UnityPlayer.messages}")
        throw AssertionError()
    }

    /** Runs [action] and waits for what it sends to Unity's [method]. */
    fun call(method: String, action: () -> Unit): String {
        UnityPlayer.messages.clear()
        action()
        return awaitMessage(method)
    }

    fun sent(method: String) = UnityPlayer.messages.filter { it.method == method }.map { it.message }

    /** Logs in on TapTap as the game does; gives the LoginSuccess JSON. */
    fun login(uid: String) = JSONObject(call("LoginSuccessCallBack") { AccountManager.instance!!.login("TapTap", uid) })
}
