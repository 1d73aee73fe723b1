// The app's host for a start by hand (see README): no phone here, so Robolectric runs the app.
// It brings up the Instagram stand-in, starts LauncherActivity as a launcher would, follows it to
// the screen it opens and prints that screen's visible texts.
package standin

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.kp.socialvideodownloader.ui.activity.LauncherActivity
import com.kp.socialvideodownloader.utils.MySingleton
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        InstagramStandIn().use { server ->
            System.setProperty(MySingleton.INSTAGRAM_HOST, server.baseUrl)
            shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            val next = shadowOf(launcher).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("The app landed on " + screen.javaClass.simpleName + ":")
            printTexts(screen.window.decorView)
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  [" + view.text + "]")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
