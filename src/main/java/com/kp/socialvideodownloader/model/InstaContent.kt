package com.kp.socialvideodownloader.model

class InstaContent {
    var url: String? = null
    var isVideo: Boolean = false
    var videoThumbnailUrl: String? = null
}
