/*
 * Helpers for showing toasts, hiding views, and picking ad rows. isAdAvailable reads PrefUtil, so
 * PrefUtil.init must run first; with the default of 6, positions 5, 11 and 17 hold ads.
 */
package com.kp.socialvideodownloader.utils

import android.content.Context
import android.view.View
import android.widget.Toast

fun toast(context: Context?, text: String) {
    // A null context shows nothing.
    context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
}

@JvmName("toastIn")
fun Context.toast(text: String) = toast(this, text)

fun View.visible(isVisible: Boolean) {
    // Hidden views use GONE, so they take up no layout space.
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * An ad row takes the last place of each run of "number_of_items_per_ad" items (default 6).
 */
fun isAdAvailable(position: Int): Boolean =
    (position + 1) % PrefUtil.getInt("number_of_items_per_ad", 6) == 0
