/*
 * Callback interfaces through which adapters and dialogs report a user's choice to a screen. Each
 * passes only a position or the chosen model, and the receiver does the work.
 */
package com.kp.socialvideodownloader.listener

import com.kp.socialvideodownloader.model.HistoryFilesModel
import com.kp.socialvideodownloader.model.InstaUserModel
import com.kp.socialvideodownloader.model.UserModel

interface RVClickListener {
    fun onClick(position: Int)
}

interface AddAccountListener {
    fun onAddAccount()
}

interface ChangeAccountListener {
    fun onChangeAccount(user: InstaUserModel)
    fun onAccountRemoved(user: InstaUserModel)
}

interface PremiumPlanListener {
    fun onWatchVideos()
    fun onBuyPremiumPlan()
}

interface PlayVideoListener {
    fun onPLay(file: HistoryFilesModel?)
}

interface HistoryClickListener {
    /**
     * Both positions are indexes into their own lists, users or files, not adapter positions.
     */
    fun onUserSelect(position: Int)
    fun onMediaSelect(position: Int)
}

interface StorySelectListener {
    fun onStorySelect(userModel: UserModel?)
}
