/*
 * Opens screens outside the app through implicit intents started from the given context: the store
 * listing, a privacy page and the system share sheet.
 */
package com.kp.socialvideodownloader.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object InfoUtil {
    /** The app's store page, in the store app or else on the web. */
    fun rateApp(context: Context) {
        try {
            // The market scheme needs a store app. Without one, ActivityNotFoundException sends
            // control to the web address below.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
        }
    }

    fun openPrivacyPolicy(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun shareApp(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser is shown every time, even if the user has set a default share target.
        context.startActivity(Intent.createChooser(intent, "Share via"))
    }
}
