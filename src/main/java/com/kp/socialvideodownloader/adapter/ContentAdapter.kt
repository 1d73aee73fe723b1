/*
 * Shows a post's media items as cells that can be picked and remembers which positions are picked.
 * Each tap flips one position, redraws that cell and sends the whole current selection to the
 * listener. The listener therefore always receives a complete list rather than a single change.
 */
package com.kp.socialvideodownloader.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.model.InstaContent
import com.kp.socialvideodownloader.model.SelectedContent
import com.kp.socialvideodownloader.utils.visible
import kotlinx.android.synthetic.main.item_content.view.*

/**
 * A post's items; a tap picks or unpicks one and hands on the picks, in list order, as an
 * ArrayList.
 */
class ContentAdapter(
    private val context: Context,
    private val items: List<InstaContent>,
    private val listener: ContentChangeListener
) : RecyclerView.Adapter<ItemHolder>() {
    interface ContentChangeListener {
        fun onChange(selectedContent: List<SelectedContent>)
    }

    // Positions rather than items are kept, sorted ascending, so the reported list follows display
    // order whatever order the taps came in. Positions stay valid only while items is unchanged.
    private val picked = sortedSetOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(parent, R.layout.item_content)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        // Items with a videoThumbnailUrl show it; the others load url itself.
        Glide.with(context).load(item.videoThumbnailUrl ?: item.url).placeholder(R.drawable.img_placeholder)
            .into(holder.itemView.imgContent)
        holder.itemView.imgVideo.visible(item.isVideo)
        holder.itemView.imgSelected.visible(position in picked)
        holder.itemView.setOnClickListener {
            if (!picked.remove(position)) picked.add(position)
            notifyItemChanged(position)
            // Every picked item must have a url, because !! throws otherwise. Example: picks {2,
            // 0} give two SelectedContent, items[0] first and then items[2].
            listener.onChange(picked.mapTo(ArrayList()) { SelectedContent(items[it].url!!, items[it].isVideo) })
        }
    }
}
