/*
 * Builds a page for each file when the pager needs it and removes the page when the pager releases
 * it. The inflated view itself is returned as the page's key object, which is why isViewFromObject
 * compares by identity.
 */
package com.kp.socialvideodownloader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.listener.PlayVideoListener
import com.kp.socialvideodownloader.model.HistoryFilesModel
import com.kp.socialvideodownloader.utils.visible
import kotlinx.android.synthetic.main.item_preview.view.*

/**
 * One page a file; a video's page has a play button.
 */
class PreviewPagerAdapter(
    private val context: Context,
    private val files: List<HistoryFilesModel>,
    private val listener: PlayVideoListener
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val file = files[position]
        // Inflated without attaching, so that addView below attaches it exactly once.
        val view = LayoutInflater.from(context).inflate(R.layout.item_preview, container, false)
        Glide.with(context).load(file.filePath).placeholder(R.drawable.img_placeholder).into(view.imgPreview)
        view.imgPlay.visible(file.isVideo)
        view.imgPlay.setOnClickListener { listener.onPLay(file) }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // The key is always the view returned by instantiateItem, so this cast holds.
        container.removeView(view as View)
    }

    override fun isViewFromObject(view: View, other: Any) = view === other

    override fun getCount() = files.size
}
