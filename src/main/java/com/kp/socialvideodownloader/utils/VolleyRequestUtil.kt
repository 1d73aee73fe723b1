/*
 * Sends GET requests for JSON through the shared MySingleton queue and reports the outcome to a
 * RequestCompleteListener. Each call builds a new request whose headers carry a fixed client
 * string and the account's cookies. Volley then delivers either the parsed object with true, or
 * false with null.
 */
package com.kp.socialvideodownloader.utils

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.kp.socialvideodownloader.model.InstaUserModel
import org.json.JSONObject

/**
 * GETs a JSON answer of Instagram's API on behalf of an account.
 */
class VolleyRequestUtil private constructor(private val context: Context) {
    interface RequestCompleteListener {
        fun onResponse(isSuccessFull: Boolean, response: JSONObject?)
    }

    /**
     * The account's ds_user_id and sessionid authorise the request; a failure reports false and no
     * answer.
     */
    fun get(url: String, account: InstaUserModel?, listener: RequestCompleteListener) {
        val request = object : JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { listener.onResponse(true, it) },
            Response.ErrorListener { listener.onResponse(false, null) }) {
            // These headers replace the request's defaults. With a null account, both cookie
            // values are written as the text null.
            override fun getHeaders(): MutableMap<String, String> = hashMapOf(
                "User-Agent" to USER_AGENT,
                "Cookie" to "ds_user_id=" + account?.ds_user_id + ";sessionid=" + account?.sessionid
            )
        }
        MySingleton.getInstance(context).addToRequestQueue(request)
    }

    companion object {
        private const val USER_AGENT =
            "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+"

        /**
         * Each call creates a new instance; only the queue behind it is shared.
         */
        fun init(context: Context) = VolleyRequestUtil(context)
    }
}
