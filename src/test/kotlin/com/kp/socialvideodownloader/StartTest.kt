/*
 * Checks which screen LauncherActivity opens: both tests start from freshApp, and only the second
 * stores an account through the server's login before the start.
 */
package com.kp.socialvideodownloader

import android.os.Looper
import com.kp.socialvideodownloader.ui.activity.LandingActivity
import com.kp.socialvideodownloader.ui.activity.LauncherActivity
import com.kp.socialvideodownloader.ui.activity.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = freshApp()

    private fun nextScreenAfterStart(): String? {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // 500 ms of main-looper time run any start posted with a delay up to that long; the result
        // is null if nothing was started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return shadowOf(launcher).nextStartedActivity?.component?.className
    }

    @Test
    fun withoutAccountTheStartLeadsToLanding() {
        assertEquals(LandingActivity::class.java.name, nextScreenAfterStart())
    }

    @Test
    fun withAnAccountTheStartLeadsToMain() {
        storeAccount("kp.viewer", "1001")
        assertEquals(MainActivity::class.java.name, nextScreenAfterStart())
    }
}
