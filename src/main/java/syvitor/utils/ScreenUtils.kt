/*
 * Lets a context get callbacks when the screen turns on or off and when the user unlocks the
 * device, and tells whether the app's own process is in the foreground. register builds a receiver
 * for the given context, keeps it in a weak map keyed by that context and registers it.
 * unregisterReceiver takes it back out of the map, so it only works after a register on the same
 * context.
 */
package syvitor.utils

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import java.util.WeakHashMap

/**
 * @Description: 亮屏、息屏和解锁的监听
 */
class ScreenUtils {
    // one receiver for each registered activity
    private val mReceivers = WeakHashMap<Context, BroadcastReceiver>()

    companion object {
        val instance: ScreenUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ScreenUtils() }
    }

    fun register(context: Context, onScreenOn: () -> Unit, onScreenOff: () -> Unit, onUserPresent: () -> Unit) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_SCREEN_ON -> onScreenOn()
                    Intent.ACTION_SCREEN_OFF -> onScreenOff()
                    Intent.ACTION_USER_PRESENT -> onUserPresent()
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        // Registering the same context twice replaces its map entry, so only the later receiver
        // can be unregistered here.
        mReceivers[context] = receiver
        context.registerReceiver(receiver, filter)
    }

    fun unregisterReceiver(context: Context) {
        // Does nothing for a context that was never registered or was already unregistered.
        mReceivers.remove(context)?.let { context.unregisterReceiver(it) }
    }

    /**
     * 应用进程是否在前台
     */
    fun isRunningForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as not in the foreground.
        return am.runningAppProcesses?.any {
            it.pid == Process.myPid() &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }
}
