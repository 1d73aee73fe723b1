/*
 * One shared holder: setCook fills it from a cookie string, and the getters read single values
 * back by name, returning null for a cookie that was not present.
 */
package com.kp.socialvideodownloader.utils

/**
 * The session cookies of the last login, parsed from the WebView's cookie string.
 */
class Cookies private constructor() {
    private val values = HashMap<String, String>()

    fun getCsrftoken() = values["csrftoken"]
    fun getSessionid() = values["sessionid"]
    fun getUrlgen() = values["urlgen"]
    fun getDs_user_id() = values["ds_user_id"]
    fun getMcd() = values["mcd"]
    fun getMid() = values["mid"]

    companion object {
        private val instance = Cookies()

        fun getInstance() = instance

        /**
         * Reads "name=value; name=value" pairs, replacing what an earlier cookie string set.
         */
        fun setCook(cookie: String) {
            instance.values.clear()
            for (part in cookie.split(";")) {
                val index = part.indexOf('=')
                // Example: " a=1; b=x=y" gives a to 1 and b to x=y. A part with no '=', or one
                // that starts with '=', is skipped.
                if (index > 0) instance.values[part.substring(0, index).trim()] = part.substring(index + 1).trim()
            }
        }
    }
}
