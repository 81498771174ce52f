/*
 * Drives the minor-protection flow for the host game. setHostActivity loads or creates the stored
 * User and builds the Authenticator and FcmPolicyManager around that same instance. start then
 * branches on realNameInfo.classify to open authentication, send a pass event to the game side, or
 * launch the juvenile policy. Results come back through onAction, whose integer codes decide
 * whether to show a dialog, retry a query, re-run authentication or fire the Callback. All state
 * lives in this singleton, so setDebuggable must precede setHostActivity, which must precede start
 * or onAction.
 */
package com.fenvabex.fcm

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.fenvabex.account.R
import com.fenvabex.fcm.data.AccDataCenter
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.login.LoginActivity
import com.fenvabex.fcm.ui.CustomDialog
import com.fenvabex.fcm.utils.FcmLog
import com.fenvabex.fcm.utils.FcmUtils
import com.fenvabex.modules.ModuleProvider
import java.lang.ref.WeakReference
import wj.utils.WJUtils

object AuthFcmSystem {
    /**
     * These values match realNameInfo.classify.
     */
    private const val NO_REAL_NAME = 0
    private const val REAL_NAME = 1
    internal const val LIMIT_GAME = 2

    /**
     * Local code that onAction handles like 2000, ending in Callback.onFcmEffect.
     */
    private const val ACTION_EXIT = 1000

    /**
     * Weak references keep this singleton from holding the host alive. Every later !! on get()
     * assumes the host still exists.
     */
    private lateinit var contextReference: WeakReference<Context>
    private lateinit var activityReference: WeakReference<Activity>
    private lateinit var user: User
    private lateinit var authenticator: Authenticator
    private var callback: Callback? = null
    private lateinit var fcmPolicyManager: FcmPolicyManager
    /**
     * Read during setHostActivity by getUser and FcmRepository.init, so it must be set before that
     * call.
     */
    private var debuggable = false

    fun setDebuggable(debug: Boolean): AuthFcmSystem {
        this.debuggable = debug
        return this
    }

    fun setHostActivity(activity: Activity): AuthFcmSystem {
        activityReference = WeakReference(activity)
        contextReference = WeakReference(activity.applicationContext)
        // contextReference is assigned first because getUser reads it, and user must exist before
        // both helpers are built on it.
        user = getUser()
        authenticator = Authenticator(user)
        fcmPolicyManager = FcmPolicyManager(user)
        FcmRepository.init(FcmUtils.getBizId(activity.applicationContext), debuggable)
        return this
    }

    fun setCallback(callback: Callback): AuthFcmSystem {
        this.callback = callback
        return this
    }

    fun start() {
        FcmLog.d("Start fcm System.")
        // A classify outside 0..2 matches no branch, so start does nothing.
        when (user.realNameInfo.classify) {
            NO_REAL_NAME -> {
                // 弹出防沉迷系统认证弹窗
                authenticator.doAuth(activityReference.get()!!)
            }
            REAL_NAME -> {
                FcmLog.d("Current user is adult.")
                // 发送事件给主工程，告知防沉迷已认证成功
                sendFcmPassEvent()
            }
            LIMIT_GAME -> {
                FcmLog.d("Current user is juvenile.")
                // 未成年人启动防沉迷策略
                fcmPolicyManager.launchFcmPolicy(contextReference.get()!!)
            }
        }
    }

    fun destroy() {
        // A second destroy (logout, then the game screen's own) or one before start has nothing to clear.
        if (!::contextReference.isInitialized || contextReference.get() == null) return
        // Requests are cancelled, the offline report is sent and policy work is stopped while the
        // context is still held. Clearing the references last makes the guard above skip later
        // calls.
        FcmRepository.cancelAll()
        fcmPolicyManager.userOffline(contextReference.get()!!)
        fcmPolicyManager.stopFcmPolicy(contextReference.get()!!)
        callback = null
        contextReference.clear()
        activityReference.clear()
    }

    /**
     * Clears the stored user, tears the system down, then replaces the current activity with
     * LoginActivity. With no current activity, only the cleanup happens.
     */
    fun relLogin() {
        // 删除本地登陆数据
        AccDataCenter.removeCurrentUser(ModuleProvider.get().application)
        destroy()
        ModuleProvider.get().activity?.let {
            it.startActivity(Intent(it, LoginActivity::class.java))
            it.finish()
        }
    }

    /**
     * With unfinished true, the previous pi is kept while name and idNum are overwritten. The
     * whole user is then persisted.
     */
    internal fun updateUser(name: String, num: String, pi: String, unfinished: Boolean = false) {
        user.realNameInfo.name = name
        user.realNameInfo.idNum = num
        if (!unfinished) {
            user.realNameInfo.pi = pi
        }
        user.realNameInfo.unfinished = unfinished
        AccDataCenter.updateUserInfo(contextReference.get()!!, user)
    }

    /**
     * Only the in-memory fields change here. The stored copy keeps its values until updateUser
     * writes it.
     */
    internal fun resetUserRealNameInfo() {
        user.realNameInfo.name = ""
        user.realNameInfo.idNum = ""
        user.realNameInfo.pi = ""
        user.realNameInfo.unfinished = false
    }

    /**
     * Returns the stored current user. On first run, it makes one with a generated id and saves it
     * so later launches find it.
     */
    private fun getUser(): User {
        var user: User?
        AccDataCenter.getCurrentUser(contextReference.get()!!).also {
            user = it
            if (user != null) FcmLog.d("User already login.")
            else {
                FcmLog.d("User not login.")
                val userId = FcmUtils.generateUserId(contextReference.get()!!, debuggable)
                user = User(userId)
                AccDataCenter.saveCurrentUser(contextReference.get()!!, user!!)
            }
        }
        return user!!
    }

    /**
     * Any code not listed here is ignored.
     */
    internal fun onAction(action: Int, params: Any? = null) {
        when(action) {
            FcmPolicyManager.FCM_POLICY_TRIGGER -> {
                activityReference.get()?.runOnUiThread {
                    showOfflineGuide()
                }
            }
            FcmPolicyManager.FCM_POLICY_HTTP_ERROR -> {
                showHttpErrorDialog()
            }
            // After the toast, classify picks the next step: 2 starts the policy, 1 sends the pass
            // event, and 0 stops there.
            2100, 2102 -> {
                Toast.makeText(contextReference.get()!!, R.string.fcm_auth_success_toast, Toast.LENGTH_SHORT).show()
                if (user.realNameInfo.classify == LIMIT_GAME) {
                    fcmPolicyManager.launchFcmPolicy(contextReference.get()!!)
                } else if (user.realNameInfo.classify == REAL_NAME) {
                    // 策略为不限制游戏
                    sendFcmPassEvent()
                }
            }
            // Asks the Authenticator to query the auth result again after a delay.
            2101, 2103 -> {
                authenticator.queryAuthResultDelay(activityReference.get()!!)
            }
            2105 -> {
                authenticator.doAuth(activityReference.get()!!)
            }
            ACTION_EXIT, 2000 -> {
                callback?.onFcmEffect()
            }
        }
    }

    private fun showOfflineGuide() {
        CustomDialog.newInstance()
            .setContent(R.string.fcm_juvenile_night_policy)
            .setCountDown(6, object : CustomDialog.OnCountdownFinishListener {
                override fun onFinish(dialogFragment: DialogFragment) {
                    dialogFragment.dismissAllowingStateLoss()
                    if (FcmUtils.isCopyrightRelease(contextReference.get()!!))
                        relLogin()
                    else
                        onAction(ACTION_EXIT)
                }
            })
            .setPositiveButton(R.string.fcm_exit_now, object : CustomDialog.OnButtonClickListener {
                override fun onClick(dialogFragment: DialogFragment, view: View) {
                    if (FcmUtils.isCopyrightRelease(contextReference.get()!!))
                        relLogin()
                    else
                        onAction(ACTION_EXIT)
                }
            })
            .show(activityReference.get()!!)
    }

    /**
     * OK dismisses the dialog and exits through onAction.
     */
    private fun showHttpErrorDialog() {
        CustomDialog.newInstance()
            .setContent(R.string.fcm_policy_get_failed)
            .setPositiveButton(R.string.fcm_ok, object : CustomDialog.OnButtonClickListener {
                override fun onClick(dialogFragment: DialogFragment, view: View) {
                    dialogFragment.dismissAllowingStateLoss()
                    onAction(ACTION_EXIT)
                }
            })
            .show(activityReference.get()!!)
    }

    /**
     * Sent for classify 1, both at start and after a successful authentication.
     */
    internal fun sendFcmPassEvent() {
        WJUtils.sendMessageToCppOnlyUnity(8002, "fcm_pass")
    }

    /**
     * Fired for ACTION_EXIT and code 2000, after either dialog when no logout happens.
     */
    interface Callback {
        fun onFcmEffect()
    }
}
