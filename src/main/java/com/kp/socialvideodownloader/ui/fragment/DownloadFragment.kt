/*
 * Shows one page of a post, chosen by the type string in the arguments: either a media grid to
 * pick items for download or the caption to copy. initPage fills the page for that type and
 * connects the adapter's pick changes to updateView, which stores the picks and updates btnAction.
 * initViews sends btnAction's clicks to download or copyCaption, based on the same type. download
 * asks for storage write permission, then passes the picks, or every item when none are picked,
 * straight to DownloadUtil and records the post's account through AccountsUtil.
 */
package com.kp.socialvideodownloader.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.DownloadUtil
import com.kp.socialvideodownloader.utils.toast
import com.kp.socialvideodownloader.utils.visible
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

/**
 * Any type other than MEDIA is handled as the caption page.
 */
@SuppressLint("SetTextI18n")
class DownloadFragment() : Fragment(R.layout.fragment_download) {
    // The post and type are kept in the arguments, so a page that the system re-creates has them.
    constructor(post: PostModel, type: String) : this() {
        arguments = Bundle().apply {
            putSerializable("post", post)
            putString("type", type)
        }
    }

    val post get() = requireArguments().getSerializable("post") as PostModel
    /**
     * Throws if the arguments hold no type.
     */
    val type get() = requireArguments().getString("type")!!

    companion object {
        const val MEDIA = "MEDIA"
        const val CAPTION = "CAPTION"
    }

    // The picks of the media grid; none picked downloads every item.
    private var selectedContent = arrayListOf<SelectedContent>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initPage()
    }

    private fun initViews() {
        // MEDIA downloads the picks as the post sheet does; CAPTION copies the caption.
        requireView().findViewById<MaterialButton>(R.id.btnAction).setOnClickListener {
            // Any type other than MEDIA falls through to copyCaption.
            if (type == MEDIA)
                download()
            else
                copyCaption()
        }
    }

    private fun download() {
        Permissions.check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, null, object : PermissionHandler() {
            override fun onGranted() {
                // Example: with no picks on a post of four items this gives four entries, one per
                // item with its video flag, while two picks give just those two. selectedContent
                // itself is left unchanged.
                val items = selectedContent.ifEmpty { post.instaContent!!.map { SelectedContent(it.url!!, it.isVideo) } }
                // Unlike the bottom sheet, this page shows a toast and starts the download at
                // once, with no progress dialog, no delay and no ad.
                activity?.toast(getString(R.string.start_downloading) + items.size + getString(R.string.str_items))
                DownloadUtil.download(context, items, post)
                // Records the post's account the same way the bottom sheet does: the profile info
                // is downloaded and a UserModel is added.
                DownloadUtil.downloadUserInfo(requireContext(), post.username!!, post.profileUrl!!)
                AccountsUtil.addUser(UserModel().apply {
                    realName = post.fullName
                    userName = post.username
                    image = post.profileUrl
                })
            }
        })
    }

    private fun copyCaption() {
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("label", post.caption))
        activity?.toast("Caption Copied")
    }

    private fun initPage() {
        if (type == MEDIA) {
            requireView().findViewById<RecyclerView>(R.id.listMedia).visible(true)
            requireView().findViewById<MaterialButton>(R.id.btnAction).text =
                "Download(${post.instaContent?.size})"

            val contentAdapter = ContentAdapter(
                requireContext(), post.instaContent!!,
                object : ContentAdapter.ContentChangeListener {
                    override fun onChange(selectedContent: List<SelectedContent>) {
                        updateView(selectedContent)
                    }
                }
            )

            // A single item fills the whole width; two or more items are laid out two per row.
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

    private fun updateView(content: List<SelectedContent>) {
        // Copies the adapter's list, so later changes to that list do not alter the stored picks.
        // An empty list disables the button and turns it grey.
        selectedContent = ArrayList(content)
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
