/*
 * Drives the account manager's login, bind, unbind, archive and logout calls on a launched app and
 * checks the JSON each one sends to Unity. Each test launches the app first. Most tests then log
 * in on TapTap to get the token and player id that the later calls need. call clears the recorded
 * messages, runs the action and waits for the named callback.
 */
package game.taptap.backpack.fights.android.cn

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import syvitor.account.AccountManager

class AccountTest : AppTest() {
    /**
     * Read on each use, so the test always works on the current instance; the !! fails the test at
     * once if there is none.
     */
    private val account get() = AccountManager.instance!!

    @Before
    fun launchApp() {
        launch()
    }

    @Test
    fun loginOnTapTapSignsInAndLogsIntoTheGameServer() {
        val success = login("uid-login")
        assertEquals("uid-login", success.getString("uid"))
        assertEquals("TapTap", success.getString("channel"))
        assertTrue(success.getString("token").isNotEmpty())
        assertTrue(success.getString("secret").isNotEmpty())
        // with the TapTap account kept, a second login goes straight to compliance and finds the same player
        assertEquals(success.getString("playerId"), login("uid-login").getString("playerId"))
    }

    @Test
    fun loginFailures() {
        // A channel other than TapTap fails with code -1 and channel None, while an empty uid on
        // TapTap fails with 400.
        assertEquals("""{"code":-1,"msg":"unknown","channel":"None"}""", call("AccountFailCallBack") { account.login("None", "uid-none") })
        assertEquals("""{"code":400,"msg":"uid is empty","channel":"TapTap"}""", call("AccountFailCallBack") { account.login("TapTap", "") })
    }

    @Test
    fun bindAndUnbind() {
        val player = login("uid-bind")
        val token = player.getString("token")
        val playerId = player.getString("playerId")
        assertEquals("""{"channel":"TapTap","playerId":"$playerId"}""",
            call("BindSuccessCallBack") { account.bindAccount("TapTap", "tap-uid", token, "secret") })
        assertEquals("""{"channel":"TapTap","playerId":"$playerId"}""",
            call("UnBindSuccessCallBack") { account.unBindAccount("TapTap", "tap-uid", token, "secret") })
        // Unbinding the same account a second time fails with 404, and a token the server does not
        // know fails with 401.
        assertEquals("""{"code":404,"msg":"account is not bound","channel":"TapTap"}""",
            call("AccountFailCallBack") { account.unBindAccount("TapTap", "tap-uid", token, "secret") })
        assertEquals("""{"code":401,"msg":"invalid token","channel":"TapTap"}""",
            call("AccountFailCallBack") { account.bindAccount("TapTap", "tap-uid", "no-such-token", "secret") })
    }

    @Test
    fun savedArchiveIsWhatALaterGetReturns() {
        val player = login("uid-archive")
        val token = player.getString("token")
        val playerId = player.getString("playerId")
        // A new player's archive is an empty string and its overview shows zero cups.
        val empty = JSONObject(call("ArchiveSuccessCallBack") { account.getArchive("TapTap", playerId, token) })
        assertEquals("", empty.getString("archive"))
        assertEquals(0, empty.getJSONObject("accountOverview").getInt("totalCup"))

        // The six numbers after the cup count of 10 come back as T1, T5, T6, T2, T3 and T7 in that
        // order (1 to 6), as the expected JSON below shows.
        call("ArchiveSuccessCallBack") { account.saveArchive("TapTap", playerId, token, "level=3", 10, 1, 2, 3, 4, 5, 6) }
        val saved = call("ArchiveSuccessCallBack") { account.getArchive("TapTap", playerId, token) }
        assertEquals("""{"archive":"level=3","playerId":"$playerId","channel":"TapTap",""" +
            """"accountOverview":{"totalCup":10,"T1":1,"T5":2,"T6":3,"T2":4,"T3":5,"T7":6}}""", saved)
    }

    @Test
    fun isLoginAndLoginOut() {
        // isLogin tells whether no TapTap account is kept
        assertTrue(account.isLogin)
        // After a TapTap login isLogin turns false; loginOut sends only the channel and turns it
        // back to true.
        login("uid-out")
        assertFalse(account.isLogin)
        assertEquals("""{"channel":"TapTap"}""", call("LoginOutCallBack") { account.loginOut("TapTap") })
        assertTrue(account.isLogin)
    }
}
