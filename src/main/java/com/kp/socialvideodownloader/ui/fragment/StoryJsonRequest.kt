/*
 * A Volley JSON request for the URL lookup that adds the active account's session to the headers
 * and copies each HTTP status it receives into the fragment's mStatusCode. Volley runs
 * parseNetworkResponse or parseNetworkError before it delivers to the listeners, so the fragment's
 * listeners read this request's status.
 */
package com.kp.socialvideodownloader.ui.fragment

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.kp.socialvideodownloader.utils.AccountsUtil
import org.json.JSONObject

// Sends the active account's session cookies and records the HTTP status code into the fragment
open class StoryJsonRequest(
    private val fragment: MainStoryFragment,
    private val url: String,
    method: Int, url1: String,
    jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) :
    JsonObjectRequest(method, url1, jsonRequest, listener, errorListener) {

    /**
     * When any account is saved, the default headers are replaced by a fixed User-Agent and a
     * Cookie of the form "ds_user_id=<id>;sessionid=<session>", and activeAccount must then be
     * non-null. With no accounts, Volley's default headers are used.
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val header: MutableMap<String, String> = HashMap()
        if (AccountsUtil.accounts.isNotEmpty()) {
            val activeAccount = AccountsUtil.activeAccount!!
            header["User-Agent"] =
                "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+"
            header["Cookie"] = "ds_user_id=" + activeAccount.ds_user_id + ";sessionid=" + activeAccount.sessionid
        } else
            return super.getHeaders()
        return header
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        // Recorded before JSON parsing, so a body that fails to parse still leaves its status in
        // the fragment.
        fragment.mStatusCode = response.statusCode
        return super.parseNetworkResponse(response)
    }


    override fun parseNetworkError(volleyError: VolleyError): VolleyError {
        try {
            // An error with no network response, such as no connection, throws here. The catch
            // keeps the previous mStatusCode, which the fragment's error listener then reads.
            fragment.mStatusCode = volleyError.networkResponse.statusCode
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.parseNetworkError(volleyError)
    }

}
