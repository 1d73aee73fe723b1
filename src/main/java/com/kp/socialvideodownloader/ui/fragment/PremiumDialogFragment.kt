/*
 * A bottom sheet with two choices that closes itself and then calls the matching
 * PremiumPlanListener method.
 */
package com.kp.socialvideodownloader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.listener.PremiumPlanListener
import kotlinx.android.synthetic.main.fragment_premium.view.*

/**
 * Offers premium for a watched video or a purchase; the listener carries out the choice.
 */
class PremiumDialogFragment : BottomSheetDialogFragment() {
    // Not saved with the fragment's state. While it is null, the buttons only close the sheet.
    private var listener: PremiumPlanListener? = null

    fun setListener(listener: PremiumPlanListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_premium, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.btnWatchVideo.setOnClickListener {
            // dismiss runs before the callback, so the sheet is already closing when the listener
            // acts.
            dismiss()
            listener?.onWatchVideos()
        }
        view.btnBuy.setOnClickListener {
            dismiss()
            listener?.onBuyPremiumPlan()
        }
    }
}
