/*
 * A story passed in a list through an intent; StoryViewActivity turns each one into an
 * InstaContent.
 */
package com.kp.socialvideodownloader.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One story of a user: the media file and, for a video, its still picture.
 */
class StoryModel(val url: String?, val isVideo: Boolean, val displayUrl: String?) : Parcelable {

    /**
     * Reads in the order writeToParcel writes: url, the video flag as 1 or 0, then displayUrl.
     * Changing one side needs the same change in the other.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt() == 1, parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(if (isVideo) 1 else 0)
        parcel.writeString(displayUrl)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<StoryModel> {
        override fun createFromParcel(parcel: Parcel) = StoryModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<StoryModel>(size)
    }
}
