/*
 * Lets the user pick a saved account from AccountsUtil.getUsers and opens that account's
 * ProfileActivity. The list is loaded before initViews, which needs its size to choose between the
 * empty-state layout and the list. setupAdapter then creates the adapter that the text watcher
 * filters on every change to the search text.
 */
package com.kp.socialvideodownloader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.SearchUserAdapter
import com.kp.socialvideodownloader.listener.RVClickListener
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.utils.AccountsUtil
import com.kp.socialvideodownloader.utils.visible
import kotlinx.android.synthetic.main.activity_search.*
import java.util.ArrayList

class SearchActivity : BaseActivity(), RVClickListener {

    private var users: List<UserModel> = ArrayList()
    /**
     * Created in setupAdapter. The watcher's !! relies on it existing before the first text
     * change.
     */
    private var searchUserAdapter: SearchUserAdapter? = null
    override val contentViewResourceId: Int get() {
        return R.layout.activity_search
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        users = AccountsUtil.getUsers()
        initViews()
        setupAdapter()
    }

    private fun setupAdapter() {
        searchUserAdapter = SearchUserAdapter(this, users, this)
        listUsers.layoutManager = LinearLayoutManager(this)
        listUsers.adapter = searchUserAdapter
    }

    private fun initViews() {
        layoutNoRecord.visible(users.size == 0)
        listUsers.visible(users.size != 0)
        editTextSearch.requestFocus()
        editTextSearch.addTextChangedListener(textChangeListener)
        btnBack.setOnClickListener {
            this@SearchActivity.onBackPressed()
        }
    }

    /**
     * Built when the object is constructed, which is before onCreate, so initViews can register
     * it.
     */
    private val textChangeListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Each change filters again on the whole current text, through the adapter's Filter.
            searchUserAdapter!!.filter.filter(s.toString())
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    override fun onClick(position: Int) {
        // Looks up users by the clicked position and passes the name and image URL under the extra
        // keys that ProfileActivity reads.
        val selectedUser = users[position]
        val intent = Intent(this, ProfileActivity::class.java)
        intent.putExtra("username", selectedUser.userName)
        intent.putExtra("profile_url", selectedUser.image)
        startActivity(intent)
    }
}
