/*
 * Reads integer settings from the private file app_settings. init must run before getInt, because
 * reading a lateinit field that was never set throws.
 */
package com.kp.socialvideodownloader.utils

import android.content.Context
import android.content.SharedPreferences

object PrefUtil {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    }

    fun getInt(key: String, defaultValue: Int) = preferences.getInt(key, defaultValue)
}
