/*
 * Requests one user's reel media through VolleyRequestUtil and turns each item into a StoryModel,
 * in answer order. The listener is read only when the answer arrives, so it must be set by then or
 * the result is dropped.
 */
package com.kp.socialvideodownloader.utils.storyloader

import android.content.Context
import com.kp.socialvideodownloader.model.InstaUserModel
import com.kp.socialvideodownloader.model.StoryModel
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.utils.VolleyRequestUtil
import org.json.JSONObject

/**
 * Loads the current stories of one user, as seen by the given account.
 */
class StoryLoader(private val context: Context, private val user: UserModel, private val account: InstaUserModel?) {
    private var listener: StoryLoadListener? = null

    fun setListener(listener: StoryLoadListener) {
        this.listener = listener
    }

    fun loadStories() {
        val url = "https://i.instagram.com/api/v1/feed/user/${user.id}/reel_media/"
        VolleyRequestUtil.init(context).get(url, account, object : VolleyRequestUtil.RequestCompleteListener {
            override fun onResponse(isSuccessFull: Boolean, response: JSONObject?) {
                val items = response?.optJSONArray("items")
                when {
                    // A failed request and an answer without items give the same message. An empty
                    // items array gets its own message.
                    !isSuccessFull || items == null -> listener?.onError("Could not load the stories of ${user.userName}")
                    items.length() == 0 -> listener?.onError("${user.userName} has no stories")
                    else -> listener?.onSuccessful((0 until items.length()).mapTo(ArrayList()) {
                        val item = items.getJSONObject(it)
                        // Only the first picture candidate is used.
                        val picture = item.getJSONObject("image_versions2").getJSONArray("candidates")
                            .getJSONObject(0).getString("url")
                        // media_type 2 is a video; 1 a picture.
                        val isVideo = item.optInt("media_type") == 2
                        // Only the first video version is used. A picture item reuses its picture
                        // address in the video slot.
                        val video = if (isVideo) item.getJSONArray("video_versions").getJSONObject(0).getString("url") else picture
                        StoryModel(video, isVideo, picture)
                    })
                }
            }
        })
    }
}
