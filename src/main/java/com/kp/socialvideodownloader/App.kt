/*
 * Prepares each new app process before any screen runs: Paper's key-value storage and PrefUtil are
 * set up first, then the persisted language is applied, with "en" passed as the default.
 */
package com.kp.socialvideodownloader

import android.app.Application
import com.kp.socialvideodownloader.utils.LocaleHelper
import com.kp.socialvideodownloader.utils.PrefUtil
import io.paperdb.Paper

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Paper.init(this)
        PrefUtil.init(this)
        // A language change restarts the process; the new one applies the persisted language here.
        LocaleHelper.setLocale(this, LocaleHelper.getPersistedData(this, "en"))
    }
}
