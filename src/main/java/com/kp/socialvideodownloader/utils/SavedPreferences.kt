/*
 * Builds the app's models from JSON objects. Fields the code needs are read with getString or
 * getJSONObject, which throw JSONException when absent, while optional fields use opt calls that
 * fall back instead of failing. The privacy check, the follow check and parsingMediaFromLink all
 * go through owner, so a post answer must contain shortcode_media with an owner.
 */
package com.kp.socialvideodownloader.utils

import com.kp.socialvideodownloader.model.InstaUserModel
import com.kp.socialvideodownloader.model.UserDetailModel
import com.kp.socialvideodownloader.model.UserMediaModel
import com.kp.socialvideodownloader.model.UserModel
import org.json.JSONObject

/**
 * Parsers of Instagram's JSON answers.
 */
class SavedPreferences {

    /** The answer of /api/v1/users/<id>/info. */
    fun parsingInstaUserModel(response: JSONObject): InstaUserModel {
        val user = response.getJSONObject("user")
        return InstaUserModel().apply {
            username = user.getString("username")
            image_url = user.optString("profile_pic_url")
        }
    }

    /** A "user" of the reels tray. */
    fun parsingUserObject(user: JSONObject) = UserModel().apply {
        id = user.getString("pk")
        userName = user.getString("username")
        realName = user.optString("full_name")
        image = user.optString("profile_pic_url")
    }

    /** A profile's "graphql": its one item is the large profile picture. */
    fun parsingUserProfilePic(graphQl: JSONObject): UserDetailModel {
        val user = graphQl.getJSONObject("user")
        // Falls back to the normal-size picture when there is no large one.
        val picture = user.optString("profile_pic_url_hd", user.optString("profile_pic_url"))
        return UserDetailModel().apply {
            userName = user.getString("username")
            profilePic = user.optString("profile_pic_url")
            // A single picture item, whose download address and thumbnail are the same.
            userMediaModelList = arrayListOf(UserMediaModel(picture, false, picture))
        }
    }

    /**
     * Both this flag and the follow flag read as false when the owner object lacks them.
     */
    fun parsingPrivateVariable(graphQl: JSONObject) = owner(graphQl).optBoolean("is_private")

    fun parsingFollowByUserOrNot(graphQl: JSONObject) = owner(graphQl).optBoolean("followed_by_viewer")

    /** A post's "graphql": one item, or each child of a sidecar. */
    fun parsingMediaFromLink(graphQl: JSONObject): UserDetailModel {
        val media = graphQl.getJSONObject("shortcode_media")
        val children = media.optJSONObject("edge_sidecar_to_children")?.getJSONArray("edges")
        // A sidecar with three children gives three items in their given order. A single post
        // gives one item, built from the media object itself.
        val nodes = if (children == null) listOf(media)
        else (0 until children.length()).map { children.getJSONObject(it).getJSONObject("node") }
        return UserDetailModel().apply {
            userName = owner(graphQl).getString("username")
            profilePic = owner(graphQl).optString("profile_pic_url")
            // Null when there are no caption edges, since optJSONObject(0) on an empty array
            // returns null.
            caption = media.optJSONObject("edge_media_to_caption")?.getJSONArray("edges")
                ?.optJSONObject(0)?.getJSONObject("node")?.getString("text")
            totalLikes = media.optJSONObject("edge_media_preview_like")?.optInt("count") ?: 0
            totalComments = media.optJSONObject("edge_media_to_comment")?.optInt("count") ?: 0
            userMediaModelList = nodes.mapTo(ArrayList()) {
                val isVideo = it.optBoolean("is_video")
                val displayUrl = it.getString("display_url")
                // A video is fetched from video_url and shown with display_url. A picture uses
                // display_url for both.
                UserMediaModel(if (isVideo) it.getString("video_url") else displayUrl, isVideo, displayUrl)
            }
        }
    }

    private fun owner(graphQl: JSONObject) = graphQl.getJSONObject("shortcode_media").getJSONObject("owner")
}
