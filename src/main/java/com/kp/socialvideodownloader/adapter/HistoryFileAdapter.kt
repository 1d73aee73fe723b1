/*
 * Binds each downloaded file to an item_content grid cell, drawing it from filePath and marking
 * videos. Taps are reported to an RVClickListener by position in files.
 */
package com.kp.socialvideodownloader.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.listener.RVClickListener
import com.kp.socialvideodownloader.model.HistoryFilesModel
import com.kp.socialvideodownloader.utils.visible
import kotlinx.android.synthetic.main.item_content.view.*

/**
 * Downloaded files as grid cells, videos marked.
 */
class HistoryFileAdapter(
    private val context: Context,
    private val files: List<HistoryFilesModel>,
    private val listener: RVClickListener
) : RecyclerView.Adapter<ItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(parent, R.layout.item_content)

    override fun getItemCount() = files.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        Glide.with(context).load(files[position].filePath).placeholder(R.drawable.img_placeholder)
            .into(holder.itemView.imgContent)
        // The marker is set on every bind, not only for videos, because cells are recycled from
        // other positions.
        holder.itemView.imgVideo.visible(files[position].isVideo)
        // The bound position equals the index into files, since this list has no other rows.
        holder.itemView.setOnClickListener { listener.onClick(position) }
    }
}
