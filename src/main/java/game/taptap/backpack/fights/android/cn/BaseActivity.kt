/*
 * Hosts the Unity player and holds back game start-up until the user consents. onCreate reads the
 * manifest metadata for the debug flag and the server base, then runs the overridable hooks
 * initView, initialize and setListener in that order. A stored "isUser" value under "config"
 * decides between starting the SDK path at once and first showing a consent dialog. Confirming
 * that dialog saves the value, so later launches skip it. Screen on, off and unlock callbacks are
 * registered at the end of onCreate and removed in onDestroy, and onResume sends the task back
 * whenever the app is not in the foreground.
 */
package game.taptap.backpack.fights.android.cn

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import cg.splash.SplashActivity

import syvitor.common.CommonManager
import syvitor.dialog.MyDialog
import syvitor.dialog.MyWebView
import syvitor.utils.ConstantUtils
import syvitor.utils.LogUtils
import syvitor.utils.ScreenUtils

open class BaseActivity : UnityPlayerActivity() {

    private var layoutContainer: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Whatever layout getLayoutId returns must contain main_layout_container, because initView
        // looks it up and initSDK asserts it non-null.
        setContentView(getLayoutId())
        val appInfo = packageManager.getApplicationInfo(
            this.packageName,
            PackageManager.GET_META_DATA
        )
        // Bundle.getBoolean gives false when IS_DEBUG is absent, so logging stays off unless the
        // manifest enables it.
        LogUtils.isDebug = (appInfo.metaData.getBoolean("IS_DEBUG"))
        // 初始化服务器地址
        ConstantUtils.initServerInfo(appInfo)

        // initialize must run before the readData call below, because it is what assigns
        // CommonManager.instance.
        initView()
        initialize()
        setListener()

        val isUser = CommonManager.instance!!.readData("isUser", "config")
        // Only a stored value reading "true", in any letter case, counts as consent; an empty
        // value (nothing saved yet) or any other text gives false and leads to the dialog.
        val isUserState = if (isUser!!.isNotEmpty()) {
            isUser.toBoolean()
        } else {
            false
        }
        if (isUserState) {
            initSDK()
        } else {
            showUserInfo()
        }
        setScreen()
    }

    open fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    open fun initView() {
        layoutContainer = findViewById(R.id.main_layout_container)
    }

    open fun initialize() {
        CommonManager.instance = CommonManager(this)
    }

    open fun initSDK() {
        // Gives the container and the Unity player to the splash screen; both are asserted
        // non-null here.
        SplashActivity.instance.showSplashLayout(this, layoutContainer!!, mUnityPlayer!!)
    }

    private fun showUserInfo() {
        val builder = MyDialog.Builder(this, R.layout.userinfo_dialog)
        val dialog = builder.build()
        builder.initView(
            R.id.userInfo_dialog_tv_title,
            R.id.userInfo_dialog_tv_message,
            R.id.userInfo_cb_msg,
            R.id.userInfo_cb,
            R.id.userInfo_dialog_btn_cancel,
            R.id.userInfo_dialog_btn_agree
        )
            .setCancelable(false)
            .setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    CommonManager.instance!!.openWebsite(
                        "https://www.studio.example/agreement_cn.html",
                        MyWebView::class.java
                    )
                }
            }, 59, 65, Color.parseColor("#FFAF24"), 0)
            .setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    CommonManager.instance!!.openWebsite(
                        "https://www.studio.example/privacy_cn.html",
                        MyWebView::class.java
                    )
                }
            }, 66, 72, Color.parseColor("#FFAF24"), 0)
            .setSpan(object : ClickableSpan() {
                // Unlike the first two spans, this span and the next one clear the TextView's tap
                // highlight before opening the page.
                override fun onClick(widget: View) {
                    (widget as TextView).highlightColor = getColor(R.color.transparent)
                    CommonManager.instance!!.openWebsite(
                        "https://www.studio.example/agreement_cn.html",
                        MyWebView::class.java
                    )
                }
            }, 9, 15, Color.parseColor("#FFAF24"), 1)
            .setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    (widget as TextView).highlightColor = getColor(R.color.transparent)
                    CommonManager.instance!!.openWebsite(
                        "https://www.studio.example/privacy_cn.html",
                        MyWebView::class.java
                    )
                }
            }, 16, 22, Color.parseColor("#FFAF24"), 1)
            .setOnCancelListener {
                // Cancelling only shows a hint and saves nothing, so the next launch asks again.
                Toast.makeText(this, "同意后方可进入游戏", Toast.LENGTH_SHORT).show()
            }
            .setOnConfirmListener { _, cb, _, _ ->
                if (!cb!!.isChecked) { // 检查用户是否已勾选协议
                    Toast.makeText(this@BaseActivity, "请勾选协议", Toast.LENGTH_SHORT).show()
                } else {
                    // Saving before initSDK makes the next onCreate read "true" and go straight to
                    // initSDK; with the box unchecked nothing is saved and only the hint appears.
                    CommonManager.instance!!.saveData("isUser", "true", "config")
                    dialog.dismiss()
                    initSDK()
                }
            }
            .build();
        dialog.show()
    }

    open fun setListener() {

    }

    /**
     * @Desc: 注册亮屏、息屏和解锁的回调
     */
    private fun setScreen() {
        // Screen off sends the whole task to the back, and unlocking starts MainActivity from this
        // activity with a plain intent.
        ScreenUtils.instance.register(this,
            onScreenOn = {
                LogUtils.d("setScreen ===> 亮屏")
            },
            onScreenOff = {
                LogUtils.d("setScreen ===> 息屏")
                moveTaskToBack(true)
            },
            onUserPresent = {
                LogUtils.d("setScreen ===> 解锁")
                val i = Intent(this@BaseActivity, MainActivity::class.java)
                startActivity(i)
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration that setScreen made during onCreate.
        ScreenUtils.instance.unregisterReceiver(this)
    }

    override fun onResume() {
        super.onResume()
        // With false, the task is moved back only when this activity is the root of its task.
        if (!ScreenUtils.instance.isRunningForeground(this)) moveTaskToBack(false)
    }
}
