/*
 * Base activity that inflates each subclass's layout, named by contentViewResourceId, in onCreate.
 */
package com.kp.socialvideodownloader.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclass findViewById calls work only after this super.onCreate step.
        setContentView(contentViewResourceId)
    }

    override fun onResume() {
        super.onResume()

    }

    abstract val contentViewResourceId: Int
}
