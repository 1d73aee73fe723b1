/*
 * Carries a downloaded file's path, name, media kind, owner and timestamp between screens via
 * Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 * Adding a field therefore means adding it at the same place in both.
 */
package com.kp.socialvideodownloader.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A downloaded file of the history and preview screens.
 */
class HistoryFilesModel() : Parcelable {
    var filePath: String? = null
    var filename: String? = null
    var isVideo: Boolean = false
    var username: String? = null
    var timestamp: Long = 0

    constructor(parcel: Parcel) : this() {
        filePath = parcel.readString()
        filename = parcel.readString()
        // The Boolean travels as an int: 1 for a video, 0 otherwise.
        isVideo = parcel.readInt() == 1
        username = parcel.readString()
        timestamp = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
        parcel.writeString(filename)
        parcel.writeInt(if (isVideo) 1 else 0)
        parcel.writeString(username)
        parcel.writeLong(timestamp)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HistoryFilesModel> {
        override fun createFromParcel(parcel: Parcel) = HistoryFilesModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<HistoryFilesModel>(size)
    }
}
