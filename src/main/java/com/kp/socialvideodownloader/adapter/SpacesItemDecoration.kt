/*
 * Because each cell gets its own margin, neighbouring cells end up 2 × space apart, while the
 * list's outer edges get only space.
 */
package com.kp.socialvideodownloader.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The same gap, in pixels, on every side of each cell.
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
