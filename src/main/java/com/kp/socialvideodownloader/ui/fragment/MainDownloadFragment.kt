/*
 * Shows the active account's story tray from the reels_tray endpoint, with at most one ad row
 * added when the user is not premium, and opens a user's stories when a row is tapped.
 * onViewCreated runs initViews before the first getStories, because the adapter and
 * savedPreferences it sets are used once the response arrives. getStories passes the current
 * non-ad count to getStoriesFromApi, whose callback says whether to replace usersList; the new
 * list gets its ad row and goes to the adapter. Story taps go through StoryLoader behind a
 * progress dialog and end in StoryViewActivity or a toast.
 */
package com.kp.socialvideodownloader.ui.fragment

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.MainStoryAdapter
import com.kp.socialvideodownloader.listener.StorySelectListener
import com.kp.socialvideodownloader.materialdialog.MaterialProgress
import com.kp.socialvideodownloader.materialdialog.MaterialProgressDialog
import com.kp.socialvideodownloader.model.StoryModel
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.ui.activity.StoryViewActivity
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.PrefUtil
import com.kp.socialvideodownloader.utils.PremiumUtil
import com.kp.socialvideodownloader.utils.SavedPreferences
import com.kp.socialvideodownloader.utils.VolleyRequestUtil
import com.kp.socialvideodownloader.utils.isAdAvailable
import com.kp.socialvideodownloader.utils.toast
import com.kp.socialvideodownloader.utils.visible
import com.kp.socialvideodownloader.utils.storyloader.StoryLoadListener
import com.kp.socialvideodownloader.utils.storyloader.StoryLoader
import java.util.ArrayList
import org.json.JSONObject

class MainDownloadFragment : Fragment(R.layout.fragment_download_main), StorySelectListener {
    private lateinit var adapter: MainStoryAdapter
    private lateinit var savedPreferences: SavedPreferences
    /**
     * The rows on screen, ad row included; replaced only when a fetch reports an update.
     */
    private var usersList: ArrayList<UserModel> = ArrayList()
    private lateinit var dialog: MaterialProgress
    private lateinit var materialProgressDialog: MaterialProgressDialog

    private lateinit var clipboard: ClipboardManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        getStories(true)
    }

    private fun initViews() {
        savedPreferences = SavedPreferences()
        dialog = MaterialProgress(activity)
        materialProgressDialog = MaterialProgressDialog(activity)
        clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getStories(false)
            }
        })

        // The fragment is the adapter's StorySelectListener, so row taps land in onStorySelect.
        adapter = MainStoryAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recViewStories).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recViewStories).layoutManager = LinearLayoutManager(context)
    }

    /**
     * Behaves like the first load: spinner shown and the list rebuilt even if the tray length is
     * unchanged.
     */
    fun updateStories() {
        getStories(true)
    }

    /**
     * The dialog is dismissed on both outcomes; userModel must be non-null or the !! throws.
     */
    override fun onStorySelect(userModel: UserModel?) {
        dialog.show()
        val storyLoader = StoryLoader(requireActivity(), userModel!!, AccountsUtil.activeAccount)
        storyLoader.setListener(object : StoryLoadListener {
            override fun onSuccessful(storyList: ArrayList<StoryModel>) {
                dialog.dismiss()
                val intent = Intent(this@MainDownloadFragment.context, StoryViewActivity::class.java)
                intent.putExtra("isFromNet", true)
                intent.putParcelableArrayListExtra("story_list", storyList)
                intent.putExtra("user_model", userModel)
                startActivity(intent)
            }

            override fun onError(errorMessage: String) {
                dialog.dismiss()
                // The toast only appears if the fragment is still attached when the error arrives.
                context?.apply {
                    toast(errorMessage)
                }
            }
        })
        storyLoader.loadStories()
    }

    /**
     * With showProgress the list and empty text are hidden behind the spinner; either way the
     * callback hides the spinner and shows the list or the empty text by usersList size.
     */
    private fun getStories(showProgress: Boolean) {
        if (showProgress) {
            requireView().findViewById<RecyclerView>(R.id.recViewStories).visible(false)
            requireView().findViewById<ProgressBar>(R.id.progressBarStories).visible(true)
            requireView().findViewById<TextView>(R.id.textViewNoStories).visible(false)
        }
        // showProgress also acts as isAccountChanged: true always rebuilds, while pull-to-refresh
        // (false) rebuilds only when the tray length differs from the users shown, ad row aside.
        getStoriesFromApi(usersList.count { !it.isAd }, showProgress) { isUpdate, storiesList ->
            // A screen left before the answer came has no view to show it in.
            if (view == null) return@getStoriesFromApi
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setRefreshing(false)
            Log.d("mainLogs", "Update: $isUpdate, Stories ${storiesList.size}")
            // With no update usersList is kept, so a failed refresh leaves the earlier rows; a
            // failed first load leaves it empty and shows the empty text.
            if (isUpdate) {
                usersList = storiesList
                // The ad row is added after the fresh tray is taken, and the next refresh counts
                // only non-ad rows.
                usersList = getStoriesWithAd(usersList)
                adapter.updateUsers(usersList)
            }
            requireView().findViewById<ProgressBar>(R.id.progressBarStories).visible(false)
            requireView().findViewById<TextView>(R.id.textViewNoStories).visible(usersList.size == 0)
            requireView().findViewById<RecyclerView>(R.id.recViewStories).visible(usersList.size != 0)
        }
    }

    /**
     * Mutates the given list in place and returns it with at most one ad row, or unchanged when
     * isPremium is true. Below the number_of_items_per_ad threshold (default 6) a non-empty list
     * gets the ad before its last row: A, B, C becomes A, B, ad, C. Otherwise the ad goes at the
     * first index where isAdAvailable is true, and nowhere if none is.
     */
    private fun getStoriesWithAd(usersList: ArrayList<UserModel>): ArrayList<UserModel> {
        if (PremiumUtil.isPremium()) {
            return usersList
        } else {
            if (usersList.size < PrefUtil.getInt("number_of_items_per_ad", 6)) {
                if (usersList.isNotEmpty()) {
                    usersList.add(usersList.size - 1, UserModel(true))
                }
                return usersList
            }

            for (i in 0 until usersList.size) {
                if (isAdAvailable(i)) {
                    usersList.add(i, UserModel(true))
                    return usersList
                }
            }

        }
        return usersList
    }

    /**
     * Reports (isUpdate, list) through callback; the list is parsed only when isAccountChanged is
     * true or the tray length differs from userCount, e.g. 7 shown rows and a tray of 8 gives
     * true.
     */
    private fun getStoriesFromApi(userCount: Int, isAccountChanged: Boolean, callback: (Boolean, ArrayList<UserModel>) -> Unit) {
        val storiesList = ArrayList<UserModel>()
        VolleyRequestUtil.init(requireActivity()).get("https://i.instagram.com/api/v1/feed/reels_tray/", AccountsUtil.activeAccount, object : VolleyRequestUtil.RequestCompleteListener {
            override fun onResponse(isSuccessFull: Boolean, response: JSONObject?) {
                // A failed request or a body without tray reports no update with an empty list;
                // response is read only when the request succeeded.
                if (isSuccessFull && response!!.has("tray")) {
                    val usersArray = response.getJSONArray("tray")

                    if (isAccountChanged || usersArray.length() != userCount) {
                        for (i in 0 until usersArray.length()) {
                            val jsonObject = usersArray.getJSONObject(i)
                            // Entries with a missing or null user are skipped, so the list can be
                            // shorter than the tray.
                            if (jsonObject.has("user") && !jsonObject.isNull("user")) {
                                val userObject = jsonObject.getJSONObject("user")
                                val userModel = savedPreferences.parsingUserObject(userObject)
                                storiesList.add(userModel)
                            }
                        }
                        callback(true, storiesList)
                    } else {
                        callback(false, storiesList)
                    }
                } else {
                    callback(false, storiesList)
                }
            }
        })
    }


}
