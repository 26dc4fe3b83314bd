/*
 * Stand-in for the maker's library page cn.kt.baselib.activity.WebViewActivity: shows the web page
 * at "url" under the title "title"; back walks the page's history first.
 */
package cn.kt.baselib.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewActivity : TitleActivity() {
    private val webView by lazy { WebView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "about:blank")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
