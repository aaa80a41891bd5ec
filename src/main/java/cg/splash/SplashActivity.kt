/*
 * Puts a splash layout on top of a full-size player view inside a FrameLayout, then removes the
 * splash later. showSplashLayout adds the player at index 0 and the splash at index 1, and keeps
 * the activity, container and splash view in fields. hideSplash reads those fields, so it must
 * only run after showSplashLayout on the same shared instance. Only the splash is removed, which
 * leaves the player showing.
 */
package cg.splash

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

class SplashActivity {
    private var mSplashLayout: View? = null
    private var mActivity: AppCompatActivity? = null
    private var mLayoutContainer: FrameLayout? = null

    fun showSplashLayout(activity: AppCompatActivity, layoutContainer: FrameLayout, unityPlayer: View) {
        mActivity = activity
        mLayoutContainer = layoutContainer
        // The view is inflated without a parent, so the MATCH_PARENT params given to addView below
        // decide its size.
        mSplashLayout = LayoutInflater.from(activity).inflate(R.layout.activity_splash, null)
        layoutContainer.addView(unityPlayer, INDEX_UNITY, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        layoutContainer.addView(mSplashLayout, INDEX_SPLASH, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * The removal is posted to the UI thread, so callers on other threads can use this. It throws
     * if showSplashLayout has not run yet, because every field it uses is still null.
     */
    fun hideSplash() {
        mActivity!!.runOnUiThread {
            mLayoutContainer!!.removeView(mSplashLayout!!)
        }
    }

    companion object {

        // Creates a thread safe instance on the first access.
        val instance: SplashActivity by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED) { SplashActivity() }

        /**
         * FrameLayout draws later children above earlier ones, so index 1 keeps the splash above
         * the player at index 0.
         */
        private val INDEX_UNITY = 0
        private val INDEX_SPLASH = 1
    }
}
