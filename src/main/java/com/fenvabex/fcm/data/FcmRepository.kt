/*
 * Talks to the anti-addiction service: the identity check and its query, the play-permission sync
 * that schedules FcmWorker, and session reports. Every call goes through request, which encrypts
 * the JSON body, signs the headers together with it, and posts under one tag so cancelAll drops
 * all pending calls. Answers reach callers as a JSONObject, or as null on any failure. Until init
 * runs, the bizId header is empty and request logging is off.
 */
package com.fenvabex.fcm.data

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenvabex.fcm.AuthFcmSystem
import com.fenvabex.fcm.FcmPolicyManager
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.utils.EncryptUtils
import com.fenvabex.fcm.utils.FcmLog
import com.fenvabex.fcm.utils.FcmUtils
import com.fenvabex.modules.ModuleProvider
import com.fenvabex.network.callback.StringCallback
import com.fenvabex.network.http.HttpRequest
import com.fenvabex.network.http.HttpUtils
import com.fenvabex.utils.MetaDataUtils
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The anti-addiction service. Its address, app id and AES key (hex) are the meta-data
 * fcm_server_url, fcm_app_id and fcm_secret_key. Each request's body {"data": ...} holds the
 * AES-encrypted JSON; the headers appId, bizId and timestamps are signed with it into "sign".
 * Answers come on the main thread.
 */
object FcmRepository {
    private const val TAG = "FcmRepository"
    const val CODE_SUCCESS = 1000
    const val CODE_REQUEST_FAILED = 1001
    const val CODE_SERVICE = 1004
    private const val STATUS_SUCCESS = 0

    private var bizId = ""
    private var debuggable = false

    /**
     * Each method has an empty default, so a caller overrides only what its call uses: the
     * identity calls answer through onResult, syncFcmStatus through onSuccess or onFail.
     */
    interface ApiCallback {
        /**
         * @param code 1000 with the pi, 1001 when the request failed, 1004 with the service's
         * status (1 in progress, 2 failed) or error code
         */
        fun onResult(code: Int, data: Any?) {}

        fun onSuccess() {}

        fun onFail(code: Int, msg: String?) {}
    }

    fun init(bizId: String, debuggable: Boolean) {
        this.bizId = bizId
        this.debuggable = debuggable
    }

    fun cancelAll() {
        HttpUtils.getInstance().cancel(TAG)
    }

    fun realName(uid: String, name: String, idNum: String, callback: ApiCallback) {
        request("/idcard/check", JSONObject().put("ai", uid).put("name", name).put("idNum", idNum)) {
            checkResult(it, callback)
        }
    }

    fun realNameResultQuery(uid: String, callback: ApiCallback) {
        request("/idcard/query", JSONObject().put("ai", uid)) { checkResult(it, callback) }
    }

    /**
     * Null gives 1001, a nonzero errcode gives 1004 with that code, and otherwise status 0 gives
     * 1000 with the pi while any other status gives 1004 with the status; e.g. errcode 0 with
     * status 1 yields onResult(1004, 1).
     */
    private fun checkResult(answer: JSONObject?, callback: ApiCallback) {
        if (answer == null) {
            callback.onResult(CODE_REQUEST_FAILED, null)
            return
        }
        val errcode = answer.optInt("errcode")
        if (errcode != 0) {
            callback.onResult(CODE_SERVICE, errcode)
            return
        }
        val result = answer.getJSONObject("data").getJSONObject("result")
        val status = result.getInt("status")
        if (status == STATUS_SUCCESS) callback.onResult(CODE_SUCCESS, result.getString("pi"))
        else callback.onResult(CODE_SERVICE, status)
    }

    /**
     * Asks whether the current juvenile may play now. When play is not allowed, or once the play
     * time is over, FcmWorker raises the policy trigger.
     */
    fun syncFcmStatus(callback: ApiCallback) {
        val context = ModuleProvider.get().application
        val user = AccDataCenter.getCurrentUser(context)
        // Without a stored user both values are null, and JSONObject.put with null removes the
        // key, so the body then carries neither.
        request("/fcm/status", JSONObject().put("ai", user?.uid).put("pi", user?.realNameInfo?.pi)) { answer ->
            if (answer == null || answer.optInt("errcode") != 0) {
                callback.onFail(answer?.optInt("errcode") ?: CODE_REQUEST_FAILED, answer?.optString("errmsg"))
                return@request
            }
            val data = answer.getJSONObject("data")
            // When play is allowed the worker waits for the delay FcmUtils.offsetTime9 derives
            // from the service's time; otherwise the delay is 0 and the trigger runs as soon as
            // WorkManager starts the work.
            val delay = if (data.getBoolean("allow")) FcmUtils.offsetTime9(data.getLong("time")) else 0L
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequest.Builder(FcmWorker::class.java)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .addTag(FcmWorker.TAG)
                    .build()
            )
            callback.onSuccess()
        }
    }

    /**
     * Sends the start (online) or end of the player's session.
     */
    internal fun reportBehavior(user: User, online: Boolean) {
        // ot is the time in whole seconds, e.g. 1700000000123 ms becomes 1700000000; bt is 1
        // online and 0 offline, and the answer is ignored.
        request("/behavior/report", JSONObject().put("ai", user.uid).put("pi", user.realNameInfo.pi)
            .put("bt", if (online) 1 else 0).put("ot", System.currentTimeMillis() / 1000)) {}
    }

    private fun request(path: String, body: JSONObject, onAnswer: (JSONObject?) -> Unit) {
        val secretKey = MetaDataUtils.getStringValue("fcm_secret_key")
        // Only the AES ciphertext of the body travels, wrapped as {"data": ...}, and this wrapped
        // string is what gets signed.
        val content = JSONObject().put("data", EncryptUtils.aesEncrypt(body.toString(), secretKey)).toString()
        val headers = mapOf(
            "appId" to MetaDataUtils.getStringValue("fcm_app_id"),
            "bizId" to bizId,
            "timestamps" to System.currentTimeMillis().toString()
        )
        val builder = HttpRequest.ClientBuilder().addBodyParams(content)
        headers.forEach { (key, value) -> builder.addHeader(key, value) }
        // The sign header is added after the three signed headers, so it does not sign itself.
        builder.addHeader("sign", EncryptUtils.paramSign(headers, null, content, secretKey))
        if (debuggable) FcmLog.d("request $path: $body")
        val url = MetaDataUtils.getStringValue("fcm_server_url") + path
        HttpUtils.getInstance().post(TAG, url, builder.build(), object : StringCallback() {
            override fun onSuccess(answer: String?) {
                if (debuggable) FcmLog.d("answer $path: $answer")
                // A null or non-JSON body becomes null through runCatching, so callers treat it
                // like a failed request.
                onAnswer(runCatching { JSONObject(answer!!) }.getOrNull())
            }

            override fun onFailure(e: Throwable?) {
                FcmLog.e("request $path failed: $e")
                onAnswer(null)
            }
        })
    }
}

/**
 * Raises the juvenile play-time policy when it runs.
 */
class FcmWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * Success is returned whenever onAction returns, so WorkManager does not retry the work.
     */
    override fun doWork(): Result {
        AuthFcmSystem.onAction(FcmPolicyManager.FCM_POLICY_TRIGGER)
        return Result.success()
    }

    companion object {
        const val TAG = "FcmWorker"
    }
}
