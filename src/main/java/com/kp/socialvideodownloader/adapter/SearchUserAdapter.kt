/*
 * Filters saved users by a search text and shows the matches. The Filter computes matches off the
 * main thread and publishes a new list into shown. Clicks map the shown user back to its index in
 * users, so the listener never sees filtered positions.
 */
package com.kp.socialvideodownloader.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.listener.RVClickListener
import com.kp.socialvideodownloader.model.UserModel
import kotlinx.android.synthetic.main.item_user.view.*

/**
 * Saved users narrowed by name; a click reports the user's index in the full list.
 */
class SearchUserAdapter(
    private val context: Context,
    private val users: List<UserModel>,
    private val listener: RVClickListener
) : RecyclerView.Adapter<ItemHolder>(), Filterable {
    // Starts as the full list and is replaced, never modified, by each filter result.
    private var shown = users

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(parent, R.layout.item_user)

    override fun getItemCount() = shown.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val user = shown[position]
        holder.itemView.textViewUser.text = user.userName
        holder.itemView.textViewRealName.text = user.realName
        Glide.with(context).load(user.image).placeholder(R.drawable.ic_placeholder).into(holder.itemView.imgUser)
        // indexOf matches by identity, since UserModel has no equals. Example: if users is [a, b,
        // c] and the filter shows [c], a tap reports 2.
        holder.itemView.setOnClickListener { listener.onClick(users.indexOf(user)) }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(text: CharSequence): FilterResults = FilterResults().apply {
            // Case-insensitive substring match on either name. A null name counts as empty, and an
            // empty text keeps everyone.
            values = users.filter {
                it.userName.orEmpty().contains(text, true) || it.realName.orEmpty().contains(text, true)
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(text: CharSequence, results: FilterResults) {
            shown = results.values as List<UserModel>
            notifyDataSetChanged()
        }
    }
}
