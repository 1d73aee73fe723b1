/*
 * Runs the app's home screen. On creation it builds the views, starts loading an interstitial ad,
 * and shows either the account pager or a login card, depending on whether the Paper store holds
 * any keys. Login, add-account and in-app update flows all report back through onActivityResult,
 * which uses the request code to decide whether to build the pager, refresh stories or check again
 * for an update. The init block creates the account listeners that AddAccountFragment receives
 * when the account row is tapped, and they call back into updateAccount and mainStoryFragment.
 * loadContent fills and expands the bottom sheet for one post, and the back key and close button
 * collapse it again.
 */
package com.kp.socialvideodownloader.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT
import com.bumptech.glide.Glide
import com.facebook.ads.InterstitialAd
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.PagerAdapter
import com.kp.socialvideodownloader.listener.AddAccountListener
import com.kp.socialvideodownloader.listener.ChangeAccountListener
import com.kp.socialvideodownloader.listener.PremiumPlanListener
import com.kp.socialvideodownloader.materialdialog.MaterialAlertDialog
import com.kp.socialvideodownloader.materialdialog.MaterialProgressDialog
import com.kp.socialvideodownloader.model.InstaUserModel
import com.kp.socialvideodownloader.model.PostModel
import com.kp.socialvideodownloader.ui.fragment.AddAccountFragment
import com.kp.socialvideodownloader.ui.fragment.DownloadFragment
import com.kp.socialvideodownloader.ui.fragment.HistoryFragment
import com.kp.socialvideodownloader.ui.fragment.MainStoryFragment
import com.kp.socialvideodownloader.ui.fragment.PremiumDialogFragment
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.NetworkUtil
import com.kp.socialvideodownloader.utils.PrefUtil
import com.kp.socialvideodownloader.utils.PremiumUtil
import com.kp.socialvideodownloader.utils.removeAccount
import com.kp.socialvideodownloader.utils.toast
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import eu.dkaratzas.android.inapp.update.Constants
import eu.dkaratzas.android.inapp.update.InAppUpdateManager
import eu.dkaratzas.android.inapp.update.InAppUpdateStatus
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), OnClickListener, PremiumPlanListener,
    InAppUpdateManager.InAppUpdateHandler {
    // Passes the layout to BaseActivity; the synthetic view references used below, such as
    // cardInstaLogin, pagerHome and bottomPost, resolve against this layout.
    override val contentViewResourceId: Int get() {
        return R.layout.activity_main
    }

    // Built in onCreate and used with !! in onActivityResult and in the snackbar action, so those
    // paths rely on onCreate having run first.
    var inAppUpdateManager: InAppUpdateManager? = null

    // Created once in initViews and reused each time setupPager builds an adapter, so
    // updateStories reaches the instance that is on screen.
    private lateinit var mainStoryFragment: MainStoryFragment
    private lateinit var historyFragment: HistoryFragment
    // Bound to bottomPost in initViews; this class only ever moves it between collapsed and
    // expanded.
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    // Assigned only when layoutAccount is tapped; onAccountRemoved dismisses it, and that callback
    // can only come from the fragment created there.
    private lateinit var accountFragment: AddAccountFragment
    // Both listeners are assigned in the init block at construction, before onCreate; their bodies
    // read mainStoryFragment only later, when they are invoked.
    private lateinit var changeAccountListener: ChangeAccountListener
    private lateinit var addAccountListener: AddAccountListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Must come before setupPager, which reads the lateinit fragments; reading them first
        // would throw UninitializedPropertyAccessException.
        initViews()
        loadInterAd()

        // Any key in the default Paper book counts as a saved account; an empty book leaves the
        // pager unbuilt and shows the login card.
        val allKeys = Paper.book().allKeys

        if (allKeys.isNotEmpty()) {
            setupPager()
            updateAccount()
            cardInstaLogin.visibility = View.GONE
        } else {
            cardInstaLogin.visibility = View.VISIBLE
        }

        cardInstaLogin.setOnClickListener(object : View.OnClickListener {
            /*
             *   ## Not connected with any instagram account
             */
            override fun onClick(v: View?) {
                // Storage permission is requested before the first login. Only the granted path is
                // handled here: it opens the login screen if a network is available and shows a
                // toast otherwise.
                val permissions = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )

                Permissions.check(this@MainActivity, permissions,
                    null, null, object : PermissionHandler() {
                        override fun onGranted() {
                            /**
                             *   External storage permissions granted
                             */

                            val mNwCheck = NetworkUtil.isNetworkAvailable(this@MainActivity)
                            if (mNwCheck) {
                                val intent = Intent(this@MainActivity, LoginWebViewActivity::class.java)
                                // RC_LOGIN2 marks the first login, as opposed to adding another
                                // account with RC_LOGIN. On success onActivityResult builds the
                                // pager, which onCreate skipped, and hides the card.
                                startActivityForResult(intent,
                                    RC_LOGIN2)
                            } else {
                                toast(this@MainActivity,
                                    getString(R.string.str_error_no_internet))
                            }

                        }
                    })
            }
        })

        // These three buttons open WebDownloadActivity with a title and a start URL as extras, and
        // they work without any saved account.
        findViewById<TextView>(R.id.download_story).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, WebDownloadActivity::class.java)
                    .putExtra("title", "Download Stories")
                    .putExtra("url", "https://www.storysaver.net/")
                )
            }
        })
        findViewById<TextView>(R.id.download_reel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, WebDownloadActivity::class.java)
                    .putExtra("title", "Download Reel")
                    .putExtra("url", "https://saveinsta.app/en/instagram-reels-video-download")
                )
            }
        })

        findViewById<TextView>(R.id.download_post).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, WebDownloadActivity::class.java)
                    .putExtra("title", "Download Post")
                    .putExtra("url", "https://saveinsta.app/en/instagram-photo-download")
                )
            }
        })
        // The request code given to the builder is matched again in onActivityResult;
        // handler(this) sends status changes to onInAppUpdateStatus and onInAppUpdateError.
        inAppUpdateManager = InAppUpdateManager.Builder(this, 786)
            .resumeUpdates(true) // Resume the update, if the update was stalled
            .mode(Constants.UpdateMode.IMMEDIATE)
            .snackBarMessage("An update has just been downloaded.")
            .snackBarAction("RESTART")
            .handler(this)

        inAppUpdateManager!!.checkForAppUpdate()

    }

    // The positive button first tries the market: URI; if no activity can handle it, the
    // ActivityNotFoundException is caught and the web store page opens instead.
    private fun showTheDialog(currentVersion: String, versionFromRemoteConfig: String) {
        val mat = MaterialAlertDialog(this@MainActivity)
        mat.setTitle("Product update")
        mat.setMessage("A new version is available, Would you like to upgrade?\n" +
                " (Current: $currentVersion Latest: $versionFromRemoteConfig)")
        mat.setCancelable(false)
        mat.setPositiveClick("OK", MaterialAlertDialog.PositiveClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.example.videosaver")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.videosaver")))
            }
        })
        mat.setNegativeClick("NOT NOW", MaterialAlertDialog.NegativeClickListener { dialog ->
            dialog.dismiss()
        })
        mat.show()
    }


    // Premium users never see the interstitial.
    override fun onResume() {
        super.onResume()

        if (PremiumUtil.isPremium()) return
        // An ad that has finished loading is shown and a new one starts loading at once, so a
        // later resume has one ready. On the first resume the ad requested in onCreate has
        // normally not finished loading, so nothing shows.
        if (interstitialAd != null && interstitialAd!!.isAdLoaded) {
            interstitialAd?.show()
            loadInterAd()
        }

    }

    private var interstitialAd: InterstitialAd? = null

    private fun loadInterAd() {
        // Each call replaces the current ad object with a new one for the FBINTERSTITIAL placement
        // and starts loading it.
        interstitialAd = InterstitialAd(this, FBINTERSTITIAL)

        interstitialAd!!.loadAd(interstitialAd!!
            .buildLoadAdConfig()
            .build())
    }

    private fun initViews() {
        mainStoryFragment = MainStoryFragment()
        historyFragment = HistoryFragment()
        bottomSheetBehavior = BottomSheetBehavior.from(bottomPost)
        layoutAccount.setOnClickListener(this)
        btnSearch.setOnClickListener(this)
        btnPremium.setOnClickListener(this)
        btnSettings.setOnClickListener(this)
        btnClose.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Only an expanded sheet is collapsed; in any other state the tap does nothing.
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) bottomSheetBehavior.state =
                    BottomSheetBehavior.STATE_COLLAPSED
            }
        })
    }

    private fun updateAccount() {
        // With no active account the header keeps its current image and name.
        val user = AccountsUtil.activeAccount ?: return

        Glide.with(this).load(user.image_url).into(imgViewProfile)

        var username = user.username!!

        // Long names are cut to fit: a 20-character name becomes its first 15 characters plus ".",
        // which is 16 characters, while 15 or fewer are shown unchanged.
        if (username.length > 15) {
            username = username.substring(0, 15) + "."
        }

        textViewUsername.text = username
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is acted on. The update code checks again, RC_LOGIN means an account was
        // added to a pager that already exists so stories are refreshed, and RC_LOGIN2 means the
        // first login.
        if (requestCode == 786 && resultCode == RESULT_OK) {
            inAppUpdateManager!!.checkForAppUpdate()
        } else if (requestCode == RC_LOGIN && resultCode == RESULT_OK) {
            mainStoryFragment.updateStories()
            updateAccount()

        } else if (requestCode == RC_LOGIN2 && resultCode == RESULT_OK) {
            setupPager()
            updateAccount()
            cardInstaLogin.visibility = View.GONE
        }
    }

    private fun setupPager() {
        // Each call makes a new adapter around the same two fragment instances. With two pages, an
        // offscreen limit of 3 keeps both pages alive.
        val adapter = PagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT)
        adapter.addFragment(mainStoryFragment, getString(R.string.tab_download))
        adapter.addFragment(historyFragment, getString(R.string.tab_history))
        pagerHome.offscreenPageLimit = 3
        pagerHome.adapter = adapter
        tabs.setupWithViewPager(pagerHome)
    }

    /**
     * Listeners for switching, removing and adding accounts
     */
    init {
        // Choosing the account that is already active does nothing; otherwise the new user becomes
        // active and both the stories and the header are refreshed.
        changeAccountListener = object : ChangeAccountListener {
            override fun onChangeAccount(user: InstaUserModel) {
                if (AccountsUtil.activeAccount?.username != user.username) {
                    AccountsUtil.activeAccount = user
                    mainStoryFragment.updateStories()
                    updateAccount()
                }
            }

            override fun onAccountRemoved(user: InstaUserModel) {
                // The account sheet is dismissed before removeAccount runs.
                accountFragment.dismiss()
                removeAccount(this@MainActivity, user)
            }
        }
        addAccountListener =
            object : AddAccountListener {
                /*
               *  ## Connected with any instagram account
               */
                override fun onAddAccount() {
                    // The limit comes from preferences and defaults to 5. With the default, 5
                    // saved accounts open the premium dialog and 4 open the login screen. The test
                    // is equality, so only an exact match triggers the dialog.
                    if (AccountsUtil.accounts.size == PrefUtil.getInt("regular_plan_account_limit",
                            5)) showPremiumDialog()
                    else {
                        val intent = Intent(this@MainActivity, LoginWebViewActivity::class.java)
                        startActivityForResult(intent, RC_LOGIN)
                    }
                }
            }
    }

    override fun onClick(view: View) {
        // Clicks are dispatched by view id for the views registered in initViews; any other id
        // only writes a debug log.
        when (view.id) {
            R.id.btnSearch -> {
                // Opens the Instagram site through any app that handles ACTION_VIEW for that URL.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com")))
            }
            R.id.layoutAccount -> {
                // A new sheet is created on every tap, carrying the listeners built in the init
                // block.
                accountFragment = AddAccountFragment(changeAccountListener, addAccountListener)
                accountFragment.show(supportFragmentManager, "add-account")
            }
            R.id.btnPremium -> {
                showPremiumDialog()
            }
            R.id.btnSettings -> {
                startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
            }
            else -> {
                Log.d("MainActivity", "Default Called")
            }
        }
    }

    // The dialog reports back through this activity's PremiumPlanListener methods, onWatchVideos
    // and onBuyPremiumPlan.
    private fun showPremiumDialog() {
        val premiumDialogFragment = PremiumDialogFragment()
        premiumDialogFragment.setListener(this)
        premiumDialogFragment.show(supportFragmentManager, "dialog")
    }

    override fun onWatchVideos() {
        // A progress dialog stays up for 1000 ms. The no-argument Handler posts to the looper of
        // the calling thread, here the main thread, and then dismisses the dialog and shows a
        // toast if no video is available.
        val materialProgressDialog = MaterialProgressDialog(this)
        materialProgressDialog.setMessage("Loading video...")
        materialProgressDialog.show()
        Handler().postDelayed(object : Runnable {
            override fun run() {
                materialProgressDialog.dismiss()
                if (!PremiumUtil.isVideoAvailable()) toast(this@MainActivity,
                    getString(R.string.video_not_available))
            }
        }, 1000)
    }

    override fun onBackPressed() {
        // The first back press collapses an expanded sheet, and only a press made while it is not
        // expanded reaches the default handling.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else super.onBackPressed()
    }

    // The toast shows the number of media items, or "null" when instaContent is null.
    fun loadContent(post: PostModel) {
        toast(this, "Post: ${post.instaContent?.size}")
        Log.d("ProfileUrl","Url ${post.profileUrl}")
        Glide.with(this)
            .load(post.profileUrl)
            .placeholder(getDrawable(R.drawable.ic_placeholder))
            .into(profileImg)
        textViewName.text = post.fullName

        // The Media and Caption pages are two DownloadFragment instances for the same post, told
        // apart by their mode constant. A new adapter replaces whatever the post pager showed
        // before.
        val pagerAdapter = PagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT)
        pagerAdapter.clear()
        val downloadFragment = DownloadFragment(post, DownloadFragment.MEDIA)
        pagerAdapter.addFragment(downloadFragment, getString(R.string.str_media))
        val captionFragment = DownloadFragment(post, DownloadFragment.CAPTION)
        pagerAdapter.addFragment(captionFragment, getString(R.string.caption))
        postPager.adapter = pagerAdapter
        postTab.setupWithViewPager(postPager)

        // The sheet is expanded only from the collapsed state; if it is already expanded it stays
        // that way with the new content.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) bottomSheetBehavior.state =
            BottomSheetBehavior.STATE_EXPANDED

    }

    override fun onBuyPremiumPlan() {
        toast(this, "Buy Premium Plan")
    }

    companion object {
        /**
         * Ad placement ids; only FBINTERSTITIAL is used in this class.
         */
        const val FBBANNER = "YOUR_FB_BANNER_PLACEMENT_ID"
        const val FBINTERSTITIAL = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID"
        const val FBNATIVE = "YOUR_FB_NATIVE_PLACEMENT_ID"
        /**
         * The two login codes must differ from each other and from the update request code so that
         * onActivityResult can tell the results apart.
         */
        private const val RC_LOGIN = 101
        private const val RC_LOGIN2 = 121

    }

    // Starts SettingsActivity in a new task, finishes the given context if it is an Activity, and
    // then ends the process.
    private fun triggerRebirth(context: Context) {
        val intent = Intent(context, SettingsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        if (context is Activity) context.finish()
        Runtime.getRuntime().exit(0)
    }

    override fun onInAppUpdateStatus(status: InAppUpdateStatus?) {
        // Only the downloaded state is handled. It shows a snackbar that stays until its action is
        // tapped, and the action calls completeUpdate to install the update.
        if (status!!.isDownloaded) {
            val view = window.decorView.findViewById<View>(android.R.id.content)
            val snackbar = Snackbar.make(view,
                "An update has just been downloaded.",
                Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction("RESTART") { inAppUpdateManager!!.completeUpdate() }
            snackbar.show()
        }
    }

    override fun onInAppUpdateError(code: Int, error: Throwable?) {
    }


}
