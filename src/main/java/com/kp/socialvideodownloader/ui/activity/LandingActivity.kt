/*
 * Entry screen with a login card and a skip button. Tapping the card asks for storage read and
 * write permissions, then launches LoginWebViewActivity for a result if a network is available, or
 * shows a toast if not. A RESULT_OK reply under RC_LOGIN runs updateUI, which shows a progress
 * dialog for one second, then opens MainActivity and finishes this screen.
 */
package com.kp.socialvideodownloader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.materialdialog.MaterialProgressDialog
import com.kp.socialvideodownloader.utils.NetworkUtil
import com.kp.socialvideodownloader.utils.toast
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

class LandingActivity : BaseActivity() {
    override val contentViewResourceId: Int
        get() = R.layout.activity_landing


    private val loginListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            Permissions.check(this@LandingActivity, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE), null, null, object : PermissionHandler() {
                // Only the granted callback is overridden, so the network check runs only after
                // both permissions are granted.
                override fun onGranted() {

                    if (NetworkUtil.isNetworkAvailable(this@LandingActivity)) {
                        //open the login web view activity
                        val intent = Intent(this@LandingActivity, LoginWebViewActivity::class.java)
                        // The request code lets onActivityResult pick out this login reply from
                        // other results.
                        startActivityForResult(intent, RC_LOGIN)
                    } else {
                        toast(this@LandingActivity, getString(R.string.str_error_no_internet))
                    }
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<CardView>(R.id.cardInstaLogin).setOnClickListener(loginListener)

        findViewById<TextView>(R.id.skip_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike updateUI, this does not call finish, so the landing screen stays in the
                // back stack.
                startActivity(Intent(this@LandingActivity,MainActivity::class.java))
            }

        })
    }

    private fun updateUI() {
        val progressDialog = MaterialProgressDialog(this)
        progressDialog.setMessage(getString(R.string.logining_in))
        progressDialog.show()
        // The 1000 ms delay keeps the dialog on screen before navigating, and the dialog is
        // dismissed before MainActivity starts.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                progressDialog.dismiss()
                val intent = Intent(applicationContext, MainActivity::class.java)
                startActivity(intent)
                finish()
            }

        }, 1000)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled login or any other request code leaves the user on this screen.
        if (requestCode == RC_LOGIN && resultCode == RESULT_OK) {
            updateUI()
        }
    }

    companion object {
        private val RC_LOGIN = 121
    }

}
