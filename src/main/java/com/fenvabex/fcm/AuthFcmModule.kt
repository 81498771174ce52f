/*
 * Links the game's native side to the anti-addiction system and stored account data as a module
 * with lifecycle hooks. Activity creation schedules AuthFcmSystem to start 3000 ms later on the
 * current activity. Its effect callback sends message 16 to native code and finishes every
 * activity. Native message 116 opens a logout dialog, and native query 155 returns the current
 * user's level. Activity destruction cancels a pending start and destroys AuthFcmSystem.
 */
package com.fenvabex.fcm

import android.content.Intent
import android.content.res.Configuration
import android.os.Handler

import com.fenvabex.account.R
import com.fenvabex.fcm.data.AccDataCenter
import com.fenvabex.fcm.ui.CustomDialog
import com.fenvabex.fcm.utils.FcmLog
import com.fenvabex.fcm.utils.FcmUtils
import com.fenvabex.modules.IModule
import com.fenvabex.modules.ModuleProvider
import com.fenvabex.utils.AppHelper

import wj.utils.WJUtils

class AuthFcmModule : IModule {
    /**
     * Set only in onActivityCreate, so onActivityDestroy must not run before it or the lateinit
     * read throws.
     */
    private lateinit var fcmHandler: Handler

    override fun onActivityCreate() {
        // A Handler built without a Looper uses the calling thread's looper, so the delayed start
        // runs on that thread.
        fcmHandler = Handler()
        fcmHandler.postDelayed({
            // Called when the anti-addiction system forces the game to exit.
            AuthFcmSystem.setHostActivity(ModuleProvider.get().activity)
                .setCallback(object : AuthFcmSystem.Callback {
                    override fun onFcmEffect() {
                        FcmLog.d("exit game")
                        WJUtils.sendMessageToCpp(16, "")
                        AppHelper.finishAll()
                    }
                }).start()
        }, 3000)
    }

    private fun startFcmSystem() {
    }

    /**
     * Shows the logout confirmation dialog when the game requests a logout.
     */
    override fun onReceiveCppMessage(msgId: Int, msg: String?) {
        when (msgId) {
            116 -> {
                // This flag sets both the dialog text and what confirming does: a re-login, or
                // removing the stored user, destroying the system and finishing all activities.
                val isCopyrightRelease = FcmUtils.isCopyrightRelease(ModuleProvider.get().application)
                CustomDialog.newInstance()
                    .setContent(if (isCopyrightRelease) R.string.logout_confirmation_1 else R.string.logout_confirmation)
                    .setPositiveButton(R.string.logout_sure) { _, _ ->
                        if (isCopyrightRelease) {
                            AuthFcmSystem.relLogin()
                        } else {
                            AccDataCenter.removeCurrentUser(ModuleProvider.get().application)
                            AuthFcmSystem.destroy()
                            AppHelper.finishAll()
                        }
                        WJUtils.sendMessageToCpp(16, "")
                        FcmLog.d("User logout finish.")
                    }
                    .setNegativeButton(R.string.logout_cancel)
                    .show(ModuleProvider.get().activity)
            }
        }
    }

    override fun onReceiveCppMessageAndReturn(msgId: Int, msg: String?): String? {
        var ret: String? = null
        when(msgId){
            155 -> {
                // A current user whose gameInfo level is 12 gives "12". A missing user, gameInfo
                // or level gives "0". Any other msgId returns null.
                ret = AccDataCenter.getCurrentUser(ModuleProvider.get().application)?.gameInfo?.level?.toString() ?: "0"
            }
        }
        return ret
    }

    override fun onActivityPause() {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onActivityResume() {
    }

    override fun onApplicationCreate() {
    }

    override fun onTerminate() {
    }

    override fun onRestart() {
    }

    override fun onActivityDestroy() {
        // Dropping the queued 3000 ms start keeps the system from starting after this destroy
        // call.
        fcmHandler.removeCallbacksAndMessages(null)
        AuthFcmSystem.destroy()
    }
}
