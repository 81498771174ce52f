/*
 * Runs the juvenile play-time policy for one User. launchFcmPolicy checks connectivity and asks
 * FcmRepository to sync status. On success it reports the user online through UserBehaviorReport;
 * on failure it sends FCM_POLICY_HTTP_ERROR to AuthFcmSystem.onAction. userOffline and
 * stopFcmPolicy both cancel WorkManager jobs tagged FcmWorker.TAG, and userOffline also reports
 * the user offline.
 */
package com.fenvabex.fcm

import android.content.Context
import androidx.work.WorkManager
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.FcmWorker
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.utils.FcmLog
import com.fenvabex.fcm.utils.NetworkUtils

class FcmPolicyManager(private val user: User) {
    companion object {
        /**
         * Codes passed to AuthFcmSystem.onAction: 5000 opens the offline guide and 5001 opens the
         * error dialog.
         */
        internal const val FCM_POLICY_TRIGGER = 5000
        internal const val FCM_POLICY_HTTP_ERROR = 5001
    }

    internal val behaviorReport = UserBehaviorReport(user)

    /**
     * For any classify other than 2, both checks fail and nothing runs.
     */
    fun launchFcmPolicy(context: Context) {
        if (user.realNameInfo.classify == AuthFcmSystem.LIMIT_GAME
            && !NetworkUtils.isInternetConnected(context)
        ) {
            AuthFcmSystem.onAction(FCM_POLICY_HTTP_ERROR)
            return
        }

        // 未成年用户才启动防沉迷策略
        if (user.realNameInfo.classify == AuthFcmSystem.LIMIT_GAME) {
            FcmLog.d("Fcm policy launched, sync fcm status.")
            // 同步轮询防沉迷状态任务
            FcmRepository.syncFcmStatus(object : FcmRepository.ApiCallback {
                override fun onSuccess() {
                    behaviorReport.reportOnline(context)
                }

                override fun onFail(code: Int, msg: String?) {
                    AuthFcmSystem.onAction(FCM_POLICY_HTTP_ERROR)
                }
            })
        }
    }

    fun stopFcmPolicy(context: Context) {
        WorkManager.getInstance(context).cancelAllWorkByTag(FcmWorker.TAG)
    }

    fun userOffline(context: Context) {
        WorkManager.getInstance(context).cancelAllWorkByTag(FcmWorker.TAG)
        // 修改防沉迷状态，发送数据到后台
        behaviorReport.reportOffline()
    }
}
