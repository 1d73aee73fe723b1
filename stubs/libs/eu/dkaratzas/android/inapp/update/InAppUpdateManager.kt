// Stand-in for the eu.dkaratzas in-app update library. The app store is not here: a check reports
// "no update downloaded", unless a test's own call has set downloadedUpdate; completeUpdate then
// installs it.
package eu.dkaratzas.android.inapp.update

import android.app.Activity

object Constants {
    enum class UpdateMode { FLEXIBLE, IMMEDIATE }
}

class InAppUpdateStatus(val isDownloaded: Boolean)

class InAppUpdateManager private constructor() {
    interface InAppUpdateHandler {
        fun onInAppUpdateError(code: Int, error: Throwable?)
        fun onInAppUpdateStatus(status: InAppUpdateStatus?)
    }

    private var handler: InAppUpdateHandler? = null

    /**
     * These setters ignore their arguments, which the library keeps; completeUpdate here only
     * clears downloadedUpdate, with no install or restart.
     */
    fun resumeUpdates(resume: Boolean) = this

    fun mode(mode: Constants.UpdateMode) = this

    fun snackBarMessage(message: String) = this

    fun snackBarAction(action: String) = this

    fun handler(handler: InAppUpdateHandler) = apply { this.handler = handler }

    fun checkForAppUpdate() {
        handler?.onInAppUpdateStatus(InAppUpdateStatus(downloadedUpdate))
    }

    fun completeUpdate() {
        downloadedUpdate = false
    }

    companion object {
        /** Whether the store has downloaded an update; only a test sets it. */
        var downloadedUpdate = false

        fun Builder(activity: Activity, requestCode: Int) = InAppUpdateManager()
    }
}
