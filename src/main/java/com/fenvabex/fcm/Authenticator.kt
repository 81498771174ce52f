package com.fenvabex.fcm

import android.app.Activity
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.ui.QueryAuthResultDialog
import com.fenvabex.fcm.ui.RealNameDialog

/**
 * Runs the user's real-name check: the form, or the result query while the service still verifies.
 */
class Authenticator(private val user: User) {
    fun doAuth(activity: Activity) {
        if (user.realNameInfo.unfinished) {
            QueryAuthResultDialog.newInstance().setUser(user).show(activity)
        } else {
            RealNameDialog.newInstance().setUser(user).show(activity)
        }
    }

    fun queryAuthResultDelay(activity: Activity) {
        QueryAuthResultDialog.newInstance().setUser(user).setDelay(QUERY_DELAY_MS).show(activity)
    }

    companion object {
        /** How long the service is given before the result query, in milliseconds. */
        const val QUERY_DELAY_MS = 5000L
    }
}
