/*
 * One view holder type for all the adapters, built from a layout id.
 */
package com.kp.socialvideodownloader.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the app's lists; its views are reached through itemView.
 */
class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
     * layout params.
     */
    constructor(parent: ViewGroup, layout: Int) :
        this(LayoutInflater.from(parent.context).inflate(layout, parent, false))
}
