/*
 * Shows a waiting dialog while it asks the server, optionally after a delay, for the result of a
 * pending real-name authentication for one user. The user and the delay are stored in the
 * arguments Bundle and read back in onCreate. onCreateView then starts the query either at once or
 * through a handler post, which onDestroyView clears. The result code from the repository callback
 * decides whether local user data is updated or reset, which toast appears and which action code
 * goes to AuthFcmSystem. The dialog dismisses itself after every result.
 */
package com.fenvabex.fcm.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.fenvabex.account.R
import com.fenvabex.fcm.AuthFcmSystem
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.utils.FcmLog

internal class QueryAuthResultDialog : BaseAuthDialog() {

    private var delay: Long = 0L
    /**
     * Assigned only in onCreate when arguments exist, so setUser must be called before the dialog
     * is shown. Otherwise reading this lateinit property throws.
     */
    private lateinit var user: User
    private val handler = Handler()

    fun setUser(user: User): QueryAuthResultDialog {
        setArguments("user", user)
        return this
    }

    fun setDelay(delay: Long): QueryAuthResultDialog {
        setArguments("delay", delay)
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing delay reads as 0, which makes onCreateView run the query immediately.
            delay = it.getLong("delay", 0L)
            user = it.getSerializable("user") as User
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_auth_query, container, false)
        // The delay is in milliseconds, so setDelay(3000) starts the query three seconds after the
        // view is created.
        if (delay != 0L) {
            // The handler binds to the creating thread's Looper, which here is the main thread.
            handler.postDelayed({
                queryUnfinishedAuth()
            }, delay)
        } else {
            queryUnfinishedAuth()
        }
        return view
    }

    override fun onDestroyView() {
        // A query still waiting for its delay is dropped with the dialog.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun queryUnfinishedAuth() {
        FcmRepository.realNameResultQuery(user.uid, object : FcmRepository.ApiCallback {
            /**
             * API 回调
             *
             * @param resultCode 请求结果码
             * @param data       API 返回的数据信息，需要根据请求的不同返回指定的数据类型
             */
            override fun onResult(resultCode: Int, data: Any?) {
                when (resultCode) {
                    // The returned data is cast to String and stored together with the user's
                    // existing name and id number. The same data is then forwarded with the
                    // action.
                    FcmRepository.CODE_SUCCESS -> {
                        // 需要更新本地用户信息
                        AuthFcmSystem.updateUser(user.realNameInfo.name, user.realNameInfo.idNum,
                            data as String, false)
                        AuthFcmSystem.onAction(2102, data)
                    }
                    FcmRepository.CODE_REQUEST_FAILED -> {
                        Toast.makeText(activity.applicationContext, R.string.fcm_auth_query_failed1,
                            Toast.LENGTH_SHORT).show()
                        AuthFcmSystem.onAction(2104)
                    }
                    FcmRepository.CODE_SERVICE -> {
                        // When the data equals 1, the action is reported without a toast. Any
                        // other value shows a toast, clears the local real-name info and reports a
                        // different action.
                        if (data == 1) {
                            AuthFcmSystem.onAction(2103)
                        } else {
                            Toast.makeText(activity.applicationContext, R.string.fcm_auth_query_failed2,
                                Toast.LENGTH_SHORT).show()
                            AuthFcmSystem.resetUserRealNameInfo()
                            AuthFcmSystem.onAction(2105)
                        }
                    }
                    else -> {
                        FcmLog.e("Auth query unknown error.")
                    }
                }
                // Runs for every result code, including unknown ones, which are only logged.
                dismiss()
            }
        })
    }

    companion object {
        fun newInstance(): QueryAuthResultDialog {
            return QueryAuthResultDialog()
        }
    }
}
