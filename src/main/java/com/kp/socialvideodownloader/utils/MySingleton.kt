/*
 * Builds the Volley queue once per process. Its HurlStack passes every request address through
 * rewrite before connecting, and getInstance hands the same instance to every caller.
 */
package com.kp.socialvideodownloader.utils

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley

/**
 * The app's one Volley request queue.
 */
class MySingleton private constructor(context: Context) {
    /**
     * The application context keeps the queue from holding on to an activity.
     */
    private val requestQueue: RequestQueue =
        Volley.newRequestQueue(context.applicationContext, HurlStack { rewrite(it) })

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        /** Setting: an address that stands in for Instagram's, such as a local test server. */
        const val INSTAGRAM_HOST = "instagram.host"
        private val INSTAGRAM = Regex("^https://(i|www)\\.instagram\\.com")
        private var instance: MySingleton? = null

        /**
         * The first call needs a non-null context. Later calls ignore their context and get the
         * instance created by the first.
         */
        @Synchronized
        fun getInstance(context: Context?): MySingleton =
            instance ?: MySingleton(context!!).also { instance = it }

        /** Without the setting the Instagram addresses stay as written. */
        private fun rewrite(url: String): String {
            val host = System.getProperty(INSTAGRAM_HOST) ?: return url
            // Only the scheme-and-host prefix of a www or i address is swapped for the setting's
            // value; the path stays unchanged. Other hosts are never touched.
            return url.replaceFirst(INSTAGRAM, host)
        }
    }
}
