package com.fenvabex.fcm

import android.content.Context
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.User

/**
 * Tells the anti-addiction service when the player's session starts and ends.
 */
class UserBehaviorReport(private val user: User) {
    fun reportOnline(context: Context) {
        FcmRepository.reportBehavior(user, true)
    }

    fun reportOffline() {
        FcmRepository.reportBehavior(user, false)
    }
}
