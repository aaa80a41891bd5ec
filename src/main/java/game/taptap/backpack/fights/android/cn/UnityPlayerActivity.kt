package game.taptap.backpack.fights.android.cn

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.unity3d.player.UnityPlayer

/**
 * Hosts the Unity player. The player is created here and placed on screen by BaseActivity.initSDK.
 */
open class UnityPlayerActivity : AppCompatActivity() {

    protected var mUnityPlayer: UnityPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUnityPlayer = UnityPlayer(this)
    }
}
