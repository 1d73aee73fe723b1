/*
 * Wraps an AlertDialog.Builder: callers set the text and buttons, then call show. Each button
 * callback receives this wrapper, so the handler can dismiss through it.
 */
package com.kp.socialvideodownloader.materialdialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * An alert with a title, a message and a positive and a negative button.
 */
class MaterialAlertDialog(context: Context?) {
    fun interface PositiveClickListener {
        fun onClick(dialog: MaterialAlertDialog)
    }

    fun interface NegativeClickListener {
        fun onClick(dialog: MaterialAlertDialog)
    }

    /**
     * A null context throws here, at construction.
     */
    private val builder = AlertDialog.Builder(context!!)
    private var dialog: AlertDialog? = null

    fun setTitle(title: String) {
        builder.setTitle(title)
    }

    fun setMessage(message: String) {
        builder.setMessage(message)
    }

    fun setCancelable(cancelable: Boolean) {
        builder.setCancelable(cancelable)
    }

    fun setPositiveClick(text: String, listener: PositiveClickListener) {
        builder.setPositiveButton(text) { _, _ -> listener.onClick(this) }
    }

    fun setNegativeClick(text: String, listener: NegativeClickListener) {
        builder.setNegativeButton(text) { _, _ -> listener.onClick(this) }
    }

    fun show() {
        // Setters called after show change only the builder, not the dialog already on screen.
        dialog = builder.show()
    }

    fun dismiss() {
        // Does nothing before show has been called.
        dialog?.dismiss()
    }
}
