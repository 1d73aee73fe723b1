/*
 * Shared helpers for the Robolectric tests. One InstagramStandIn server is started lazily and its
 * address is stored in the MySingleton.INSTAGRAM_HOST system property, so the app's requests go to
 * it. freshApp starts it first, then wipes saved state. storeAccount logs in over HTTP through
 * webLogin and saves the session with AccountsUtil, as a finished login would. row and waitFor let
 * tests reach RecyclerView rows and work from other threads through the single main looper.
 */
package com.kp.socialvideodownloader

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kp.socialvideodownloader.model.InstaUserModel
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.Constants
import com.kp.socialvideodownloader.utils.MySingleton
import eu.dkaratzas.android.inapp.update.InAppUpdateManager
import io.paperdb.Paper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.InstagramStandIn

/** The Instagram stand-in, one for the run, and the app pointed at it. */
val standIn: InstagramStandIn by lazy {
    // lazy runs this once per JVM, so all test classes share one server and its sessions.
    InstagramStandIn().also { System.setProperty(MySingleton.INSTAGRAM_HOST, it.baseUrl) }
}

/** A fresh start: no accounts, users or downloads; storage granted; the stand-in up. */
fun freshApp() {
    // Reading standIn forces the server start, so the host property is set before any activity is
    // built.
    standIn
    InAppUpdateManager.downloadedUpdate = false
    // The default Paper book and the two named ones are destroyed, so no saved state carries over
    // between tests.
    listOf(Paper.book(), Paper.book("active_account"), Paper.book("saved_users")).forEach { it.destroy() }
    // The whole parent folder is deleted, so files from an earlier test cannot satisfy the file
    // counts later tests wait for.
    File(Constants.DIRECTORY_PATH).parentFile!!.deleteRecursively()
    // With both granted, Permissions.check finds nothing denied and calls onGranted at once
    // instead of starting PermissionsActivity.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

/** The cookie string that the stand-in's web login leaves for this user. */
fun webLogin(username: String): String {
    val connection = URL(standIn.baseUrl + "/accounts/login/ajax/").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    // The password is the part of the username before the first dot followed by "-pass", so
    // kp.viewer logs in with kp-pass.
    connection.outputStream.use { it.write("username=$username&password=${username.substringBefore('.')}-pass".toByteArray()) }
    // Any answer but 200, such as the server's 403 for a wrong pair, fails with the username in
    // the message.
    check(connection.responseCode == 200) { "login of $username refused" }
    // Header names are matched without case. Each Set-Cookie value is cut at its first ";", which
    // drops Domain and Path, and the name=value pairs are joined with "; " as one Cookie string.
    return connection.headerFields.filterKeys { it.equals("Set-Cookie", true) }.values.flatten()
        .joinToString("; ") { it.substringBefore(";") }
}

/** Stores an account as a finished login would. */
fun storeAccount(username: String, pk: String): InstaUserModel {
    // The server accepts a session only together with the matching ds_user_id, so pk should be the
    // id this login returned.
    val session = webLogin(username).split("; ").first { it.startsWith("sessionid=") }.substringAfter("=")
    return InstaUserModel().apply {
        this.username = username
        // The picture is named after the part of the username before the first dot: kp.viewer gets
        // /media/kp.jpg.
        image_url = standIn.baseUrl + "/media/" + username.substringBefore('.') + ".jpg"
        ds_user_id = pk
        sessionid = session
        AccountsUtil.addAccount(this)
    }
}

/** The row at this position of a list, laid out as on a 480 x 800 screen. */
fun row(list: RecyclerView, position: Int): View {
    // scrollToPosition only records the target. The explicit measure and layout at 480 x 800 make
    // the list bind that row, and !! fails if it still has no holder.
    list.scrollToPosition(position)
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 800)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Runs the main looper until the condition holds, for answers that come from other threads. */
fun waitFor(what: String, condition: () -> Boolean) {
    // Each pass idles the main looper so posted results run, then tests the condition. After 10 s
    // of wall time the assertion fails with the description, and the 20 ms sleep leaves other
    // threads time between passes.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
