/*
 * Every method goes through the nullable dialog, so callers need no null checks of their own when
 * no activity was given.
 */
package com.kp.socialvideodownloader.materialdialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.utils.visible

/**
 * A spinner in a rounded card, with an optional message under it. Without an activity it shows
 * nothing.
 */
open class MaterialProgressDialog(activity: Activity?) {
    /**
     * Back presses and outside taps do not close the dialog; only dismiss does. The transparent
     * window background lets the card's rounded corners show.
     */
    private val dialog: Dialog? = activity?.let {
        Dialog(it).apply {
            setContentView(R.layout.dialog_progress)
            setCancelable(false)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    fun setMessage(message: String) {
        // Makes the message view visible whatever its state in the layout.
        dialog?.findViewById<TextView>(R.id.textViewMessage)?.apply {
            text = message
            visible(true)
        }
    }

    fun setRadius(radius: Float) {
        dialog?.findViewById<CardView>(R.id.cardProgress)?.radius = radius
    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}

/**
 * The spinner alone, without a message.
 */
class MaterialProgress(activity: Activity?) : MaterialProgressDialog(activity)
