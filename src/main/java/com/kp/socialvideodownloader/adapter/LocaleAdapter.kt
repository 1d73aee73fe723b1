/*
 * Lists the languages it is given by display name; a tap hands the chosen LocaleModel to the
 * callback, which decides what to do with its langCode.
 */
package com.kp.socialvideodownloader.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.model.LocaleModel
import kotlinx.android.synthetic.main.item_language.view.*

class LocaleAdapter(
    private val context: Context,
    private val locales: List<LocaleModel>,
    private val callback: (LocaleModel) -> Unit
) : RecyclerView.Adapter<ItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(parent, R.layout.item_language)

    override fun getItemCount() = locales.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.itemView.textViewLocale.text = locales[position].name
        // The model is looked up by position at tap time. That lookup stays right because the list
        // is never changed here.
        holder.itemView.setOnClickListener { callback(locales[position]) }
    }
}
