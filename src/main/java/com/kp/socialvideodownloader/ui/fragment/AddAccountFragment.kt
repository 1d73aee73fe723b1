/*
 * Bottom sheet that lists the stored accounts from AccountsUtil.accounts and registers itself as
 * the adapter's ChangeAccountListener. A chosen account is forwarded to the host's listener, and a
 * removed one goes through removeAccount. The add row notifies the optional AddAccountListener.
 * Every one of these actions then dismisses the sheet.
 */
package com.kp.socialvideodownloader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.AccountsAdapter
import com.kp.socialvideodownloader.listener.AddAccountListener
import com.kp.socialvideodownloader.listener.ChangeAccountListener
import com.kp.socialvideodownloader.model.InstaUserModel
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.removeAccount
import kotlinx.android.synthetic.main.fragment_add_account.view.*

// Without arguments, as the system re-creates it after a rotation, the sheet has no listeners and
// closes at once.
class AddAccountFragment(
    private val changeAccountListener: ChangeAccountListener? = null,
    private val addAccountListener: AddAccountListener? = null
) : BottomSheetDialogFragment(), ChangeAccountListener {
    // Assigned in setupAdapter during onViewCreated and not read anywhere else.
    private lateinit var adapter: AccountsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // Only the change listener is checked. With a null add listener the sheet stays open, and
        // the add row then just closes it.
        if (changeAccountListener == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers call requireView, so they must run here and not before the view exists.
        initViews()
        setupAdapter()
    }

    private fun setupAdapter() {
        // The adapter gets this fragment rather than the host's listener, so each event passes
        // through the overrides below and closes the sheet.
        adapter = AccountsAdapter(context!!, AccountsUtil.accounts, this@AddAccountFragment)
        requireView().listAccounts.layoutManager = LinearLayoutManager(context)
        requireView().listAccounts.adapter = adapter
    }

    private fun initViews() {
        requireView().btnClose.setOnClickListener { dismiss() }
        requireView().layoutAdd.setOnClickListener {
            addAccountListener?.onAddAccount()
            dismiss()
        }
    }

    override fun onChangeAccount(user: InstaUserModel) {
        changeAccountListener?.onChangeAccount(user)
        dismiss()
    }

    override fun onAccountRemoved(user: InstaUserModel) {
        // If the fragment is detached, nothing is removed but the sheet is still dismissed.
        activity?.let {
            removeAccount(it, user)
        }
        dismiss()
    }
}
