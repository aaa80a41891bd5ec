package game.taptap.backpack.fights.android.cn

import android.Manifest
import android.content.Intent
import gameserver.GameServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: starts the stand-in game server, launches MainActivity in
 * Robolectric as the launcher does, and prints what it shows. Each message to Unity is printed by
 * the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        GameServer.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE
        )
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        println("MainActivity is ${activity.lifecycle.currentState}")
        println("consent dialog showing: ${ShadowDialog.getLatestDialog()?.isShowing == true}")
    }
}
