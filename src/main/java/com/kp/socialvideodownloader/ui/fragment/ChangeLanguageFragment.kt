/*
 * Bottom sheet that lists Constants.localeData through a LocaleAdapter. Tapping a language passes
 * its LocaleModel to the constructor callback and closes the sheet, and the close button closes it
 * without calling back.
 */
package com.kp.socialvideodownloader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.LocaleAdapter
import com.kp.socialvideodownloader.model.LocaleModel
import com.kp.socialvideodownloader.utils.Constants
import com.ornach.nobobutton.NoboButton
import kotlinx.android.synthetic.main.fragment_change_language.*

// Without a callback, as the system re-creates it after a rotation, the sheet closes at once.
class ChangeLanguageFragment(private val callback: ((LocaleModel) -> Unit)? = null) : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        if (callback == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<NoboButton>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        // The callback runs before dismiss. In SettingsActivity that callback ends the process, so
        // dismiss may never be reached.
        val adapter = LocaleAdapter(context!!, Constants.localeData) {
            callback?.invoke(it)
            dismiss()
        }
        // The synthetic listLanguages lookup resolves against the view returned from onCreateView.
        listLanguages.layoutManager = LinearLayoutManager(context)
        listLanguages.adapter = adapter
    }
}
