/*
 * Handles a failed profile request by printing its stack trace and does nothing else.
 */
package com.kp.socialvideodownloader.ui.activity

import com.android.volley.Response
import com.android.volley.VolleyError

internal object ParsingUserDataErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
    }
}
