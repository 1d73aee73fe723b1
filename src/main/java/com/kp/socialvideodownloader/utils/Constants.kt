/*
 * Fixed storage folders under the external storage root, and the languages offered; both paths are
 * built again on every read.
 */
package com.kp.socialvideodownloader.utils

import android.os.Environment
import com.kp.socialvideodownloader.model.LocaleModel

object Constants {
    /** Downloaded media. */
    val DIRECTORY_PATH: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/StorySaver/Media/"

    /** Profile pictures of the users whose media was downloaded, one <username>.jpg each. */
    val DIRECTORY_PATH_USER: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/StorySaver/Users/"

    /**
     * The order here is the display order wherever this list is shown as given.
     */
    val localeData = listOf(
        LocaleModel("English", "en"),
        LocaleModel("Español", "es"),
        LocaleModel("Français", "fr"),
        LocaleModel("Deutsch", "de"),
        LocaleModel("हिन्दी", "hi")
    )
}
