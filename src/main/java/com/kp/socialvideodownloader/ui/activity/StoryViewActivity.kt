/*
 * Turns the intent's stories and user into a PostModel and hands it to the download sheet. The
 * activity sets no layout of its own, so its lifetime is tied to the sheet through fragment
 * lifecycle callbacks.
 */
package com.kp.socialvideodownloader.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.kp.socialvideodownloader.model.InstaContent
import com.kp.socialvideodownloader.model.PostModel
import com.kp.socialvideodownloader.model.StoryModel
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.ui.fragment.DownloadDialogFragment

/**
 * Shows a user's stories ("story_list", "user_model") in the download sheet, and closes with it;
 * a rotation keeps the sheet that the system re-creates.
 */
class StoryViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are required: a missing list, or a missing or wrong-typed user, throws and
        // the activity fails to start.
        val stories = intent.getParcelableArrayListExtra<StoryModel>("story_list")!!
        val user = intent.getSerializableExtra("user_model") as UserModel
        val post = PostModel().apply {
            fullName = user.realName
            username = user.userName
            profileUrl = user.image
            // A story's displayUrl becomes the item's thumbnail, which ContentAdapter shows in
            // place of the media URL.
            instaContent = stories.mapTo(ArrayList()) {
                InstaContent().apply {
                    url = it.url
                    isVideo = it.isVideo
                    videoThumbnailUrl = it.displayUrl
                }
            }
        }
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(manager: FragmentManager, fragment: Fragment) {
                // A direct child fragment destroyed outside a configuration change ends the
                // activity, so dismissing the sheet returns to the previous screen.
                if (!isChangingConfigurations) finish()
            }
        }, false)
        if (savedInstanceState == null) DownloadDialogFragment(post).show(supportFragmentManager, "stories")
    }
}
