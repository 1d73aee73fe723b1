package com.kp.socialvideodownloader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.ContentAdapter
import com.kp.socialvideodownloader.model.PostModel
import com.kp.socialvideodownloader.model.SelectedContent
import com.kp.socialvideodownloader.utils.toast
import com.kp.socialvideodownloader.utils.visible

/**
 * One page of a post; type picks the media grid or the caption view.
 */
@SuppressLint("SetTextI18n")
class DownloadFragment(val post: PostModel, val type: String) :
    Fragment(R.layout.fragment_download) {
    /**
     * Any type other than MEDIA is handled as CAPTION.
     */
    companion object {
        const val MEDIA = "MEDIA"
        const val CAPTION = "CAPTION"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initPage()
    }

    private fun initViews() {
        // In both modes this click only shows a toast.
        requireView().findViewById<MaterialButton>(R.id.btnAction).setOnClickListener {
            if (type == MEDIA)
                activity?.toast("Download Media")
            else
                activity?.toast("Copy Caption")
        }
    }

    private fun initPage() {
        if (type == MEDIA) {
            requireView().findViewById<RecyclerView>(R.id.listMedia).visible(true)
            requireView().findViewById<MaterialButton>(R.id.btnAction).text =
                "Download(${post.instaContent?.size})"

            // For MEDIA, post.instaContent must be non-null or the `!!` throws.
            val contentAdapter = ContentAdapter(
                requireContext(), post.instaContent!!,
                object : ContentAdapter.ContentChangeListener {
                    override fun onChange(selectedContent: List<SelectedContent>) {
                        updateView(selectedContent)
                    }
                }
            )

            // A single item gets one full-width column; two or more items go in two columns.
            val spanCount = if (post.instaContent!!.size == 1) 1 else 2
            requireView().findViewById<RecyclerView>(R.id.listMedia).apply {
                layoutManager = GridLayoutManager(this@DownloadFragment.context, spanCount)
                adapter = contentAdapter
            }
        } else {
            requireView().findViewById<ScrollView>(R.id.layoutCaption).visible(true)
            requireView().findViewById<TextView>(R.id.textViewCaption).text = post.caption
            requireView().findViewById<MaterialButton>(R.id.btnAction).text = "Copy Caption"
        }
    }

    /**
     * With nothing selected the button is disabled and grey; otherwise it shows the selected
     * count, e.g. "Download(2)".
     */
    private fun updateView(content: List<SelectedContent>) {
        requireView().findViewById<MaterialButton>(R.id.btnAction).text = "Download(${content.size})"
        requireView().findViewById<MaterialButton>(R.id.btnAction).isEnabled =
            content.isNotEmpty()
        requireView().findViewById<MaterialButton>(R.id.btnAction)
            .setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (content.isEmpty()) R.color.colorGray else R.color.colorPrimary
                )
            )
    }
}
