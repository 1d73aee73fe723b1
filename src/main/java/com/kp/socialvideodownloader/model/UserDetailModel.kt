/*
 * UserDetailModel holds mutable fields, while each UserMediaModel is fixed at construction with
 * its URL, video flag and display picture.
 */
package com.kp.socialvideodownloader.model

/**
 * What a post or profile URL resolves to: its owner and its media items.
 */
class UserDetailModel {
    var userName: String? = null
    var profilePic: String? = null
    var caption: String? = null
    var totalLikes: Int = 0
    var totalComments: Int = 0
    var userMediaModelList: ArrayList<UserMediaModel>? = null
}

class UserMediaModel(val mediaUrl: String?, val isVideo: Boolean, val displayUrl: String?)
