/*
 * Exercises MainStoryFragment, the stories page of MainActivity, against the server's data for
 * several accounts. trayOf stores an account, starts MainActivity and waits until the tray list
 * gets an adapter or the no-stories layout shows, since the tray loads off the main thread. Other
 * tests open a user's stories, download one through StoryViewActivity's sheet and check the saved
 * files and saved users. They also cover a refused session, a missing network and a screen left
 * before its answer arrives.
 */
package com.kp.socialvideodownloader

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kp.socialvideodownloader.model.InstaUserModel
import com.kp.socialvideodownloader.model.StoryModel
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.ui.activity.MainActivity
import com.kp.socialvideodownloader.ui.activity.StoryViewActivity
import com.kp.socialvideodownloader.ui.fragment.MainStoryFragment
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.Constants
import com.kp.socialvideodownloader.utils.isAdAvailable
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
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
class StoriesTest {
    @Before
    fun setUp() = freshApp()

    private fun storyPage(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<MainStoryFragment>().single()

    private fun trayOf(username: String, pk: String): Pair<MainStoryFragment, RecyclerView> {
        storeAccount(username, pk)
        val page = storyPage(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val list = page.requireView().findViewById<RecyclerView>(R.id.recViewStories)
        // The wait ends on whichever outcome comes first, an adapter on the list or the no-stories
        // layout shown.
        waitFor("the tray of $username") { list.adapter != null || page.requireView().findViewById<View>(R.id.layoutNoStories).isShown }
        return page to list
    }

    /** The names of the rows, "ad" for an ad row. */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        // A row is counted as an ad only because it has no textViewUser view.
        row(list, it).findViewById<TextView>(R.id.textViewUser)?.text?.toString() ?: "ad"
    }

    @Test
    fun theTrayListsTheFollowedUsersWithOneAdBeforeTheLast() {
        val (page, list) = trayOf("kp.viewer", "1001")
        // Two users give three rows, with the ad at position 1, ahead of the last user.
        assertEquals(listOf("alice.travels", "ad", "bob.cooks"), rows(list))
        // The progress bar must be hidden once the tray has loaded.
        assertFalse(page.requireView().findViewById<View>(R.id.progressBar).isShown)
        // Six or more users get their ad row at the sixth place.
        assertEquals(listOf(5, 11), (0..12).filter { isAdAvailable(it) })
    }

    @Test
    fun aOneEntryTrayShowsAnEmptyOneDoesNotCrashAndNoTrayOrNetworkShowItsLayout() {
        val (onePage, one) = trayOf("carol.art", "1004")
        // A one-user tray still gets an ad row, placed ahead of the user.
        assertEquals(listOf("ad", "alice.travels"), rows(one))
        assertFalse(onePage.requireView().findViewById<View>(R.id.progressBar).isShown)

        // An empty tray yields an adapter with zero items, which rows turns into an empty list
        // without laying out anything.
        assertEquals(emptyList<String>(), rows(trayOf("dave.second", "1005").second))

        val (noTray, _) = trayOf("erin.new", "1006")
        // The third account must end on the no-stories layout, not on an empty list.
        assertTrue(noTray.requireView().findViewById<View>(R.id.layoutNoStories).isShown)

        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // The first activity is only created, to reach the ConnectivityManager's shadow. The check
        // below needs the next MainActivity to see that manager with no active network.
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = storyPage(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        assertTrue(offline.requireView().findViewById<View>(R.id.layoutNoInternet).isShown)
    }

    @Test
    fun aRefusedTrayEndsOnNoStoriesAndAnAnswerAfterLeavingIsIgnored() {
        // An expired session is refused on every try.
        AccountsUtil.addAccount(InstaUserModel().apply { username = "kp.viewer"; ds_user_id = "1001"; sessionid = "expired" })
        val refused = storyPage(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // The server answers 403 to the session "expired", because no login ever created it, so
        // every request of this account is refused.
        waitFor("no stories") { refused.requireView().findViewById<View>(R.id.layoutNoStories).isShown }

        // A session from a real server login is stored for the same user before the second start.
        storeAccount("kp.viewer", "1001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The screen is left before the reload answers.
        storyPage(main.get()).updateStories()
        // The activity is destroyed right after updateStories starts. 500 ms of real sleep let the
        // background answer arrive, and idling then runs whatever it posted. The test passes if
        // nothing throws.
        main.pause().stop().destroy()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aUserWithoutStoriesGivesTheLoaderError() {
        val (page, _) = trayOf("kp.viewer", "1001")
        // The selection is handed straight to onStorySelect with only id and userName set, not
        // through a row click.
        page.onStorySelect(UserModel().apply { id = "1004"; userName = "carol.art" })
        // The answer comes from another thread, so the test waits for the toast instead of
        // asserting at once.
        waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == "carol.art has no stories" }
    }

    @Test
    fun aPickedStoryIsDownloadedWithTheUsersPicture() {
        val (page, list) = trayOf("kp.viewer", "1001")
        row(list, 0).performClick()
        waitFor("the stories to open") { shadowOf(page.requireActivity()).peekNextStartedActivity() != null }
        val intent = shadowOf(page.requireActivity()).nextStartedActivity
        // Row 0 opens its user's stories; the started intent must carry two parcelable stories
        // under story_list.
        assertEquals(2, intent.getParcelableArrayListExtra<StoryModel>("story_list")!!.size)

        // A rotation re-creates the sheet with the same stories.
        val stories = Robolectric.buildActivity(StoryViewActivity::class.java, intent).setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is looked up by its fragment tag, and !! fails the test if the recreation lost
        // it.
        val sheet = stories.supportFragmentManager.findFragmentByTag("stories")!!.requireView()
        row(sheet.findViewById(R.id.recyclerViewMedia), 1).performClick()
        val button = sheet.findViewById<TextView>(R.id.btnDownload)
        // Picking the item at position 1 selects one story, so the button counts 1.
        assertEquals("Download(1)", button.text.toString())
        button.performClick()
        // 500 ms of looper time let delayed work after the click run before the file waits begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val picture = File(Constants.DIRECTORY_PATH_USER, "alice.travels.jpg")
        waitFor("the downloads") {
            // Two downloads are awaited: the picked video in DIRECTORY_PATH and the user's picture
            // in DIRECTORY_PATH_USER. The picture is complete only when its length matches the
            // server's file.
            File(Constants.DIRECTORY_PATH).listFiles()?.size == 1 && picture.length() == File("stubs/server/media/alice.jpg").length()
        }
        val saved = File(Constants.DIRECTORY_PATH).listFiles()!!.single()
        assertTrue(saved.name, saved.name.matches(Regex("alice\\.travels_\\d+\\.mp4")))
        // The video file can exist before its last byte is written, so its full length is awaited
        // before the bytes are compared.
        waitFor("the whole video") { saved.length() == File("stubs/server/media/story2.mp4").length() }
        assertArrayEquals(File("stubs/server/media/story2.mp4").readBytes(), saved.readBytes())
        // The download also records alice.travels, and only her, as a saved user.
        assertEquals(listOf("alice.travels"), AccountsUtil.getUsers().map { it.userName })
        assertTrue(stories.isFinishing)
    }
}
