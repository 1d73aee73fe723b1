/*
 * Shows a profile header and a three-column grid of one user's files, read from
 * Constants.DIRECTORY_PATH. initViews runs before setupAdapter because getHistory matches file
 * names against the username that initViews reads from the intent. A banner ad is added last,
 * unless PremiumUtil reports premium. A tap on a cell passes the whole list and the tapped index
 * to PreviewActivity, so the preview can swipe across all of this user's files.
 */
package com.kp.socialvideodownloader.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.HistoryFileAdapter
import com.kp.socialvideodownloader.adapter.SpacesItemDecoration
import com.kp.socialvideodownloader.listener.RVClickListener
import com.kp.socialvideodownloader.model.HistoryFilesModel
import com.kp.socialvideodownloader.utils.Constants
import com.kp.socialvideodownloader.utils.PremiumUtil
import kotlinx.android.synthetic.main.activity_profile.*
import java.io.File
import java.util.ArrayList

/**
 * Lists the downloaded files of the "username" extra, in a grid that opens PreviewActivity.
 */
class ProfileActivity : BaseActivity(), RVClickListener {

    private var username: String? = null
    /**
     * Filled by setupAdapter and passed unchanged to PreviewActivity, so grid positions and
     * preview positions match.
     */
    private var historyFiles: List<HistoryFilesModel> = ArrayList()

    override val contentViewResourceId: Int get() {
        return R.layout.activity_profile
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()
        setupAdapter()

        loadBannerAd()

    }

    private fun loadBannerAd(){
        // Premium users get no banner, and the container stays empty.
        if (PremiumUtil.isPremium()) return
        val adView = AdView(
            this,
            "YOUR_PLACEMENT_ID",
            AdSize.BANNER_HEIGHT_50
        )
        layoutAdContainer.addView(adView)
        adView.loadAd()
    }

    private fun setupAdapter() {
        historyFiles = getHistory()
        val adapter = HistoryFileAdapter(this, historyFiles, this)
        // Three columns, with a spacing value of 4 given to SpacesItemDecoration.
        listMedia.layoutManager = GridLayoutManager(this, 3)
        listMedia.addItemDecoration(SpacesItemDecoration(4))
        listMedia.adapter = adapter
    }

    private fun initViews() {
        username = intent.getStringExtra("username")
        val profileUrl = intent.getStringExtra("profile_url")
        textViewUsername.text = username
        // Glide shows the placeholder drawable until the profile image from the "profile_url"
        // extra has loaded.
        Glide.with(this)
            .load(profileUrl)
            .placeholder(ContextCompat.getDrawable(this, R.drawable.img_placeholder))
            .into(profileImg)

        btnBack.setOnClickListener {
            this@ProfileActivity.onBackPressed()
        }

        // Checked once here: the toolbar is flat when the list can scroll upward and raised to 50
        // when the list is at its top.
        if (listMedia.canScrollVertically(-1)) {
            toolbar.elevation = 0f
        } else {
            toolbar.elevation = 50f
        }
    }

    /**
     * username must be non-null. A missing directory gives an empty list. The owner is the name up
     * to the last "_", e.g. "a_b_17.mp4" gives "a_b", and only the user's own files match.
     */
    private fun getHistory(): List<HistoryFilesModel> {
        val list: MutableList<HistoryFilesModel> = ArrayList()
        val directory = File(Constants.DIRECTORY_PATH)
        directory.listFiles()?.let {
            for (file in it) {
                if (file.name.substringBeforeLast("_") == username!!) {
                    val obj = HistoryFilesModel().apply {
                        filePath = file.absolutePath
                        filename = file.name
                        // Only .mp4 counts as video, so every other matching file, such as .jpg,
                        // is treated as a photo.
                        isVideo = file.absolutePath.endsWith(".mp4")
                        username = file.name.substring(0, file.name.lastIndexOf("_"))
                        // lastModified is in milliseconds since the epoch and is 0 when the time
                        // cannot be read.
                        timestamp = file.lastModified()
                    }
                    list.add(obj)
                }
            }
        }
        return list
    }

    override fun onClick(position: Int) {
        val intent = Intent(this, PreviewActivity::class.java)
        // The cast holds because getHistory builds an ArrayList. The keys match the ones
        // PreviewActivity reads.
        intent.putParcelableArrayListExtra("preview_obj", historyFiles as ArrayList<HistoryFilesModel>)
        intent.putExtra("preview_pos", position)
        startActivity(intent)
    }
}
