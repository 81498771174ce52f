/*
 * Keeps one user at a time as a JSON string under a single key in a private preferences file;
 * saving overwrites the stored user, and updateUserInfo is the same write.
 */
package com.fenvabex.fcm.data

import android.content.Context
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.utils.JSONUtils

/**
 * The current user, kept as JSON in the app's SharedPreferences.
 */
object AccDataCenter {
    private const val SP_NAME = "fcm_account"
    private const val KEY_CURRENT_USER = "current_user"

    fun getCurrentUser(context: Context): User? =
        JSONUtils.fromJson(sp(context).getString(KEY_CURRENT_USER, null), User::class.java)

    fun saveCurrentUser(context: Context, user: User) {
        // apply commits to memory at once and writes to disk in the background, so a read right
        // after already sees the new user.
        sp(context).edit().putString(KEY_CURRENT_USER, JSONUtils.toJson(user)).apply()
    }

    fun updateUserInfo(context: Context, user: User) = saveCurrentUser(context, user)

    fun removeCurrentUser(context: Context) {
        sp(context).edit().remove(KEY_CURRENT_USER).apply()
    }

    private fun sp(context: Context) = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
}
