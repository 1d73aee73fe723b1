// Stand-in for the nabinbhandari Android permissions library: permissions already granted call
// onGranted at once; otherwise PermissionsActivity asks the user and reports the answer.
package com.nabinbhandari.android.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat

abstract class PermissionHandler {
    abstract fun onGranted()

    open fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {}
}

object Permissions {
    @JvmStatic
    fun check(context: Context?, permission: String, rationale: String?, handler: PermissionHandler) =
        check(context, arrayOf(permission), rationale, null, handler)

    /**
     * This stub ignores rationale and options and asks for the missing permissions at once, unlike
     * the library, which can first show the rationale in a dialog and takes its dialog texts from
     * options.
     */
    @JvmStatic
    fun check(context: Context?, permissions: Array<String>, rationale: String?, options: Any?, handler: PermissionHandler) {
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(context!!, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) return handler.onGranted()
        PermissionsActivity.handler = handler
        context!!.startActivity(Intent(context, PermissionsActivity::class.java)
            .putExtra(PermissionsActivity.PERMISSIONS, denied.toTypedArray())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

class PermissionsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissions(intent.getStringArrayExtra(PERMISSIONS)!!, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val denied = permissions.filterIndexedTo(ArrayList()) { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
        val reported = handler
        handler = null
        finish()
        if (denied.isEmpty()) reported?.onGranted() else reported?.onDenied(this, denied)
    }

    companion object {
        const val PERMISSIONS = "permissions"
        var handler: PermissionHandler? = null
    }
}
