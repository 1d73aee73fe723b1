/*
 * Robolectric tests of the account sheet on the main screen: switching accounts, removing them,
 * the limit on adding, and the premium dialog. Each test starts from freshApp, stores accounts
 * with storeAccount and builds MainActivity through setup. The main looper is idled after every
 * click that shows a fragment, because fragment transactions run as posted work. Without idling,
 * the lookups by tag or type find nothing.
 */
package com.kp.socialvideodownloader

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kp.socialvideodownloader.ui.activity.LoginWebViewActivity
import com.kp.socialvideodownloader.ui.activity.MainActivity
import com.kp.socialvideodownloader.ui.fragment.AddAccountFragment
import com.kp.socialvideodownloader.ui.fragment.MainStoryFragment
import com.kp.socialvideodownloader.ui.fragment.PremiumDialogFragment
import com.kp.socialvideodownloader.utils.AccountsUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @Before
    fun setUp() = freshApp()

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun header(main: MainActivity) = main.findViewById<TextView>(R.id.textViewUsername).text.toString()

    /**
     * Clicking the header area adds the sheet under the tag add-account. The cast fails if the
     * sheet was not added.
     */
    private fun accountSheet(main: MainActivity): View {
        main.findViewById<View>(R.id.layoutAccount).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return (main.supportFragmentManager.findFragmentByTag("add-account") as AddAccountFragment).requireView()
    }

    /** The account sheet's row of this account. */
    private fun accountRow(main: MainActivity, username: String): View {
        val list = accountSheet(main).findViewById<RecyclerView>(R.id.listAccounts)
        // single fails unless exactly one row shows the name, so duplicated names break this
        // lookup.
        return (0 until list.adapter!!.itemCount).map { row(list, it) }
            .single { it.findViewById<TextView>(R.id.textViewAccount).text == username }
    }

    @Test
    fun choosingAnotherAccountMakesItActiveAndReloadsItsTray() {
        storeAccount("kp.viewer", "1001")
        storeAccount("alexandra.photography", "1008")
        val main = main()
        // The account stored last is active at start, and the header shows its long name
        // shortened.
        assertEquals("alexandra.photo.", header(main))
        val tray = main.supportFragmentManager.fragments.filterIsInstance<MainStoryFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recViewStories)
        // The two accounts' trays differ in size, so the item count shows which account's answer
        // has arrived.
        waitFor("alexandra's tray") { tray.adapter?.itemCount == 2 }

        accountRow(main, "kp.viewer").performClick()
        // One tap changes the stored active account and the header, and it reloads the same tray
        // view.
        assertEquals("kp.viewer", AccountsUtil.activeAccount!!.username)
        assertEquals("kp.viewer", header(main))
        waitFor("kp.viewer's tray") { tray.adapter?.itemCount == 3 }

        // A rotation closes an open sheet, since its listeners can't be handed in again.
        val turned = Robolectric.buildActivity(MainActivity::class.java).setup()
        accountSheet(turned.get())
        // The sheet is left open before recreate; afterwards, the tag finds nothing.
        assertNull(turned.recreate().get().supportFragmentManager.findFragmentByTag("add-account"))
    }

    @Test
    fun removingTheActiveAccountActivatesAnotherAndRemovingTheLastShowsTheLoginCard() {
        storeAccount("kp.viewer", "1001")
        storeAccount("carol.art", "1004")
        val main = main()
        // The account stored last is the active one, so this removes the active account.
        accountRow(main, "carol.art").findViewById<View>(R.id.btnRemove).performClick()
        assertEquals(listOf("kp.viewer"), AccountsUtil.accounts.map { it.username })
        assertEquals("kp.viewer", AccountsUtil.activeAccount!!.username)
        // Removing the active account finishes the screen and starts MainActivity again for the
        // remaining account.
        assertTrue(main.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val again = main()
        assertEquals("kp.viewer", header(again))
        accountRow(again, "kp.viewer").findViewById<View>(R.id.btnRemove).performClick()
        assertNull(AccountsUtil.activeAccount)
        // With no account left, a new main screen shows the login card.
        assertTrue(main().findViewById<View>(R.id.cardInstaLogin).isShown)
    }

    @Test
    fun addingBelowTheLimitLogsInAndAtTheLimitOffersPremium() {
        // Four accounts are below the limit, so adding opens the login page.
        listOf("kp.viewer" to "1001", "alice.travels" to "1002", "bob.cooks" to "1003", "carol.art" to "1004")
            .forEach { storeAccount(it.first, it.second) }
        val main = main()
        accountSheet(main).findViewById<View>(R.id.layoutAdd).performClick()
        assertEquals(LoginWebViewActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A fifth account reaches the limit, so the premium dialog appears and no activity starts.
        storeAccount("dave.second", "1005")
        val full = main()
        accountSheet(full).findViewById<View>(R.id.layoutAdd).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(full.supportFragmentManager.fragments.filterIsInstance<PremiumDialogFragment>().singleOrNull())
        assertNull(shadowOf(full).nextStartedActivity)
    }

    @Test
    fun thePremiumButtonOffersAVideoThatIsNeverAvailableAndAPurchase() {
        storeAccount("kp.viewer", "1001")
        val main = main()
        main.findViewById<View>(R.id.btnPremium).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.supportFragmentManager.fragments.filterIsInstance<PremiumDialogFragment>().single()
            .requireView().findViewById<View>(R.id.btnWatchVideo).performClick()
        // The toast is read only after a second of looper time has passed.
        // PremiumUtil.isVideoAvailable always answers false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("No video is available right now", ShadowToast.getTextOfLatestToast())

        // The second lookup uses single, which also requires that the first dialog is gone.
        main.findViewById<View>(R.id.btnPremium).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.supportFragmentManager.fragments.filterIsInstance<PremiumDialogFragment>().single()
            .requireView().findViewById<View>(R.id.btnBuy).performClick()
        assertEquals("Buy Premium Plan", ShadowToast.getTextOfLatestToast())
    }
}
