/*
 * Robolectric tests of signing in through the login web page, from the landing screen to the main
 * screen. loginWith puts cookies into the WebView's cookie store and then reports a navigation to
 * the site's home page, which makes the login screen act on those cookies. An accepted session
 * stores the account and returns RESULT_OK. A refused or incomplete cookie set leaves the screen
 * open and stores nothing.
 */
package com.kp.socialvideodownloader

import android.app.Activity
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import com.kp.socialvideodownloader.ui.activity.LandingActivity
import com.kp.socialvideodownloader.ui.activity.LoginWebViewActivity
import com.kp.socialvideodownloader.ui.activity.MainActivity
import com.kp.socialvideodownloader.utils.AccountsUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() = freshApp()

    /** The login page's navigation, once the WebView holds these cookies of instagram.com. */
    private fun loginWith(cookies: String): LoginWebViewActivity {
        val login = Robolectric.buildActivity(LoginWebViewActivity::class.java).setup().get()
        // The cookie string is split on "; " so that each name=value pair is set separately.
        cookies.split("; ").forEach { CookieManager.getInstance().setCookie("https://www.instagram.com", it) }
        val webView = login.findViewById<WebView>(R.id.webview)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://www.instagram.com/")
        return login
    }

    @Test
    fun loginFromLandingStoresTheAccountAndOpensMain() {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.findViewById<android.view.View>(R.id.cardInstaLogin).performClick()
        val request = shadowOf(landing).nextStartedActivityForResult
        assertEquals(LoginWebViewActivity::class.java.name, request.intent.component!!.className)

        val login = loginWith(webLogin("kp.viewer"))
        // The login finishes later than the navigation call, so the test waits for the screen to
        // close.
        waitFor("the login to finish") { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val account = AccountsUtil.activeAccount!!
        assertEquals("kp.viewer", account.username)
        assertEquals("1001", account.ds_user_id)
        // The picture address comes from the account's info answer.
        assertEquals(standIn.baseUrl + "/media/kp.jpg", account.image_url)

        // Feeding RESULT_OK back to the landing screen and then passing a second of looper time
        // makes it open the main screen.
        shadowOf(landing).receiveResult(request.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(MainActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("kp.viewer", main.findViewById<android.widget.TextView>(R.id.textViewUsername).text.toString())
    }

    @Test
    fun aRefusedSessionOrTooFewCookiesStoreNothing() {
        val forged = webLogin("kp.viewer").replace(Regex("sessionid=[^;]+"), "sessionid=1001%3Aforged")
        val refused = loginWith(forged)
        // The half-second sleep lets pending work finish, and idle then runs the callbacks it
        // posted. Only after both does "not finishing" show that the login was refused.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(refused.isFinishing)

        // Dropping the mid and rur cookies leaves too few cookies for a login.
        val few = loginWith(webLogin("kp.viewer").split("; ").filter { !it.startsWith("mid=") && !it.startsWith("rur=") }.joinToString("; "))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(few.isFinishing)
        assertTrue(AccountsUtil.accounts.isEmpty())
    }

    @Test
    fun loginWithoutNetworkToasts() {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        // Having no active network is the case NetworkUtil.isNetworkAvailable reports as offline.
        shadowOf(landing.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        landing.findViewById<android.view.View>(R.id.cardInstaLogin).performClick()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
    }
}
