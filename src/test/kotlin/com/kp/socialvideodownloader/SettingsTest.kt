/*
 * Drives the settings, main and web download screens under Robolectric, each test starting from
 * freshApp's wiped state with the InstagramStandIn server up. The language test picks a row in
 * ChangeLanguageFragment through chooseLanguage. It then runs the application's onCreate again, to
 * show that the choice is read back into the default Locale and the resource configuration. The
 * download test calls the WebView's DownloadListener with a URL on the server and uses waitFor for
 * a file written off the main thread. The update test must set InAppUpdateManager.downloadedUpdate
 * before building MainActivity, because the value is read when the activity checks for an update.
 */
package com.kp.socialvideodownloader

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kp.socialvideodownloader.ui.activity.MainActivity
import com.kp.socialvideodownloader.ui.activity.SettingsActivity
import com.kp.socialvideodownloader.ui.activity.WebDownloadActivity
import com.kp.socialvideodownloader.ui.fragment.ChangeLanguageFragment
import com.kp.socialvideodownloader.utils.Constants
import eu.dkaratzas.android.inapp.update.InAppUpdateManager
import java.io.File
import java.security.Permission
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() = freshApp()

    /** The language sheet's row, clicked with the process exit turned into an exception. */
    private fun chooseLanguage(settings: SettingsActivity, name: String) {
        settings.findViewById<View>(R.id.layoutLanguage).performClick()
        // The click opens the sheet through a fragment transaction, so the main looper is idled
        // before the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test unless the click added exactly one ChangeLanguageFragment.
        val list = settings.supportFragmentManager.fragments.filterIsInstance<ChangeLanguageFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.listLanguages)
        // Every adapter position is laid out through row, since a RecyclerView binds only rows
        // that fit on screen. The cast assumes each row view is itself a TextView, and the row
        // whose text equals the name must be unique.
        val rowView = (0 until list.adapter!!.itemCount).map { row(list, it) }.single { (it as TextView).text == name }
        // The row's click may call System.exit, which would end the test JVM; checkExit throws
        // instead. checkPermission is emptied so that no other check refuses the later
        // setSecurityManager(null).
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(permission: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            rowView.performClick()
        } catch (exit: SecurityException) {
            // An exit is accepted only with status 0; any other SecurityException message fails
            // the test.
            assertEquals("exit 0", exit.message)
        } finally {
            // Removed in finally so a failed click never leaves exits blocked for the tests that
            // follow.
            System.setSecurityManager(null)
        }
    }

    @Test
    fun aChosenLanguageIsPersistedAndAppliedByTheNextStart() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // With nothing chosen yet, the screen shows the folder from Constants and English.
        assertEquals(Constants.DIRECTORY_PATH, settings.findViewById<TextView>(R.id.textViewStorage).text.toString())
        assertEquals("v1.0.0", settings.findViewById<TextView>(R.id.textViewVersion).text.toString())
        assertEquals("English", settings.findViewById<TextView>(R.id.textViewLanguage).text.toString())

        chooseLanguage(settings, "Español")
        // Choosing finishes this screen and starts a new SettingsActivity, so the choice takes
        // effect on a fresh activity.
        assertTrue(settings.isFinishing)
        assertEquals(SettingsActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        // The default locale is reset to English first, so the next check can only pass if the
        // application's onCreate reads the saved choice and applies it again.
        Locale.setDefault(Locale.ENGLISH)
        RuntimeEnvironment.getApplication().onCreate()
        assertEquals("es", Locale.getDefault().language)
        assertEquals("es", RuntimeEnvironment.getApplication().resources.configuration.locales[0].language)
        val restarted = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        assertEquals("Español", restarted.get().findViewById<TextView>(R.id.textViewLanguage).text.toString())

        // A rotation closes an open sheet, since its callback can't be handed in again.
        restarted.get().findViewById<View>(R.id.layoutLanguage).performClick()
        // Idling commits the sheet's transaction, so it is really open when the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, restarted.recreate().get().supportFragmentManager.fragments.filterIsInstance<ChangeLanguageFragment>().size)
    }

    @Test
    fun aFileOfferedByADownloadPageIsSaved() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.download_reel).performClick()
        // Robolectric does not launch the started activity, so the test builds WebDownloadActivity
        // from that intent to keep its extras.
        val page = Robolectric.buildActivity(WebDownloadActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("Download Reel", page.findViewById<TextView>(R.id.textViewTitle).text.toString())
        val webView = shadowOf(page.findViewById<WebView>(R.id.webview))
        // The shadow records the URL given to loadUrl.
        assertEquals("https://saveinsta.app/en/instagram-reels-video-download", webView.lastLoadedUrl)

        // The activity's own registered listener is called as the WebView would call it for a file
        // link: URL on the server's media route, empty user agent, "attachment" as content
        // disposition, the mime type and a content length of 1057.
        webView.downloadListener.onDownloadStart(standIn.baseUrl + "/media/post2.mp4", "", "attachment", "video/mp4", 1057)
        val video = File("stubs/server/media/post2.mp4")
        // The save happens off the main thread, so the test waits until the folder's only file has
        // the source's full length; checking mere existence could catch a file still being
        // written.
        waitFor("the saved video") { File(Constants.DIRECTORY_PATH).listFiles()?.singleOrNull()?.length() == video.length() }
        val saved = File(Constants.DIRECTORY_PATH).listFiles()!!.single()
        // The name is passed as the assertion message, so a mismatch prints the actual name.
        assertTrue(saved.name, saved.name.matches(Regex("saveinsta\\.app_\\d+\\.mp4")))
        assertArrayEquals(video.readBytes(), saved.readBytes())
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the string;
     * null when none, which lets the update test prove the message is absent.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun aDownloadedUpdateOffersARestartThatCompletesIt() {
        val quiet = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A start with downloadedUpdate false, as freshApp leaves it, must show no update message.
        assertEquals(null, findText(quiet.window.decorView, "An update has just been downloaded."))

        // Set before the next MainActivity is built, since checkForAppUpdate reports the flag's
        // value at the time of the check.
        InAppUpdateManager.downloadedUpdate = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // isShown also needs every parent visible, so the message must be on screen and not merely
        // in the tree.
        assertTrue(findText(main.window.decorView, "An update has just been downloaded.")!!.isShown)
        findText(main.window.decorView, "RESTART")!!.performClick()
        // Pressing RESTART must reach completeUpdate, the only code shown that sets the flag back
        // to false.
        assertFalse(InAppUpdateManager.downloadedUpdate)
    }
}
