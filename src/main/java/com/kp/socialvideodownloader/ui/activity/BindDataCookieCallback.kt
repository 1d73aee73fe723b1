/*
 * Receives and ignores the boolean result of clearing all WebView cookies.
 */
package com.kp.socialvideodownloader.ui.activity

import android.webkit.ValueCallback

internal object BindDataCookieCallback : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {}
}
