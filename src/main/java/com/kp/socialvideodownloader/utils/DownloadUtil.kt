/*
 * Streams media addresses into files on one background thread that is shared by every call.
 * download gives each selected item a name built from the post's username and one timestamp taken
 * per call, and downloadUserInfo names a profile picture after its user. Both hand the address and
 * target file to fetch. Because the executor has a single thread, jobs run strictly in the order
 * they were submitted.
 */
package com.kp.socialvideodownloader.utils

import android.content.Context
import android.util.Log
import com.kp.socialvideodownloader.model.PostModel
import com.kp.socialvideodownloader.model.SelectedContent
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors

/**
 * Fetches media into the app's folders, one file at a time, off the main thread.
 */
object DownloadUtil {
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Each item becomes DIRECTORY_PATH/<username>_<digits>.<jpg|mp4>.
     */
    fun download(context: Context?, selected: List<SelectedContent>, post: PostModel) {
        // One timestamp plus the item index keeps names apart within a call. At time 1000, three
        // items become _1000, _1001 and _1002.
        val time = System.currentTimeMillis()
        selected.forEachIndexed { index, content ->
            val extension = if (content.isVideo) "mp4" else "jpg"
            fetch(content.url, File(Constants.DIRECTORY_PATH, "${post.username}_${time + index}.$extension"))
        }
    }

    /**
     * The profile picture becomes DIRECTORY_PATH_USER/<username>.jpg.
     */
    fun downloadUserInfo(context: Context, username: String, profileUrl: String) {
        fetch(profileUrl, File(Constants.DIRECTORY_PATH_USER, "$username.jpg"))
    }

    private fun fetch(url: String, file: File) {
        executor.execute {
            try {
                file.parentFile?.mkdirs()
                // use closes both streams even when copying fails. The parent folder is created
                // first, so a first download works on a fresh install.
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            } catch (e: IOException) {
                Log.e("DownloadUtil", "Could not download $url", e)
            }
        }
    }
}
