/*
 * Every read goes to Paper again, with nothing cached, so values always reflect the last write.
 * The active account is kept only as an id and is looked up in the default book on each get.
 */
package com.kp.socialvideodownloader.utils

import android.app.Activity
import android.content.Intent
import com.kp.socialvideodownloader.model.InstaUserModel
import com.kp.socialvideodownloader.model.UserModel
import io.paperdb.Paper

/**
 * Accounts live in Paper's default book, keyed by ds_user_id, and nothing else does. The active
 * account's key and the users saved by downloads have books of their own.
 */
object AccountsUtil {
    private const val ACTIVE_BOOK = "active_account"
    private const val ACTIVE_KEY = "ds_user_id"
    private const val USERS_BOOK = "saved_users"

    val accounts: List<InstaUserModel>
        get() = Paper.book().allKeys.mapNotNull { Paper.book().read<InstaUserModel>(it) }

    /**
     * Returns null when no id is recorded or when the recorded id has no stored account.
     */
    var activeAccount: InstaUserModel?
        get() = Paper.book(ACTIVE_BOOK).read<String>(ACTIVE_KEY)?.let { Paper.book().read<InstaUserModel>(it) }
        set(value) {
            if (value == null) Paper.book(ACTIVE_BOOK).delete(ACTIVE_KEY)
            else Paper.book(ACTIVE_BOOK).write(ACTIVE_KEY, value.ds_user_id)
        }

    /**
     * True as soon as any account is stored, whether or not one is active.
     */
    fun isLoggedIn() = Paper.book().allKeys.isNotEmpty()

    /**
     * Stores the account, or replaces the stored one with the same id, and makes it active.
     */
    fun addAccount(account: InstaUserModel) {
        Paper.book().write(account.ds_user_id, account)
        activeAccount = account
    }

    fun getUsers(): List<UserModel> =
        Paper.book(USERS_BOOK).allKeys.mapNotNull { Paper.book(USERS_BOOK).read<UserModel>(it) }

    fun addUser(user: UserModel) {
        // Keyed by userName, so saving the same user again overwrites the earlier entry; a null
        // userName throws.
        Paper.book(USERS_BOOK).write(user.userName!!, user)
    }
}

/**
 * Deletes the account; when it was the active one another becomes active. The screen it was
 * called from starts again to show the new state.
 */
fun removeAccount(activity: Activity, user: InstaUserModel) {
    val wasActive = AccountsUtil.activeAccount?.ds_user_id == user.ds_user_id
    Paper.book().delete(user.ds_user_id)
    // Example: removing the active account A while B and C are stored makes whichever key Paper
    // lists first active, or clears the active account when none remain.
    if (wasActive) AccountsUtil.activeAccount = AccountsUtil.accounts.firstOrNull()
    activity.startActivity(Intent(activity, activity.javaClass))
    activity.finish()
}
