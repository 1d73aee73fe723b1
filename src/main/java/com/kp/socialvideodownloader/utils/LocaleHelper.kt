/*
 * Keeps the chosen language in a private preferences file named locale. setLocale applies the
 * language to the process default and to the given context's resources, and getPersistedData reads
 * it back with a fallback.
 */
package com.kp.socialvideodownloader.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    private const val SELECTED_LANGUAGE = "selected_language"

    private fun preferences(context: Context) = context.getSharedPreferences("locale", Context.MODE_PRIVATE)

    /**
     * The !! holds because a missing key returns the non-null default.
     */
    fun getPersistedData(context: Context, defaultLanguage: String): String =
        preferences(context).getString(SELECTED_LANGUAGE, defaultLanguage)!!

    /**
     * Persists the language and applies it to the context's resources. commit(), not apply(): a
     * restart may end the process right after.
     */
    fun setLocale(context: Context, language: String) {
        preferences(context).edit().putString(SELECTED_LANGUAGE, language).commit()
        val locale = Locale(language)
        Locale.setDefault(locale)
        // This is a copy, so the resources' own configuration changes only through
        // updateConfiguration below.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
