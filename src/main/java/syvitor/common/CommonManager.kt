/*
 * Wraps one host activity for helper calls: key-value storage in private preference files, toasts,
 * opening a page in another activity, restarting the app, and store or review prompts through the
 * TapTap SDK. Most methods work through the activity passed to the constructor, so an instance is
 * only useful while that activity is alive. saveData and readData pair up by the same key and file
 * name.
 */
package syvitor.common

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cg.splash.SplashActivity
import syvitor.notice.NoticeController
import syvitor.utils.LogUtils
import com.taptap.sdk.review.TapTapReview
import com.taptap.sdk.update.TapTapUpdate
import com.taptap.sdk.update.TapTapUpdateCallback
import game.taptap.backpack.fights.android.cn.MainActivity
import kotlin.system.exitProcess

class CommonManager(private val mActivity: AppCompatActivity) {
    companion object {
        var instance: CommonManager? = null
    }


    /**
     * 隐藏开屏页
     */
    fun hideSplash() {
        SplashActivity.instance.hideSplash()
    }

    /**
     * 存数据
     */
    fun saveData(key: String, value: String, fileName: String) {
        val preferences: SharedPreferences =
            mActivity.getSharedPreferences(
                fileName,
                Context.MODE_PRIVATE
            )
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.putString(key, value)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a readData right after this already sees the new value.
        editor.apply()
    }

    /**
     * 取数据
     */
    fun readData(key: String, fileName: String): String? {
        val preferences: SharedPreferences =
            mActivity.getSharedPreferences(
                fileName,
                Context.MODE_PRIVATE
            )
        // A missing key gives an empty string, not null, so callers cannot tell a stored empty
        // value from an absent one.
        return preferences.getString(key, "")
    }

    fun openWebsite(url: String, mClass: Class<*>) {
        // The intent is built and started on the UI thread, so this can be called from another
        // thread; the target activity must read the page address from the "url" extra.
        mActivity.runOnUiThread {
            val intent = Intent(mActivity, mClass)
            intent.putExtra("url", url)
            mActivity.startActivity(intent)
        }
    }

    fun isLog(): Boolean {
        return LogUtils.isDebug
    }

    fun showToast(msg: String) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
    }

    fun jumpStore(url: String) {
        TapTapUpdate.updateGame(mActivity, object : TapTapUpdateCallback {
            override fun onCancel() {
                mActivity.finish()
            }
        })

    }

    fun restartApp() {
        val intent = Intent(mActivity, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task, and exitProcess then ends
        // the current process, so all in-memory state is dropped.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        mActivity.startActivity(intent)
        exitProcess(0)
    }

    fun review() {
        if (isAppInstalled("com.taptap")) {
            TapTapReview.openReview()
        } else {
            jumpStore("https://www.taptap.cn/app/720491")
        }
    }

    fun getNoticeContent() {
        NoticeController.instance.getNoticeContent(mActivity)
    }


    fun isAppInstalled(packageName: String): Boolean {
        val packageManager = mActivity.packageManager
        var installed = true
        try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            installed = false
            LogUtils.d("isAppInstalled ===> error:$e")
        }
        return installed
    }
}
