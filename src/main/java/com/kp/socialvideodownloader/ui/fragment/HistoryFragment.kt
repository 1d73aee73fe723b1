/*
 * Lists downloaded media from Constants.DIRECTORY_PATH newest first, and hands saved profile
 * images from Constants.DIRECTORY_PATH_USER to the same adapter. Each onResume and each
 * pull-to-refresh runs loadHistory, which scans the folder and either shows the empty-state layout
 * or rebuilds the adapter when the set of file paths differs from the one on screen. Taps come
 * back through HistoryClickListener and index userList or historyList by adapter position, so both
 * must stay the lists the adapter was built with.
 */
package com.kp.socialvideodownloader.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.kp.socialvideodownloader.R
import com.kp.socialvideodownloader.adapter.HistoryAdapter
import com.kp.socialvideodownloader.listener.HistoryClickListener
import com.kp.socialvideodownloader.model.HistoryFilesModel
import com.kp.socialvideodownloader.model.UserModel
import com.kp.socialvideodownloader.ui.activity.PreviewActivity
import com.kp.socialvideodownloader.ui.activity.ProfileActivity
import com.kp.socialvideodownloader.ui.activity.SearchActivity
import com.kp.socialvideodownloader.utils.Constants
import com.kp.socialvideodownloader.utils.visible
import java.io.File
import java.util.ArrayList
import java.util.Comparator
import java.util.regex.Pattern

class HistoryFragment : Fragment(), HistoryClickListener {
    /**
     * Kept newest first after each rebuild and given to the adapter, so a tapped position indexes
     * it directly in onMediaSelect.
     */
    private var historyList: MutableList<HistoryFilesModel> = ArrayList()
    private var userList: MutableList<UserModel> = ArrayList()
    private lateinit var adapter: HistoryAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    /**
     * Only sets up the list and pull-to-refresh; the first load happens in onResume, which runs
     * after this.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.listHistory).layoutManager = LinearLayoutManager(context)
        // context!! relies on the fragment being attached, which holds while its view is being
        // created.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeColors(ContextCompat.getColor(context!!, R.color.colorPrimary))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Same path as onResume, so a refresh re-scans the folder and stops the spinner.
                loadHistory()

            }
        })
        requireView().findViewById<MaterialButton>(R.id.btnSearchUsers).setOnClickListener { startActivity(Intent(context, SearchActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        loadHistory()
    }

    /**
     * Clears the refresh spinner first, so it stops even when nothing changed; paths are compared
     * as sets, so the same files in another order count as unchanged.
     */
    private fun loadHistory() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        if (getHistory().isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.listHistory).visible(false)
            requireView().findViewById<ConstraintLayout>(R.id.layoutNoDownloads).visible(true)
        } else {
            // The list and adapter are rebuilt only when the files changed; the same files keep
            // the current list.
            if (historyList.map { it.filePath }.toSet() != getHistory().map { it.filePath }.toSet()) {
                userList = getUsers()
                historyList = getHistory()

                // Ascending by lastModified, then reversed below, gives newest first: timestamps
                // 100, 300, 200 sort to 100, 200, 300 and reverse to 300, 200, 100.
                historyList.sortWith(object : Comparator<HistoryFilesModel> {
                    override fun compare(e1: HistoryFilesModel, e2: HistoryFilesModel): Int {
                        val timeStamp1: Long = e1.timestamp
                        val timeStamp2: Long = e2.timestamp

                        if (timeStamp1 < timeStamp2)
                            return -1
                        return if (timeStamp1 == timeStamp2) 0 else 1
                    }
                })

                historyList.reverse()

                adapter = HistoryAdapter(context!!, userList, historyList, this@HistoryFragment)
                requireView().findViewById<RecyclerView>(R.id.listHistory).adapter = adapter
                requireView().findViewById<RecyclerView>(R.id.listHistory).visible(true)
                // Shown again here because the empty branch may have hidden the list on an earlier
                // pass.
                requireView().findViewById<ConstraintLayout>(R.id.layoutNoDownloads).visible(false)
            }
        }
    }

    /**
     * One UserModel per plain file: image is the absolute path and userName is the name up to its
     * last dot, so user1.jpg gives user1. A null from listFiles gives an empty list.
     */
    private fun getUsers(): MutableList<UserModel> {
        val userList = ArrayList<UserModel>()
        val allFiles = File(Constants.DIRECTORY_PATH_USER).listFiles()
        allFiles?.forEach { file ->
            if (!file.isDirectory) {
                val user = UserModel()
                user.image = file.absolutePath
                user.userName = file.name.substring(0, file.name.lastIndexOf("."))
                userList.add(user)
            }
        }
        return userList
    }

    /**
     * Subfolders are skipped; isVideo is true only for paths ending in .mp4, and timestamp is
     * lastModified, which loadHistory sorts on. A null from listFiles gives an empty list.
     */
    private fun getHistory(): MutableList<HistoryFilesModel> {
        val historyList = ArrayList<HistoryFilesModel>()
        val filesInHistory = File(Constants.DIRECTORY_PATH).listFiles()
        filesInHistory?.forEach { file ->
            if (!file.isDirectory) {
                val filePath = file.absolutePath
                val model = HistoryFilesModel()
                model.filePath = file.absolutePath
                model.filename = file.name
                model.isVideo = filePath.endsWith(".mp4")
                model.username = file.name
                model.timestamp = file.lastModified()
                historyList.add(model)
            }
        }
        return historyList
    }

    private fun processUsername(username: String): String {
        var processedUsername = username
        val pattern = Pattern.compile("[^0-9]*([0-9]+).*")
        val matcher = pattern.matcher(username)
        if (matcher.matches()) {
            val digitsInUsername = matcher.group(1)
            val indexOfDigitsInUsername: Int = username.indexOf(digitsInUsername, 0) - 1
            processedUsername = username.substring(0, indexOfDigitsInUsername)
        }
        return processedUsername
    }

    /**
     * position comes from the adapter and indexes userList; the user name and image path go to
     * ProfileActivity as extras.
     */
    override fun onUserSelect(position: Int) {
        val user: UserModel = userList[position]
        val intent = Intent(context, ProfileActivity::class.java)
        intent.putExtra("username", user.userName)
        intent.putExtra("profile_url", user.image)
        startActivity(intent)
    }

    /**
     * Passes the whole newest-first list and the tapped position, so the preview starts at that
     * item in the same order; the cast holds because getHistory builds an ArrayList.
     */
    override fun onMediaSelect(position: Int) {
        val intent = Intent(context, PreviewActivity::class.java)
        intent.putParcelableArrayListExtra("preview_obj", (historyList as ArrayList<HistoryFilesModel>))
        intent.putExtra("preview_pos", position)
        startActivity(intent)
    }

}
