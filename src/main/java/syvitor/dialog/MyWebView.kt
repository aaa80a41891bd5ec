/*
 * Shows a single web page inside the app: onCreate reads the address from the "url" extra, as set
 * by CommonManager.openWebsite, and loads it into the layout's WebView.
 */
package syvitor.dialog

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import game.taptap.backpack.fights.android.cn.R

class MyWebView : AppCompatActivity(), View.OnClickListener {
    private var mUrl: String = ""
    private var mWebView: WebView? = null
    private var btnBack: Button? = null
    private var btnFront: Button? = null
    private var btnRefresh: Button? = null
    private var btnExit: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // The extra is required; starting this activity without it throws here.
        mUrl = intent.getStringExtra("url")!!
        initView()
        setListener()
        initWebView()
    }

    private fun initView() {
        mWebView = findViewById(R.id.m_webView)

    }

    private fun initWebView() {
        //用webView打开网址
        mWebView!!.loadUrl(mUrl)
        //拦截网页跳转事件，使在app内
        mWebView!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView load followed links itself, so navigation stays
                // inside this activity rather than going to a browser.
                return false
            }
        }

    }

    private fun setListener() {
    }

    override fun onClick(v: View?) {
    }
}
