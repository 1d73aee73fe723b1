/*
 * A chosen media item handed to DownloadUtil: its URL and whether it is treated as a video.
 */
package com.kp.socialvideodownloader.model

data class SelectedContent(val url: String, val isVideo: Boolean)
