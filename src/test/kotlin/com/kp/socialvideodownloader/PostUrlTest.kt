/*
 * Robolectric tests of looking up Instagram links from the main screen. A post, a profile and a
 * followed private post each open a bottom sheet holding a media page and a caption page, while
 * bad input opens nothing. Each test starts with one stored account and the story page of a newly
 * built MainActivity. Downloads go through DownloadUtil, and the saved files are compared byte for
 * byte with the files under stubs/server/media.
 */
package com.kp.socialvideodownloader

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.kp.socialvideodownloader.ui.activity.MainActivity
import com.kp.socialvideodownloader.ui.fragment.DownloadFragment
import com.kp.socialvideodownloader.ui.fragment.MainStoryFragment
import com.kp.socialvideodownloader.utils.Constants
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PostUrlTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var page: View

    @Before
    fun setUp() {
        freshApp()
        storeAccount("kp.viewer", "1001")
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        page = main.supportFragmentManager.fragments.filterIsInstance<MainStoryFragment>().single().requireView()
    }

    /**
     * sheet is a getter, so once main is replaced by a re-created activity, it reads the new
     * activity's sheet.
     */
    private val sheet get() = BottomSheetBehavior.from(main.findViewById<ConstraintLayout>(R.id.bottomPost))

    private fun search(url: String) {
        page.findViewById<EditText>(R.id.editTextUrl).setText(url)
        page.findViewById<View>(R.id.btnSearch).performClick()
    }

    /**
     * After a post loads, the sheet holds two pages, one of each type.
     */
    private fun pages() = main.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>()

    @Test
    fun aPastedPostOpensTheSheetWhichDownloadsAllItemsAndCopiesTheCaption() {
        val clipboard = main.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "https://www.instagram.com/p/CsunsetPier/?igshid=x1"))
        // Paste copies the clipboard link into the address field.
        page.findViewById<View>(R.id.textViewPaste).performClick()
        page.findViewById<View>(R.id.btnSearch).performClick()
        waitFor("the post sheet") { sheet.state == BottomSheetBehavior.STATE_EXPANDED && pages().size == 2 }
        assertEquals("alice.travels", main.findViewById<TextView>(R.id.textViewName).text.toString())

        val media = pages().single { it.type == DownloadFragment.MEDIA }.requireView()
        assertEquals(2, media.findViewById<RecyclerView>(R.id.listMedia).adapter!!.itemCount)
        media.findViewById<TextView>(R.id.btnAction).performClick()
        // Both files must exist before they can be matched and compared.
        waitFor("both items") { File(Constants.DIRECTORY_PATH).listFiles()?.size == 2 }
        for (name in listOf("post1.jpg", "post2.mp4")) {
            // Saved names have the form username_time.ext, so each file is matched to its source
            // only by its last four characters, such as .jpg.
            val saved = File(Constants.DIRECTORY_PATH).listFiles()!!.single { it.name.endsWith(name.takeLast(4)) }
            // A file appears as soon as writing starts on the download thread, so the test waits
            // for its full length before comparing bytes.
            waitFor(name) { saved.length() == File("stubs/server/media/$name").length() }
            assertArrayEquals(File("stubs/server/media/$name").readBytes(), saved.readBytes())
        }

        val caption = pages().single { it.type == DownloadFragment.CAPTION }.requireView()
        assertEquals("Sunset at the pier #travel", caption.findViewById<TextView>(R.id.textViewCaption).text.toString())
        caption.findViewById<View>(R.id.btnAction).performClick()
        // The caption page's button copies the caption text to the clipboard.
        assertEquals("Sunset at the pier #travel", clipboard.primaryClip!!.getItemAt(0).text)

        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back collapses an open sheet instead of closing the screen.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        assertFalse(main.isFinishing)

        // A rotation re-creates both pages with the post.
        main = controller.recreate().get()
        assertEquals(listOf("Sunset at the pier #travel", "Sunset at the pier #travel"), pages().map { it.post.caption })
    }

    @Test
    fun aProfileAndAFollowedPrivatePostOpenTheSheet() {
        search("https://www.instagram.com/bob.cooks/")
        waitFor("the profile picture") { sheet.state == BottomSheetBehavior.STATE_EXPANDED && pages().size == 2 }
        val post = pages().first().post
        // A profile link gives one item, the profile picture, as parsingUserProfilePic builds it.
        assertEquals(listOf(standIn.baseUrl + "/media/bob.jpg"), post.instaContent!!.map { it.url })

        main.onBackPressed()
        search("https://www.instagram.com/p/CbobSoup/?igshid=x3")
        // The private post opens because the account follows its owner.
        waitFor("the private post") { pages().any { it.post.caption == "Tomato soup" } }
    }

    @Test
    fun emptyInvalidMissingAndUnfollowedPrivateUrlsOpenNothing() {
        main.getSystemService(ClipboardManager::class.java).clearPrimaryClip()
        page.findViewById<View>(R.id.textViewPaste).performClick()
        assertEquals("There is nothing in clipboard", ShadowToast.getTextOfLatestToast())

        search("")
        // An empty field gets an error set on the field itself, not a toast.
        assertEquals("Enter url.", page.findViewById<EditText>(R.id.editTextUrl).error)
        search("https://www.example.com/p/CsunsetPier/?igshid=x4")
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast())
        search("https://www.instagram.com/p/Cmissing/?igshid=x5")
        // The 404 toast's text differs in letter case from the host check's toast, so this wait
        // cannot pass on the earlier toast.
        waitFor("the 404 toast") { ShadowToast.getTextOfLatestToast() == "Invalid Url" }

        search("https://www.instagram.com/p/CfrankDesk/?igshid=x6")
        // The sleep and idle give the request time to answer. Afterwards the sheet must still be
        // collapsed, no page may be added, and the last dialog must be closed.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        assertEquals(0, pages().size)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
