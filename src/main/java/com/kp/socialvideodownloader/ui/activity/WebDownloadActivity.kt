/*
 * Opens the given URL in a WebView with scripts and DOM storage on. Every download the page starts
 * goes to DownloadUtil as one item attributed to the site's host.
 */
package com.kp.socialvideodownloader.ui.activity

import android.net.Uri
import android.os.Bundle
import android.webkit.WebViewClient
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.model.PostModel
import com.kp.socialvideodownloader.model.SelectedContent
import com.kp.socialvideodownloader.utils.DownloadUtil
import com.kp.socialvideodownloader.utils.toast
import kotlinx.android.synthetic.main.activity_web_download.*

/**
 * Shows a download site ("title", "url"); a file the page offers is saved into the downloads
 * folder under the site's name.
 */
class WebDownloadActivity : BaseActivity() {
    override val contentViewResourceId = R.layout.activity_web_download

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")!!
        textViewTitle.text = intent.getStringExtra("title")
        btnBack.setOnClickListener { onBackPressed() }
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webview.webViewClient = WebViewClient()
        webview.setDownloadListener { fileUrl, _, _, mimeType, _ ->
            val site = PostModel().apply { username = Uri.parse(url).host }
            // A MIME type such as video/mp4 marks the item as a video; every other type does not.
            DownloadUtil.download(this, listOf(SelectedContent(fileUrl, mimeType.startsWith("video"))), site)
            toast(this, getString(R.string.start_downloading) + 1 + getString(R.string.str_items))
        }
        webview.loadUrl(url)
    }
}
