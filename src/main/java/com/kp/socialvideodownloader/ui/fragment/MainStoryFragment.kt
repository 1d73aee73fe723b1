/*
 * Shows the active account's story tray as a list, and turns a pasted post or profile link into
 * content for the host activity. getStories fetches the reels tray and retries failed loads. It
 * rebuilds the list and adapter only when the tray size changes or updateStories forces it, and
 * inserts one ad placeholder for non-premium users. Picking a user runs StoryLoader and opens
 * StoryViewActivity with the loaded stories. The search button turns the typed URL into a "?__a=1"
 * lookup sent through StoryJsonRequest, which writes the HTTP status into mStatusCode before
 * either listener reads it; a usable answer becomes a PostModel passed to
 * MainActivity.loadContent.
 */
package com.kp.socialvideodownloader.ui.fragment

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.google.android.material.button.MaterialButton
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.StoriesAdapter
import com.kp.socialvideodownloader.listener.StorySelectListener
import com.kp.socialvideodownloader.materialdialog.MaterialProgress
import com.kp.socialvideodownloader.materialdialog.MaterialProgressDialog
import com.kp.socialvideodownloader.model.InstaContent
import com.kp.socialvideodownloader.model.PostModel
import com.kp.socialvideodownloader.model.StoryModel
import com.kp.socialvideodownloader.model.UserDetailModel
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.ui.activity.MainActivity
import com.kp.socialvideodownloader.ui.activity.StoryViewActivity
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.MySingleton
import com.kp.socialvideodownloader.utils.NetworkUtil
import com.kp.socialvideodownloader.utils.PrefUtil
import com.kp.socialvideodownloader.utils.PremiumUtil
import com.kp.socialvideodownloader.utils.SavedPreferences
import com.kp.socialvideodownloader.utils.VolleyRequestUtil
import com.kp.socialvideodownloader.utils.isAdAvailable
import com.kp.socialvideodownloader.utils.toast
import com.kp.socialvideodownloader.utils.visible
import com.kp.socialvideodownloader.utils.storyloader.StoryLoadListener
import com.kp.socialvideodownloader.utils.storyloader.StoryLoader
import org.json.JSONException
import org.json.JSONObject

/**
 * Views are looked up with requireView on each use, so every method that touches them must run
 * while the fragment's view exists.
 */
class MainStoryFragment : Fragment(R.layout.fragment_story), StorySelectListener, View.OnClickListener {
    /**
     * Shown while a typed URL is being resolved.
     */
    private lateinit var materialProgressDialog: MaterialProgressDialog
    private lateinit var savedPreferences: SavedPreferences
    private var userDetailModel: UserDetailModel? = null
    /**
     * True while a swipe refresh is running; it keeps getStories from hiding the list behind the
     * full-screen progress bar, and it is cleared after a tray is drawn or skipped.
     */
    private var isRefresh = false
    private var adapter: StoriesAdapter? = null
    private var usersList = arrayListOf<UserModel>()
    /**
     * Set by updateStories so the next tray answer rebuilds the list even if its size is
     * unchanged.
     */
    private var isAccountUpdate = false
    /**
     * Number of users in the last rebuilt list, not counting the ad placeholder; -1 means nothing
     * has been drawn yet.
     */
    private var userCount = -1
    /**
     * Consecutive failed tray requests, reset to 0 once an answer is handled after the retries.
     */
    private var failedLoads = 0
    /**
     * Shown while StoryLoader fetches one user's stories.
     */
    private lateinit var dialog: MaterialProgress
    private var clipboard: ClipboardManager? = null

    // HTTP status of the last url lookup, written by StoryJsonRequest
    var mStatusCode = 500

    /**
     * initViews must run first, because the tray callback uses savedPreferences, which is lateinit
     * and is only created in initViews.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        getStories()
    }

    private fun getStories() {
        requireView().findViewById<ConstraintLayout>(R.id.layoutNoStories).visible(false)
        requireView().findViewById<ConstraintLayout>(R.id.layoutNoInternet).visible(false)

        // With no network nothing is requested, and the no-internet layout replaces the list and
        // stops any swipe spinner.
        if (!NetworkUtil.isNetworkAvailable(requireContext())) {
            requireView().findViewById<RecyclerView>(R.id.recViewStories).visible(false)
            requireView().findViewById<ProgressBar>(R.id.progressBar).visible(false)
            requireView().findViewById<ConstraintLayout>(R.id.layoutNoInternet).visible(true)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            return
        }

        // During a swipe refresh its own spinner already shows, so the old list stays visible
        // instead of switching to the progress bar.
        if (!isRefresh) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recViewStories).visibility = View.GONE
        }

        // activeAccount must be set or the !! throws. The answer arrives in onResponse, which may
        // call getStories again to retry.
        VolleyRequestUtil.init(requireContext()).get(
            "https://i.instagram.com/api/v1/feed/reels_tray/",
            AccountsUtil.activeAccount!!,
            object : VolleyRequestUtil.RequestCompleteListener {
                override fun onResponse(isSuccessFull: Boolean, response: JSONObject?) {
                    // A screen left before the answer came has no view to show it in.
                    if (view == null) return
                    // A failed load is tried twice more, then shown as "no stories".
                    if (!isSuccessFull && ++failedLoads < 3) {
                        getStories()
                        return
                    }
                    // Reached after a success, or on the third failure in a row: fail, fail, fail
                    // takes failedLoads to 1, 2 and 3, and the third goes on to the checks below.
                    failedLoads = 0
                    if (response?.has("tray") == true) {
                        val jsonArray = response.getJSONArray("tray")
                        // The list is rebuilt only when the tray size differs from the last user
                        // count, or when updateStories forced it. userCount starts at -1, so the
                        // first load is always drawn.
                        if (jsonArray.length() != userCount || isAccountUpdate) {
                            isAccountUpdate = false
                            usersList.clear()
                            for (i in 0 until jsonArray.length()) {
                                val obj = jsonArray.getJSONObject(i)
                                // Tray entries without a user object are skipped, so userCount can
                                // be smaller than the tray length.
                                if (obj.has("user") && !obj.isNull("user")) {
                                    val user = obj.getJSONObject("user")
                                    val userModel =
                                        savedPreferences.parsingUserObject(user)
                                    usersList.add(userModel)
                                }
                            }
                            // Counted before the ad is added, so it matches the next tray's size.
                            // For example, 5 users drawn sets userCount to 5, and a later tray of
                            // 5 with no account update keeps the current list.
                            userCount = usersList.size
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visible(false)
                            requireView().findViewById<RecyclerView>(R.id.recViewStories).visible(true)
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).visible(true)
                            // The placeholder goes into this same list object, which is then
                            // handed to the new adapter.
                            usersList = getUsersWithAd()
                            adapter = StoriesAdapter(
                                requireContext(), usersList,
                                this@MainStoryFragment
                            )
                            requireView().findViewById<RecyclerView>(R.id.recViewStories).adapter = adapter
                        }
                    } else {
                        // A failed load or a response without "tray" is shown as "no stories".
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visible(false)
                        requireView().findViewById<RecyclerView>(R.id.recViewStories).visible(false)
                        requireView().findViewById<ConstraintLayout>(R.id.layoutNoStories).visible(true)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        return
                    }
                    // Reached both after a rebuild and when the size check skips it; the
                    // no-stories branch returns before this point.
                    isRefresh = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }
            })
    }

    // Inserts an ad placeholder item into the list unless the user is premium
    private fun getUsersWithAd(): ArrayList<UserModel> {
        return if (PremiumUtil.isPremium()) {
            usersList
        } else {
            // A list shorter than the items-per-ad setting (default 6) gets one placeholder just
            // before its last user. For example, 4 users puts the ad at index 3, giving 5 items.
            // An empty list stays empty.
            if (usersList.size < PrefUtil.getInt("number_of_items_per_ad", 6)) {
                if (usersList.isNotEmpty()) usersList.add(usersList.size - 1, UserModel(true))
                usersList
            } else {
                // At most one placeholder is added, at the first index i where isAdAvailable(i) is
                // true. If there is no such index, the list comes back unchanged.
                for (i in 0 until usersList.size) {
                    if (isAdAvailable(i)) {
                        usersList.add(i, UserModel(true))
                        break
                    }
                }
                usersList
            }
        }
    }

    /**
     * Sets isRefresh before loading so the list stays on screen under the spinner.
     */
    private val refreshListener =
        SwipeRefreshLayout.OnRefreshListener {
            isRefresh = true
            getStories()
        }

    /**
     * Creates the preference parser and both dialogs that later callbacks use, and wires the
     * swipe, paste, search and info controls.
     */
    private fun initViews() {
        savedPreferences = SavedPreferences()
        dialog = MaterialProgress(activity)
        materialProgressDialog = MaterialProgressDialog(activity)
        clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(refreshListener)

        requireView().findViewById<RecyclerView>(R.id.recViewStories).layoutManager = LinearLayoutManager(requireContext())

        requireView().findViewById<TextView>(R.id.textViewPaste).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btnSearch).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btnInfo).setOnClickListener(this)
    }

    /**
     * Called for a user chosen in the list; userModel must be non-null. The loading dialog stays
     * up until StoryLoader reports success or error, and both paths dismiss it.
     */
    override fun onStorySelect(userModel: UserModel?) {
        dialog.show()
        val loader = StoryLoader(requireContext(), userModel!!, AccountsUtil.activeAccount!!)
        loader.setListener(object : StoryLoadListener {
            override fun onSuccessful(storiesList: ArrayList<StoryModel>) {
                dialog.dismiss()
                // UserModel is Serializable, so it travels as the extra.
                startActivity(
                    Intent(context, StoryViewActivity::class.java)
                        .putExtra("isFromNet", true)
                        .putParcelableArrayListExtra("story_list", storiesList)
                        .putExtra("user_model", userModel)
                )
            }

            override fun onError(message: String) {
                dialog.dismiss()
                context?.toast(message)
            }
        })
        loader.loadStories()
    }

    /**
     * Makes the next tray answer rebuild the list even when the tray size is unchanged.
     */
    fun updateStories() {
        isAccountUpdate = true
        getStories()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSearch -> {
                // The field's text is passed on as typed; checkUrl handles the empty case.
                if (requireView().findViewById<EditText>(R.id.editTextUrl).text != null)
                    checkUrl(requireView().findViewById<EditText>(R.id.editTextUrl).text.toString())
            }
            R.id.btnInfo -> {
                activity?.toast("Info")
            }
            R.id.textViewPaste -> {
                // A null clip, or a first item with no text, ends in the empty-clipboard toast.
                val clip = clipboard?.primaryClip
                val text = clip?.getItemAt(0)?.text
                if (text != null)
                    requireView().findViewById<EditText>(R.id.editTextUrl).setText(text.toString())
                else
                    activity?.toast("There is nothing in clipboard")
            }
        }
    }

    private fun checkUrl(text: String) {
        var url = text
        if (url.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextUrl).error = "Enter url."
            return
        }
        url = if (!url.contains("www")) {
            val substring = url.substring(url.lastIndexOf("com/") + 4)
            "https://www.instagram.com/$substring"
        } else
            url
        if (url.startsWith("https://www.instagram.com/") && !TextUtils.isEmpty(url))
            try {
                url =
                    url.substringBefore("?") + "?__a=1"
                checkingPrivateDataOrNot(url)
            } catch (e: Exception) {
                Toast.makeText(context, "Invalid URL", Toast.LENGTH_SHORT).show()
            }
        else
            Toast.makeText(context, "Invalid URL", Toast.LENGTH_SHORT).show()
    }

    /**
     * Sends the lookup with the active account's cookies, then picks the next step from the status
     * that StoryJsonRequest stored in mStatusCode.
     */
    private fun checkingPrivateDataOrNot(url: String) {
        materialProgressDialog.setMessage("Resolving url...")
        materialProgressDialog.show()
        // The same url fills both the stored url and the request url. The empty body {} makes an
        // anonymous subclass of the open class.
        val request = object : StoryJsonRequest(this, url, Request.Method.GET, url, null,
            Response.Listener { response ->
                // Every answer closes the dialog; one that can't be shown says so.
                materialProgressDialog.dismiss()
                try {
                    if (mStatusCode == 200) {
                        val graphQl = response.getJSONObject("graphql")
                        // A response that has logging_page_id takes the profile-picture path; any
                        // other response goes through the private-account checks.
                        if (response.has("logging_page_id")) {
                            gettingProfilePic(graphQl)
                        } else {
                            checkingPrivateAccountOrNot(graphQl)
                        }
                    } else Toast.makeText(context, R.string.somethinfgwentwrong, Toast.LENGTH_SHORT).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(context, R.string.somethinfgwentwrong, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, R.string.somethinfgwentwrong, Toast.LENGTH_SHORT).show()
                }
            }, { _ ->
                if (mStatusCode == 404) {
                    if (AccountsUtil.accounts.isNotEmpty())
                        Toast.makeText(context, "Invalid Url", Toast.LENGTH_SHORT).show()
                    else
                        Toast.makeText(context, "Private Account Dialog", Toast.LENGTH_SHORT).show()
                } else if (mStatusCode == 500)
                    Toast.makeText(context, "Internet connectivity not good", Toast.LENGTH_SHORT).show()
                materialProgressDialog.dismiss()
            }) {}
        MySingleton.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Builds the post only when parsing yields a model; a null result shows nothing.
     */
    private fun gettingProfilePic(graphQl: JSONObject) {
        userDetailModel = savedPreferences.parsingUserProfilePic(graphQl)
        userDetailModel?.let { settingProfileData(it) }
    }

    private fun checkingPrivateAccountOrNot(graphQl: JSONObject) {
        // A private account goes on only if the user follows it; a public one goes straight to its
        // media.
        if (savedPreferences.parsingPrivateVariable(graphQl))
            checkingFollowedOrNot(graphQl)
        else
            gettingMediaFromLink(graphQl)
    }

    private fun checkingFollowedOrNot(graphQl: JSONObject) {
        // An unfollowed private account ends here with no message, after the dialog has already
        // closed.
        if (savedPreferences.parsingFollowByUserOrNot(graphQl)) {
            gettingMediaFromLink(graphQl)
        }
    }

    private fun gettingMediaFromLink(graphQl: JSONObject) {
        userDetailModel = savedPreferences.parsingMediaFromLink(graphQl)
        userDetailModel?.let { settingProfileData(it) }
    }

    private fun settingProfileData(userDetailModel: UserDetailModel) {
        // The response listener has already closed the progress dialog; closing again does nothing.
        materialProgressDialog.dismiss()

        // The caption stays "Caption not available" unless a non-null parsed caption replaces it;
        // the user name fills both fullName and username.
        val post = PostModel().apply {
            fullName = userDetailModel.userName
            profileUrl = userDetailModel.profilePic
            totalComments = userDetailModel.totalComments
            totalLikes = userDetailModel.totalLikes
            caption = "Caption not available"
            if (userDetailModel.caption != null)
                caption = userDetailModel.caption
            username = userDetailModel.userName
        }

        val instaContentList = arrayListOf<InstaContent>()
        // userMediaModelList must be non-null. A throw here is caught by the response listener's
        // catch blocks, which tell the user.
        userDetailModel.userMediaModelList!!.forEach {
            // Each media item becomes one InstaContent, and displayUrl serves as the thumbnail for
            // videos and images alike.
            val instaContent = InstaContent().apply {
                url = it.mediaUrl
                isVideo = it.isVideo
                videoThumbnailUrl = it.displayUrl
            }
            instaContentList.add(instaContent)
        }

        // The post then goes to MainActivity.loadContent. The cast needs the host activity to be
        // MainActivity; a failed cast is caught by the response listener's catch blocks as a
        // generic error.
        post.instaContent = instaContentList

        (context as MainActivity).loadContent(post)
    }

    private fun loadContent(post: PostModel) {}
}
