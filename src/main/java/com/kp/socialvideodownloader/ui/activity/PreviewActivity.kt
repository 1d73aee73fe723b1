/*
 * Shows the downloaded history files received through the intent in a swipeable pager, and swaps
 * the pager for an inline looping video player when the pager adapter asks for playback through
 * onPLay. currentPosition is the state the methods share: it starts from the "preview_pos" extra,
 * follows page selection, and picks the file that the share and delete menu actions work on. The
 * pager layout and the player layout are always switched as a pair, so only one of them is
 * visible. Closing the player, or pressing back while a video plays, brings the pager back.
 * onCreate must call initViews before setPhotosPreview, because the adapter and the starting page
 * come from the list and position that initViews reads.
 */
package com.kp.socialvideodownloader.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.PreviewPagerAdapter
import com.kp.socialvideodownloader.listener.PlayVideoListener
import com.kp.socialvideodownloader.model.HistoryFilesModel
import kotlinx.android.synthetic.main.activity_preview.*
import java.io.File

class PreviewActivity : BaseActivity(), PlayVideoListener {

    /**
     * Index into historyFiles of the page on screen. It is set from the intent, then by
     * onPageSelected, and read by share and delete.
     */
    private var currentPosition: Int = 0
    private var historyFiles: List<HistoryFilesModel> = ArrayList()

    override val contentViewResourceId: Int get() {
        return R.layout.activity_preview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()
        setPhotosPreview()
        setViewPagerListener()
    }

    private fun setViewPagerListener() {
        vpPreview.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the index in step with swipes so that the menu actions act on the visible
                // file.
                currentPosition = position
                supportActionBar?.title = ""
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    private fun initViews() {
        // The !! makes a missing "preview_obj" extra crash at startup. ProfileActivity.onClick
        // supplies both of the extras read here.
        historyFiles = intent.getParcelableArrayListExtra<HistoryFilesModel>("preview_obj")!!
        currentPosition = intent.getIntExtra("preview_pos", 0)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.overflowIcon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_more)
        toolbar.setNavigationOnClickListener {
            this@PreviewActivity.onBackPressed()
        }
        // The close button uses the same listener that onBackPressed uses to stop playback and
        // return to the pager.
        btnPlayerClose.setOnClickListener(onPlayClicked())
    }

    private fun setPhotosPreview() {
        val adapter = PreviewPagerAdapter(this, historyFiles, this)
        vpPreview.adapter = adapter
        // Set after the adapter is attached, so the pager opens on the item that was tapped.
        vpPreview.currentItem = currentPosition
        layoutPager.visibility = View.VISIBLE
        layoutPlayer.visibility = View.GONE
    }

    override fun onPLay(file: HistoryFilesModel?) {
        // file must be non-null here, and its filePath is used as the video URI.
        videoview.setVideoURI(Uri.parse(file!!.filePath))
        videoview.setOnPreparedListener {
            // Looping is turned on once the player is prepared, so the clip restarts by itself
            // until it is paused or closed.
            it.isLooping = true
        }
        imgPlayVideo.visibility = View.GONE
        // A tap on the video toggles between play and pause, and the play icon shows only while
        // paused.
        videoview.setOnClickListener {
            if (videoview.isPlaying) {
                videoview.pause()
                imgPlayVideo.visibility = View.VISIBLE
            } else {
                imgPlayVideo.visibility = View.GONE
                videoview.start()
            }
        }
        videoview.start()
        layoutPager.visibility = View.GONE
        layoutPlayer.visibility = View.VISIBLE
    }

    private fun onPlayClicked(): View.OnClickListener {
        return View.OnClickListener {
            videoview.pause()
            // Drops the clip's URI before the pager is shown again.
            videoview.setVideoURI(null)
            layoutPager.visibility = View.VISIBLE
            layoutPlayer.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // Back first closes a video that is playing. A paused video or the pager falls through to
        // the default back, which leaves the activity.
        if (videoview.isPlaying) {
            onPlayClicked().onClick(videoview)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_download, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // Menu ids map to share types 1 to 3, which share() turns into package targets.
            R.id.menu_share -> share(1)
            R.id.menu_share_instagram -> share(2)
            R.id.menu_share_whatsapp -> share(3)
            R.id.menu_delete -> delete()
        }
        // Returns true for every item, including ids not handled here.
        return true
    }

    private fun share(shareType: Int) {
        // Reads the file on the current page, so currentPosition must be a valid index into a
        // non-empty list.
        val path = historyFiles[currentPosition].filePath
        when (shareType) {
            // Type 0 sets no package, so the chooser lists every app that accepts the MIME type.
            // Types 2 and 3 select the fixed packages in shareImage.
            1 -> shareImage(path, 0)
            2 -> shareImage(path, 2)
            3 -> shareImage(path, 3)
        }
    }

    private fun delete() {
        val path = historyFiles[currentPosition].filePath
        // The !! throws when the model has no path.
        delete(path!!)
    }

    /**
     * Only paths ending in .jpg or .mp4 are shared; any other extension does nothing. Both
     * branches target the chosen package.
     */
    private fun shareImage(path: String?, type: Int) {
        // File(path) throws on a null path. getUriForFile throws IllegalArgumentException when the
        // authority or the file's location does not match the app's FileProvider setup.
        val photoURI: Uri =
            FileProvider.getUriForFile(
                this@PreviewActivity,
                "com.kp.socialvideodownloader.provider",
                File(path)
            )
        if (photoURI.toString().endsWith(".jpg")) {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/*"
            share.putExtra(Intent.EXTRA_STREAM, photoURI)
            // Grants the receiving app read access to this content URI for the share.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            when (type) {
                3 -> {
                    share.setPackage("com.whatsapp")
                }
                2 -> {
                    share.setPackage("com.instagram.android")
                }
            }
            try {
                // The catch turns a missing handler into a toast instead of a crash.
                startActivity(Intent.createChooser(share, "Share Image using"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    this@PreviewActivity,
                    "No application found to open this file.",
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        } else if (photoURI.toString().endsWith(".mp4")) {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "video/*"
            share.putExtra(Intent.EXTRA_STREAM, photoURI)
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            when (type) {
                3 -> share.setPackage("com.whatsapp")
                2 -> share.setPackage("com.instagram.android")
            }
            try {
                startActivity(Intent.createChooser(share, "Share video using"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    this@PreviewActivity,
                    "No application found to open this file.",
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    private fun delete(path: String) {
        val file = File(path)
        try {
            if (file.exists()) {
                val deleted = file.delete()
                Toast.makeText(this@PreviewActivity, "File Deleted", Toast.LENGTH_SHORT).show()
                if (deleted) {
                    // Asks the media scanner to rescan the removed path. The path is passed twice,
                    // once with an image MIME type and once with a video MIME type, so one call
                    // covers either kind.
                    MediaScannerConnection.scanFile(
                        this@PreviewActivity, arrayOf(
                            path,
                            path
                        ),
                        arrayOf(
                            "image/jpg",
                            "video/mp4"
                        ),
                        object : MediaScannerConnection.MediaScannerConnectionClient {
                            override fun onScanCompleted(path: String, uri: Uri?) {
                                Log.d("video path: ", path)
                            }

                            override fun onMediaScannerConnected() {}
                        })
                }
                // Leaves the preview whenever the file existed, which returns to the calling
                // screen.
                finish()
            }
        } catch (e: Exception) {
            // Any exception from the delete or the scan is logged and shown as a toast, and the
            // activity stays open.
            e.printStackTrace()
            Toast.makeText(this@PreviewActivity, R.string.somethinfgwentwrong, Toast.LENGTH_SHORT)
                .show()
        }
    }
}
