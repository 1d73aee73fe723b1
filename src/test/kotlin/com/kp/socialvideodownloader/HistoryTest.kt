/*
 * Robolectric tests of saved downloads: the history list, a user's profile grid, the preview's
 * share and delete actions, and the search of saved users. Files are written directly into
 * Constants.DIRECTORY_PATH and DIRECTORY_PATH_USER, named the way DownloadUtil names them and
 * given set modification times. This lets the screens' ordering be checked without any download.
 * Outgoing intents are read from each activity's nextStartedActivity.
 */
package com.kp.socialvideodownloader

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.kp.socialvideodownloader.model.HistoryFilesModel
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.ui.activity.MainActivity
import com.kp.socialvideodownloader.ui.activity.PreviewActivity
import com.kp.socialvideodownloader.ui.activity.ProfileActivity
import com.kp.socialvideodownloader.ui.activity.SearchActivity
import com.kp.socialvideodownloader.ui.fragment.HistoryFragment
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.Constants
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @Before
    fun setUp() = freshApp()

    /**
     * The content is the file's own name. The modification time is what the history sorts by.
     */
    private fun download(name: String, modified: Long) = File(Constants.DIRECTORY_PATH, name).apply {
        parentFile!!.mkdirs()
        writeText(name)
        setLastModified(modified)
    }

    /**
     * Rows without the given view yield the text null, because the safe call gives null and
     * toString turns it into that word. The tests take or drop rows so that these entries never
     * reach an assertion.
     */
    private fun names(list: RecyclerView, id: Int) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id)?.text.toString() }

    @Test
    fun historyListsUsersThenFilesNewestFirstAndOpensThem() {
        storeAccount("kp.viewer", "1001")
        fun history(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single().requireView()
        // With no files, the empty-state layout shows.
        assertTrue(history(Robolectric.buildActivity(MainActivity::class.java).setup().get()).findViewById<View>(R.id.layoutNoDownloads).isShown)

        // Times of 1, 3 and 2 million ms are written out of order, so sorting, not writing order,
        // decides the list.
        download("alice.travels_100.jpg", 1_000_000)
        download("bob.cooks_300.mp4", 3_000_000)
        download("alice.travels_200.mp4", 2_000_000)
        File(Constants.DIRECTORY_PATH_USER, "alice.travels.jpg").apply { parentFile!!.mkdirs(); writeText("picture") }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val list = history(controller.get()).findViewById<RecyclerView>(R.id.listHistory)
        // Row 0 is the user row built from the picture in DIRECTORY_PATH_USER. The file rows
        // follow newest first: 3, then 2, then 1 million ms.
        assertEquals(listOf("alice.travels", "bob.cooks_300.mp4", "alice.travels_200.mp4", "alice.travels_100.jpg"),
            names(list, R.id.textViewUser).take(1) + names(list, R.id.textViewFileName).drop(1))

        row(list, 0).performClick()
        val profile = shadowOf(list.context as MainActivity).nextStartedActivity
        assertEquals("alice.travels", profile.getStringExtra("username"))
        // Row 2 is the second file row, so the preview starts at index 1. Preview positions count
        // files only, not the user row.
        row(list, 2).performClick()
        val preview = shadowOf(list.context as MainActivity).nextStartedActivity
        assertEquals(1, preview.getIntExtra("preview_pos", -1))
        assertEquals("alice.travels_200.mp4", preview.getParcelableArrayListExtra<HistoryFilesModel>("preview_obj")!![1].filename)

        // One file deleted and another downloaded show on the next resume.
        File(Constants.DIRECTORY_PATH, "bob.cooks_300.mp4").delete()
        download("carol.art_400.jpg", 4_000_000)
        // The list reloads on resume, so the deleted file drops out and the new one at 4 million
        // ms goes first.
        controller.pause().resume()
        assertEquals(listOf("carol.art_400.jpg", "alice.travels_200.mp4", "alice.travels_100.jpg"), names(list, R.id.textViewFileName).drop(1))
    }

    @Test
    fun profileShowsTheUsersFilesInThreeColumnsWithABanner() {
        download("alice.travels_100.jpg", 1_000_000)
        download("bob.cooks_300.mp4", 3_000_000)
        download("alice.travels_200.mp4", 2_000_000)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, Intent()
            .putExtra("username", "alice.travels").putExtra("profile_url", "file:///none.jpg")).setup().get()
        val grid = profile.findViewById<RecyclerView>(R.id.listMedia)
        // The grid has three columns. Two of the three files belong to this user, so it holds two
        // cells.
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, grid.adapter!!.itemCount)
        // Exactly one banner view is placed in the ad container.
        assertEquals(1, profile.findViewById<FrameLayout>(R.id.layoutAdContainer).childCount)
        row(grid, 1).performClick()
        val preview = shadowOf(profile).nextStartedActivity
        val files = preview.getParcelableArrayListExtra<HistoryFilesModel>("preview_obj")!!
        // The preview receives only this user's files, and the tapped cell's index is passed on
        // unchanged.
        assertEquals(setOf("alice.travels"), files.map { it.username }.toSet())
        assertEquals(1, preview.getIntExtra("preview_pos", -1))
    }

    @Test
    fun previewSharesAndDeletesTheFileShownAfterASwipe() {
        val files = listOf(download("alice.travels_100.jpg", 1_000_000), download("alice.travels_200.mp4", 2_000_000))
        val models = files.mapTo(ArrayList()) { file ->
            HistoryFilesModel().apply { filePath = file.absolutePath; filename = file.name; isVideo = file.name.endsWith(".mp4") }
        }
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, Intent()
            .putParcelableArrayListExtra("preview_obj", models).putExtra("preview_pos", 0)).setup().get()
        // Paging to item 1 makes the actions below apply to the video, not to the page the screen
        // opened on.
        preview.findViewById<ViewPager>(R.id.vpPreview).currentItem = 1

        preview.onOptionsItemSelected(RoboMenuItem(R.id.menu_share_whatsapp))
        // The share goes through a chooser, so the real intent is the chooser's EXTRA_INTENT.
        val share = shadowOf(preview).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.whatsapp", share.`package`)
        // The MIME type follows the file's kind; the item on screen is a video.
        assertEquals("video/*", share.type)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("/alice.travels_200.mp4"))

        preview.onOptionsItemSelected(RoboMenuItem(R.id.menu_delete))
        // Only the file on screen is deleted, and the screen then closes.
        assertFalse(files[1].exists())
        assertTrue(files[0].exists())
        assertTrue(preview.isFinishing)
    }

    @Test
    fun searchNarrowsTheSavedUsersAndOpensTheOneTapped() {
        storeAccount("kp.viewer", "1001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single().requireView()
            .findViewById<View>(R.id.btnSearchUsers).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, opened.component!!.className)
        val empty = Robolectric.buildActivity(SearchActivity::class.java, opened).setup().get()
        // With no saved users, the empty-record layout shows.
        assertTrue(empty.findViewById<View>(R.id.layoutNoRecord).isShown)

        listOf("alice.travels", "bob.cooks", "carol.art").forEach { name ->
            AccountsUtil.addUser(UserModel().apply { userName = name; image = "file:///$name.jpg" })
        }
        // A new SearchActivity is built so that the users added above are read when it is created.
        val search = Robolectric.buildActivity(SearchActivity::class.java, opened).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.listUsers)
        search.findViewById<EditText>(R.id.editTextSearch).setText("ar")
        // The list updates only after the text changes, so the test waits. Of the three names,
        // only the third contains "ar", so one row remains.
        waitFor("the filter") { list.adapter!!.itemCount == 1 }
        assertEquals("carol.art", row(list, 0).findViewById<TextView>(R.id.textViewUser).text.toString())
        row(list, 0).performClick()
        // The tapped user's name reaches the next screen as the username extra.
        assertEquals("carol.art", shadowOf(search).nextStartedActivity.getStringExtra("username"))
    }
}
