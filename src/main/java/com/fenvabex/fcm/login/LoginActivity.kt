package com.fenvabex.fcm.login

import android.app.Activity
import android.os.Bundle
import com.fenvabex.utils.GameUtils

/**
 * The login screen after a logout: the player comes back to the game screen as a fresh player,
 * whose real-name check starts anew.
 */
class LoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GameUtils.startAppActivity(this)
        finish()
    }
}
