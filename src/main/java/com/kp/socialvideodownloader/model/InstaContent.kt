/*
 * One media item: its URL, its video flag and an optional still picture.
 */
package com.kp.socialvideodownloader.model

import java.io.Serializable

class InstaContent : Serializable {
    var url: String? = null
    var isVideo: Boolean = false
    var videoThumbnailUrl: String? = null
}
