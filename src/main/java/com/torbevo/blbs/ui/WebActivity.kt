/*
 * Shows, inside one WebView, the page whose address comes in the launching intent's "URL" extra,
 * under the title from its "TITLE" extra. Links open in the same view, pull-to-refresh reloads the
 * first address, and the back key steps through page history before closing the screen.
 */
package com.torbevo.blbs.ui

import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.torbevo.blbs.R
import com.torbevo.blbs.base.BaseBackActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class WebActivity : BaseBackActivity(), OnRefreshListener {
    /**
     * Read once, on first use in init or onRefresh, so a refresh always reloads this address
     * rather than the page the user has navigated to.
     */
    private val mUrl: String by lazy { intent.getStringExtra("URL") }
    override fun initTitle(): String {
        return intent.getStringExtra("TITLE")
    }

    override fun initView() {
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // A link followed inside the page opens in this view.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view!!.loadUrl(request!!.url.toString())
                return true
            }
        }
    }

    override fun init() {
        findViewById<WebView>(R.id.webView).loadUrl(mUrl)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The indicator is dismissed after 1500 ms whether or not the page has finished loading.
        refreshLayout.finishRefresh(1500)
        findViewById<WebView>(R.id.webView).loadUrl(mUrl)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cache, history and form data are wiped before the view itself is destroyed.
        findViewById<WebView>(R.id.webView).clearCache(true)
        findViewById<WebView>(R.id.webView).clearHistory()
        findViewById<WebView>(R.id.webView).clearFormData()
        findViewById<WebView>(R.id.webView).destroy()
    }

    override fun initLayout(): Int? = R.layout.web_activity
}
