/*
 * Shows two lists in one RecyclerView: every saved user first, then every downloaded file. The
 * position splits at users.size, and both the view type and the click report are worked out from
 * that split. Each listener call therefore carries an index into users or into files, never an
 * adapter position.
 */
package com.kp.socialvideodownloader.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.listener.HistoryClickListener
import com.kp.socialvideodownloader.model.HistoryFilesModel
import com.kp.socialvideodownloader.model.UserModel
import kotlinx.android.synthetic.main.item_history.view.*
import kotlinx.android.synthetic.main.item_user.view.*

/**
 * The saved users, then the downloaded files; a click reports the index within its own list.
 */
class HistoryAdapter(
    private val context: Context,
    private val users: List<UserModel>,
    private val files: List<HistoryFilesModel>,
    private val listener: HistoryClickListener
) : RecyclerView.Adapter<ItemHolder>() {

    // The layout id serves as the view type, so onCreateViewHolder can inflate it directly without
    // a mapping.
    override fun getItemViewType(position: Int) =
        if (position < users.size) R.layout.item_user else R.layout.item_history

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(parent, viewType)

    override fun getItemCount() = users.size + files.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val view = holder.itemView
        if (position < users.size) {
            val user = users[position]
            view.textViewUser.text = user.userName
            Glide.with(context).load(user.image).placeholder(R.drawable.ic_placeholder).into(view.imgUser)
            view.setOnClickListener { listener.onUserSelect(position) }
        } else {
            // Example: with 2 users, adapter position 5 is files[3], and a click on that row
            // reports 3 to onMediaSelect.
            val file = files[position - users.size]
            view.textViewFileName.text = file.filename
            Glide.with(context).load(file.filePath).placeholder(R.drawable.img_placeholder).into(view.imgHistory)
            view.setOnClickListener { listener.onMediaSelect(position - users.size) }
        }
    }
}
