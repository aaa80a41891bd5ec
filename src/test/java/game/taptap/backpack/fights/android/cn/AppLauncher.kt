package game.taptap.backpack.fights.android.cn

import android.content.Intent
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: starts the stand-in game server (AppTest's set-up), launches
 * MainActivity in Robolectric as the launcher does, and prints what it shows. Each message to
 * Unity is printed by the UnityPlayer stand-in.
 */
class AppLauncher : AppTest() {
    @Test
    fun launch() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        println("MainActivity is ${activity.lifecycle.currentState}")
        println("consent dialog showing: ${ShadowDialog.getLatestDialog()?.isShowing == true}")
    }
}
