/*
 * Only isAd is fixed at construction; id, names and picture are set afterwards and may stay null.
 */
package com.kp.socialvideodownloader.model

import java.io.Serializable

/**
 * A user of the story tray or of a download; UserModel(true) is the ad placeholder row.
 */
class UserModel(val isAd: Boolean = false) : Serializable {
    var id: String? = null
    var userName: String? = null
    var realName: String? = null
    var image: String? = null
}
