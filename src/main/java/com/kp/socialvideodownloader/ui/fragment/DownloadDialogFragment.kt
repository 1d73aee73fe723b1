/*
 * Shows a bottom sheet for one post, with its profile picture, name and username, a horizontal
 * list of media items to pick from, and the caption under a second tab. Each change of picks goes
 * from ContentAdapter through updateView into selectedContent and the download button's label. The
 * button asks for storage write permission, fills selectedContent with every item if none are
 * picked, then calls startDownloading. startDownloading shows a progress dialog and, half a second
 * later, hands the picks to DownloadUtil, closes the sheet, records the post's account and shows
 * the interstitial ad if it has loaded. initViews must run before startDownloading, because it
 * creates the progress dialog that startDownloading uses with !!.
 */
package com.kp.socialvideodownloader.ui.fragment

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.facebook.ads.InterstitialAd
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.jackandphantom.circularimageview.RoundedImage
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.ContentAdapter
import com.kp.socialvideodownloader.materialdialog.MaterialProgressDialog
import com.kp.socialvideodownloader.model.InstaContent
import com.kp.socialvideodownloader.model.PostModel
import com.kp.socialvideodownloader.model.SelectedContent
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.DownloadUtil
import com.kp.socialvideodownloader.utils.visible
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.ornach.nobobutton.NoboButton

class DownloadDialogFragment() : BottomSheetDialogFragment() {
    // The post is kept in the arguments, so a sheet that the system re-creates has it.
    constructor(post: PostModel) : this() {
        arguments = Bundle().apply { putSerializable("post", post) }
    }

    /**
     * Read from the arguments on each access, so it throws if the sheet was built with the
     * no-argument constructor and never given arguments.
     */
    val post get() = requireArguments().getSerializable("post") as PostModel

    /**
     * The user's picks; updateView replaces the list on each change, and a download started while
     * it is empty fills it with all of the post's items.
     */
    private var selectedContent = arrayListOf<SelectedContent>()
    /**
     * Created in initViews and used with !! in startDownloading, so initViews has to run first.
     */
    private var materialProgressDialog: MaterialProgressDialog? = null
    /**
     * Loaded when the view is created and shown only after a download starts, and only if loading
     * has finished by then.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_download_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initTabs()
        loadInterAd()

        Glide.with(requireActivity()).load(post.profileUrl)
            .placeholder(requireContext().getDrawable(R.drawable.ic_placeholder))
            .into(requireView().findViewById<RoundedImage>(R.id.imgViewProfile))

        requireView().findViewById<TextView>(R.id.textViewName).text = post.fullName
        requireView().findViewById<TextView>(R.id.textViewUsername).text = "@${post.username}"
        // The label starts at the full item count, matching the download-all default; updateView
        // later sets it to the pick count. It throws if the post has no item list.
        requireView().findViewById<TextView>(R.id.btnDownload).text =
            "Download(${post.instaContent!!.size})"

        // Copies the post's items into a new list, so a post with no item list gives the adapter
        // an empty list.
        val listMedia = ArrayList<InstaContent>()
        post.instaContent?.let { listMedia.addAll(it) }
        val contentAdapter =
            ContentAdapter(requireContext(), listMedia, object : ContentAdapter.ContentChangeListener {
                override fun onChange(selectedContent: List<SelectedContent>) {
                    updateView(selectedContent)
                }
            })
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMedia).apply {
            layoutManager = LinearLayoutManager(this@DownloadDialogFragment.context, RecyclerView.HORIZONTAL, false)
            adapter = contentAdapter
        }

        requireView().findViewById<TextView>(R.id.textViewCaption).text = post.caption
    }

    /**
     * Tags 0 and 1 tie each tab to a panel. The listener is added after both tabs, so it does not
     * run for the first tab's initial selection, and the panels keep their starting visibility
     * until the user changes tab.
     */
    private fun initTabs() {
        requireView().findViewById<TabLayout>(R.id.tabDownload).apply {
            addTab(newTab().setText("Media").setTag(0))
            addTab(newTab().setText("Caption").setTag(1))

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                // Tag 0 shows the media panel and hides the caption panel; tag 1 does the reverse.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    requireView().findViewById<ConstraintLayout>(R.id.viewMedia)
                        .visible(tab.tag == 0)
                    requireView().findViewById<ConstraintLayout>(
                        R.id.viewCaption
                    ).visible(
                        tab.tag ==
                                1
                    )
                }
            })
        }
    }

    private fun initViews() {
        // Made once per view; startDownloading sets its message and shows it.
        materialProgressDialog = MaterialProgressDialog(requireActivity()).apply {
            setRadius(4f)
        }

        requireView().findViewById<NoboButton>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        // Puts the caption on the clipboard as plain text and confirms with a toast.
        requireView().findViewById<TextView>(R.id.textViewCopyCaption).setOnClickListener {
            val clipboard: ClipboardManager =
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData =
                ClipData.newPlainText("label", post.caption)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Caption Copied", Toast.LENGTH_SHORT).show()
        }

        requireView().findViewById<TextView>(R.id.btnDownload).setOnClickListener {

            // Only onGranted carries the download forward; no other permission outcome is handled
            // here.
            Permissions.check(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                null,
                object : PermissionHandler() {
                    override fun onGranted() {
                        // Nothing picked: download every item of the post
                        if (selectedContent.isEmpty()) {
                            // Example: with three items and no picks, three entries are added, one
                            // per item, each keeping its video flag. It throws if any item has no
                            // url.
                            for (i in 0 until post.instaContent!!.size) {
                                selectedContent.add(
                                    SelectedContent(
                                        post.instaContent!![i].url!!, post.instaContent!![i].isVideo
                                    )
                                )
                            }
                        }
                        startDownloading()
                    }
                })
        }
    }

    /**
     * The message is start_downloading, then the count, then str_items, so three picks put 3
     * between the two strings. The Handler posts to the calling thread's looper and runs the work
     * 500 ms later.
     */
    fun startDownloading() {
        materialProgressDialog!!.apply {
            setMessage(
                getString(R.string.start_downloading) +
                        selectedContent.size +
                        getString(R.string.str_items)
            )
            show()
        }

        Handler().postDelayed({
            // DownloadUtil gets the current picks and the post, and the sheet closes as soon as
            // the call returns.
            DownloadUtil.download(context, selectedContent, post)
            materialProgressDialog!!.dismiss()
            dismiss()

            // Records the post's account: its profile info is downloaded, and a UserModel holding
            // the full name, username and picture is added through AccountsUtil.
            DownloadUtil.downloadUserInfo(requireContext(), post.username!!, post.profileUrl!!)
            val model = UserModel()
            model.realName = post.fullName
            model.userName = post.username
            model.image = post.profileUrl
            AccountsUtil.addUser(model)

            // The ad shows only if it exists and reports itself loaded; otherwise the download
            // finishes without it.
            if (interstitialAd != null && interstitialAd?.isAdLoaded!!) {
                interstitialAd?.show()
            }
        }, 500)
    }

    /**
     * Loading starts when the sheet opens, so the ad may be ready by the time startDownloading's
     * delay ends.
     */
    private fun loadInterAd() {
        interstitialAd = InterstitialAd(context, "YOUR_INTERSTITIAL_PLACEMENT_ID")
        interstitialAd!!.loadAd(interstitialAd!!.buildLoadAdConfig().build())
    }

    /**
     * Called by the adapter on each pick change. Example: two picks give the label Download(2), an
     * enabled button and the primary colour, while zero picks disable the button and turn it grey.
     */
    private fun updateView(content: List<SelectedContent>) {
        selectedContent = content as ArrayList<SelectedContent>
        requireView().findViewById<TextView>(R.id.btnDownload).text =
            "Download(${content.size})"
        requireView().findViewById<TextView>(R.id.btnDownload).isEnabled = content.isNotEmpty()
        requireView().findViewById<TextView>(R.id.btnDownload)
            .setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (content.isEmpty()) R.color.colorGray else R.color.colorPrimary
                )
            )
    }

    /**
     * Clears the window's decor background, so only the sheet's own layout background shows.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.decorView?.setBackgroundResource(android.R.color.transparent)
    }
}
