/*
 * Shows a story tray in which some entries are ad slots. The view type comes from each UserModel's
 * isAd flag. Ad rows get a fresh banner on every bind, and user rows report taps to
 * StorySelectListener; MainStoryAdapter lets the list be swapped later.
 */
package com.kp.socialvideodownloader.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.listener.StorySelectListener
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.ui.activity.MainActivity
import kotlinx.android.synthetic.main.item_ad.view.*
import kotlinx.android.synthetic.main.item_user.view.*

/**
 * The users of a story tray; a UserModel(true) is an ad row.
 */
open class StoriesAdapter(
    private val context: Context,
    protected var users: List<UserModel>,
    private val listener: StorySelectListener
) : RecyclerView.Adapter<ItemHolder>() {

    // Layout ids double as view types, so onCreateViewHolder can inflate whichever one comes back.
    override fun getItemViewType(position: Int) = if (users[position].isAd) R.layout.item_ad else R.layout.item_user

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(parent, viewType)

    override fun getItemCount() = users.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val user = users[position]
        val view = holder.itemView
        if (user.isAd) {
            // A recycled ad row may still hold the banner from an earlier bind; clearing it first
            // keeps one banner per row.
            view.layoutAd.removeAllViews()
            val adView = AdView(context, MainActivity.FBBANNER, AdSize.BANNER_HEIGHT_50)
            view.layoutAd.addView(adView)
            // A new banner is created and loaded each time the row is bound, including when it
            // scrolls back into view.
            adView.loadAd()
            return
        }
        view.textViewUser.text = user.userName
        view.textViewRealName.text = user.realName
        Glide.with(context).load(user.image).placeholder(R.drawable.ic_placeholder).into(view.imgUser)
        view.setOnClickListener { listener.onStorySelect(user) }
    }
}

/**
 * A StoriesAdapter whose users arrive later.
 */
class MainStoryAdapter(context: Context, listener: StorySelectListener) :
    StoriesAdapter(context, ArrayList(), listener) {
    /**
     * Replaces the whole list and redraws every row; the list is held as given, not copied.
     */
    fun updateUsers(users: List<UserModel>) {
        this.users = users
        notifyDataSetChanged()
    }
}
