/*
 * Binds the stored accounts to item_account rows and turns taps into ChangeAccountListener calls,
 * leaving every storage change to the listener. The list is only read here, never changed, so
 * after an account is added or removed the rows change only when the adapter is given a new list.
 */
package com.kp.socialvideodownloader.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.listener.ChangeAccountListener
import com.kp.socialvideodownloader.model.InstaUserModel
import kotlinx.android.synthetic.main.item_account.view.*

/**
 * The stored accounts: a row chooses one, its remove button removes it.
 */
class AccountsAdapter(
    private val context: Context,
    private val accounts: List<InstaUserModel>,
    private val listener: ChangeAccountListener
) : RecyclerView.Adapter<ItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(parent, R.layout.item_account)

    override fun getItemCount() = accounts.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val account = accounts[position]
        holder.itemView.textViewAccount.text = account.username
        // The placeholder shows until the account picture has loaded.
        Glide.with(context).load(account.image_url).placeholder(R.drawable.ic_placeholder).into(holder.itemView.imgAccount)
        holder.itemView.setOnClickListener { listener.onChangeAccount(account) }
        // The remove button handles its own taps, so removing an account does not also select its
        // row.
        holder.itemView.btnRemove.setOnClickListener { listener.onAccountRemoved(account) }
    }
}
