/*
 * Shows, in a WebView, the page whose address comes in the launching intent's url extra, together
 * with a toolbar, a title view and a progress bar. initWebView applies the settings and attaches
 * two clients. InnerWebViewClient keeps navigation inside the view, rejects SSL errors and toggles
 * the close button. ProgressChromeClient drives the progress bar and the title. Back and the
 * toolbar home button step back through page history and finish only when none is left, whereas
 * tv_finish closes the screen at once.
 */
package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.util.isNetworkAvailable
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.View.OnClickListener
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.util.animateProgress

class WebViewActivity : BaseActivity(), OnClickListener {

    private fun goBackOrFinish() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            finish()
        }
    }

    /**
     * 初始化WebView。
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        findViewById<View>(R.id.tv_finish).setOnClickListener(this)
        val settings = findViewById<WebView>(R.id.webView).getSettings()
        // JavaScript, script-opened windows, DOM storage and database storage are all enabled for
        // the loaded pages.
        settings.setJavaScriptEnabled(true)
        // Built-in zoom controls are turned on, but setSupportZoom(false) below disables zooming.
        settings.setBuiltInZoomControls(true)
        settings.setAllowFileAccess(true)

        settings.setSupportZoom(false)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        // When online, the cache follows normal HTTP rules; when offline, LOAD_CACHE_ELSE_NETWORK
        // serves cached copies even if they have expired.
        if (isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        }
        settings.setDomStorageEnabled(true)
        settings.setDatabaseEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode lets some insecure content load on secure
            // pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
        findViewById<WebView>(R.id.webView).setWebViewClient(InnerWebViewClient())
        findViewById<WebView>(R.id.webView).setWebChromeClient(ProgressChromeClient())
    }

    private inner class InnerWebViewClient : WebViewClient() {

        /**
         * Returning false lets the WebView load each link itself rather than handing it to another
         * app; both overloads do this, so older and newer API levels behave alike.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            return false
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return false
        }

        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
            // Cancelling makes the WebView refuse any page with a certificate error.
            sslErrorHandler?.cancel()
        }

        override fun onPageFinished(webView: WebView, s: String?) {
            super.onPageFinished(webView, s)
            val tv_finish = findViewById<View>(R.id.tv_finish) as TextView
            // The close button appears only when there is history to go back through, since
            // otherwise back alone already finishes.
            if (webView.canGoBack()) {
                tv_finish.visibility = View.VISIBLE
            } else {
                tv_finish.visibility = View.GONE
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_finish -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.title = ""

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        // Settings and clients are attached before loadUrl so that the first load already uses
        // them.
        initWebView()

        val intent = intent
        val bundle = intent.extras
        // The extras must hold a String under url; if the extras are missing, this line throws.
        val url = bundle!!.get("url") as String
        findViewById<WebView>(R.id.webView).loadUrl(url)

    }

    override fun onBackPressed() {
        goBackOrFinish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> goBackOrFinish()
        }

        return super.onOptionsItemSelected(item)
    }

    inner class ProgressChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // At 10, a hidden bar is reset to 0, shown and animated toward 80. At 85, it animates
            // to 100, and a ProgressBarHideTask runs 300 ms later. At 100, it is hidden at once.
            if (newProgress >= 100) {
                findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
            } else if (newProgress < 80) {
                if (!findViewById<ProgressBar>(R.id.progressBar).isShown) {
                    findViewById<ProgressBar>(R.id.progressBar).setProgress(0)
                    findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
                }
                findViewById<ProgressBar>(R.id.progressBar).animateProgress(80, 600)
            } else {
                findViewById<ProgressBar>(R.id.progressBar).animateProgress(100)
                Handler().postDelayed(ProgressBarHideTask(this@WebViewActivity), 300)
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            val result = title
            val titleTV = findViewById<View>(R.id.tv_title) as TextView
            titleTV.text = result
        }
    }
}
