/*
 * Shows the Instagram login page in a WebView and checks cookies on each navigation until a
 * logged-in session appears. It then fetches that user's profile and saves it as an account.
 * bindData sets up the WebView, loads the login page, clears cookies and installs a client that
 * sends every navigated URL to cookie. cookie copies a complete session into instaUserModel and
 * calls parsingUserData. parsingUserData sends an authenticated GET, merges the reply with the
 * session fields, adds the account and finishes with RESULT_OK.
 */
package com.kp.socialvideodownloader.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.model.InstaUserModel
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.Cookies
import com.kp.socialvideodownloader.utils.MySingleton
import com.kp.socialvideodownloader.utils.SavedPreferences
import kotlinx.android.synthetic.main.activity_login_web_view.*

class LoginWebViewActivity : AppCompatActivity() {
    private var savedPreferences: SavedPreferences = SavedPreferences()
    // Holds the session fields found by cookie; parsingUserData reads it when building headers and
    // merging the response, so cookie must fill it before the request runs.
    var instaUserModel: InstaUserModel = InstaUserModel()

    private val BASE_URL = "https://www.instagram.com/accounts/login/"
    // When true, bindData sets an app-style user agent and onLoadResource injects a script that
    // clicks the Facebook login icon.
    private var isFb = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_web_view)

        // A swipe refresh reruns bindData, which reloads the login page and clears cookies again,
        // so login starts over.
        bindData()
        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                bindData()
            }
        })
    }

    private fun bindData() {
        webview.settings.loadsImagesAutomatically = true
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        webview.settings.builtInZoomControls = true
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.userAgentString = if (isFb) "Instagram 9.3.0 Android (22/5.1; 480dpi; 1080x1776; LG; Google Nexus 5 - 5.1.0 - API 22 - 1080x1920; armani; qcom; en_US)" else "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
        webview.loadUrl(BASE_URL)
        // Clears all cookies so that a session left over from an earlier login is not picked up by
        // cookie.
        CookieManager.getInstance().removeAllCookies(BindDataCookieCallback)
        webview.webViewClient = object : WebViewClient() {
            // Each navigation is loaded in this same WebView and its cookies are checked;
            // returning true tells the WebView the app has handled the URL.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.d("WEB URL ===", "" + url)
                webview.loadUrl(url)
                cookie(url)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
                // Stops the pull-to-refresh spinner as soon as a new page starts loading.
                if (swipeRefresh.isRefreshing) {
                    swipeRefresh.isRefreshing = false
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
            }

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                val isUrlValid = isValid(url)
                if (isUrlValid && (url == "https://www.instagram.com/" ||
                        url.contains("one_tap_web_login/") || url.contains("only_stories"))
                ) {
                    progressBar.visibility = View.VISIBLE
                    webview.visibility = View.VISIBLE
                }
                // In Facebook mode, each load of the client-event logging URL injects a script
                // that takes the inverted Facebook sprite if present, otherwise the Facebook logo
                // glyph, and dispatches a click on it.
                if (isFb && url.startsWith("https://graph.instagram.com/logging_client_events")) {
                    webview.loadUrl("javascript:(function(){var l,x=document.getElementsByClassName('coreSpriteFacebookIconInverted');if(x.length>0){l=x[0]}else{l=document.getElementsByClassName('glyphsSpriteFB_Logo')[0]}e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()")
                }
            }
        }
    }

    private fun cookie(str: String) {
        // Passes the page HTML and the share-description meta content to window.java_obj.
        webview.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);")
        webview.loadUrl("javascript:window.java_obj.showDescription(document.querySelector('meta[name=\"share-description\"]').getAttribute('content'));")
        progressBar.visibility = View.GONE
        // Flushes cookies to persistent storage before reading the cookie header for str.
        CookieManager.getInstance().flush()
        val cook = CookieManager.getInstance().getCookie(str)
        if (cook != null) {
            // Number of cookie parts that belong to a logged-in session
            var count = 0
            // Parts keep their leading space after the split, so contains is used instead of an
            // exact match; "mid=a; csrftoken=b; sessionid=c; ds_user_id=d; rur=e" gives a count of
            // 5.
            val mySplit =
                cook.split(";".toRegex(), limit = 0).toTypedArray()
            for (Splitted in mySplit) {
                if (Splitted.contains("mcd=") ||
                    Splitted.contains("mid=") ||
                    Splitted.contains("csrftoken=") ||
                    Splitted.contains("ds_user_id=") ||
                    Splitted.contains("sessionid=") ||
                    Splitted.contains("rur=") ||
                    Splitted.contains("urlgen=")
                ) {
                    count++
                }
            }
            if (cook.contains("sessionid")) {
                // Returns early if the header contains "sessionid%3D%3" or if fewer than five of
                // the seven names are present; a header with only mid, csrftoken, sessionid and
                // ds_user_id returns here and waits for a later navigation.
                if (cook.contains("sessionid%3D%3") || count < 5) {
                    return
                }
                // Stores the header in Cookies; the getters below read the parsed values back from
                // its shared instance.
                Cookies.setCook(cook)
                instaUserModel = InstaUserModel()
                instaUserModel.setCookie(cook)
                instaUserModel.setCsrftoken(Cookies.getInstance().getCsrftoken())
                instaUserModel.setSessionid(Cookies.getInstance().getSessionid())
                instaUserModel.setUrlgen(Cookies.getInstance().getUrlgen())
                instaUserModel.setDs_user_id(Cookies.getInstance().getDs_user_id())
                instaUserModel.setMcd(Cookies.getInstance().getMcd())
                instaUserModel.setMid(Cookies.getInstance().getMid())
                instaUserModel.setIs_login(true)

                val url = String.format("https://i.instagram.com/api/v1/users/%s/info", instaUserModel.getDs_user_id())
                Log.d("Session Id ===", instaUserModel.getDs_user_id() + "")
                parsingUserData(url)
            }
        }
    }


    private fun parsingUserData(url: String) {
        val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.GET, url,
            null,
            Response.Listener { responseJson ->
                val instaModel =
                    savedPreferences.parsingInstaUserModel(responseJson)
                // Copies the session fields from instaUserModel onto the model parsed from the
                // response, so the saved account holds both the profile and the session.
                instaModel.setCsrftoken(instaUserModel.getCsrftoken())
                instaModel.setSessionid(instaUserModel.getSessionid())
                instaModel.setUrlgen(instaUserModel.getUrlgen())
                instaModel.setDs_user_id(instaUserModel.getDs_user_id())
                instaModel.setMcd(instaUserModel.getMcd())
                instaModel.setMid(instaUserModel.getMid())

                AccountsUtil.addAccount(instaModel)
                // The activity reports success and closes only after the account is added; on
                // failure ParsingUserDataErrorListener only logs and the activity stays open.
                setResult(RESULT_OK);
                finish()
            }, ParsingUserDataErrorListener) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers =
                    HashMap<String, String>()
                headers["User-Agent"] =
                    "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+"
                // Sends only two cookies, for example "ds_user_id=123;sessionid=abc".
                val cook = "ds_user_id=" + instaUserModel.getDs_user_id() +
                        ";sessionid=" + instaUserModel.getSessionid()
                headers["Cookie"] = cook
                return headers
            }
        }
        MySingleton.getInstance(this).addToRequestQueue(jsonRequest)
    }


    companion object {
        fun isValid(str: String?): Boolean {
            // True only for a non-null string that still has characters after trimming those at or
            // below space; "  " gives false.
            return str != null && str.trim { it <= ' ' }.isNotEmpty()
        }
    }

}
