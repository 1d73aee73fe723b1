/*
 * StoryViewActivity fills only the names, picture and items, leaving caption null and the counts
 * at 0.
 */
package com.kp.socialvideodownloader.model

import java.io.Serializable

/**
 * A post, a profile picture or a user's stories, as the download sheets show it.
 */
class PostModel : Serializable {
    var fullName: String? = null
    var username: String? = null
    var profileUrl: String? = null
    var caption: String? = null
    var totalLikes: Int = 0
    var totalComments: Int = 0
    var instaContent: ArrayList<InstaContent>? = null
}
