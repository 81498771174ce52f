/*
 * Obtains the device OAID through MdidSdkHelper, which is given a certificate before the SDK is
 * initialised. init posts the package name once to a configurable endpoint, takes data.certContent
 * from the JSON reply and passes it to initCert. initCert installs the certificate once, then
 * initialises the SDK, whose listener stores the OAID and reports it, or an error code, through
 * the Callback. initLib loads a native library by name, separately from this flow.
 */
package com.fenvabex.mdid

import android.content.Context
import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import com.fenvabex.network.callback.StringCallback
import com.fenvabex.network.http.HttpRequest
import com.fenvabex.network.http.HttpUtils
import com.fenvabex.utils.MetaDataUtils
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean

object MdidAdapter {

    private const val TAG = "WJUtils##MdidAdapter"

    /**
     * Guards InitCert so the certificate is installed at most once per process, while InitSdk
     * still runs on every initCert call.
     */
    private var isCertInit = false

    /**
     * Holds the last InitSdk return value; if InitSdk throws, the earlier value stays and drives
     * the when below.
     */
    private var code = 0

    private val isSDKLogOn = true

    private val isInitialized = AtomicBoolean(false)


    fun initLib() {
        System.loadLibrary("msaoaidsec")
    }

    /**
     * Rebuilds the asset text line by line and appends a newline after every line, so non-empty
     * output always ends with one; an IOException yields an empty string.
     */
    private fun loadPemFromAssetFile(context: Context, assetFileName: String): String {
        return try {
            val inputStream = context.assets.open(assetFileName)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            StringBuilder().apply {
                var line: String? = null
                while (bufferedReader.readLine().also { line = it } != null) {
                    append(line)
                    append('\n') // Ensures that line breaks are preserved
                }
            }.toString()
        } catch (e: IOException) {
            Log.e(TAG, "loadPemFromAssetFile failed")
            ""
        }
    }

    fun initCert(context: Context, callback: Callback? = null, pemContent: String) {
        if (!isCertInit) {
            //在初始化SDK之前，务必先初始化证书
            val certInitResult = runCatching {
                isCertInit = MdidSdkHelper.InitCert(context, pemContent)
            }
            Log.w(TAG, "runCatching InitCert:$certInitResult")

            // After this error is reported, the method still goes on to call InitSdk.
            if (!isCertInit) {
                Log.w(TAG, "get oaid: cert init failed")
                callback?.onError(1008616)
            }
        }

        val initSdkResult = runCatching {
            // In the listener, a null supplier reports -1 and an unsupported one reports -2;
            // otherwise the OAID is stored before onSupport is called.
            code = MdidSdkHelper.InitSdk(context, isSDKLogOn) { supplier ->
                if (supplier == null) {
                    callback?.onError(-1)
                } else if (supplier.isSupported) {
                    oaid = supplier.oaid
                    callback?.onSupport(supplier.oaid)
                } else {
                    callback?.onError(-2)
                }
            }
        }
        Log.w(TAG, "runCatching InitSdk:$initSdkResult")
        // Return codes not listed here give no callback from this step, so the result then comes
        // only from the listener.
        when (code) {
            1008610 -> Log.d(TAG, "result ok: $code")
            1008611, 1008612, 1008613, 1008615, 1008616 -> callback?.onError(code)
        }
    }

    fun init(context: Context, callback: Callback? = null) {
        // The plain read skips the CAS once the flag is set; compareAndSet lets exactly one caller
        // through in a race, and the flag stays true after a failed request, so a later init does
        // not retry.
        if (isInitialized.get()) return
        if (isInitialized.compareAndSet(false, true)) {
            val result = runCatching {
                val bodyParams = JSONObject().apply {
                    put("bundleId", context.packageName)
                }
                val client = HttpRequest.ClientBuilder().addBodyParams(bodyParams.toString()).build()
                // The endpoint comes from the meta-data key oaid_cert_url, with a fixed fallback;
                // the body is a JSON object holding only the package name.
                HttpUtils.getInstance().post("", MetaDataUtils.getStringValue("oaid_cert_url") ?: "https://certapi.example/cert-api/oaid-cert", client, object : StringCallback() {
                    override fun onFailure(e: Throwable?) {
                        Log.e(TAG, "Get Cert Pem onFailure:$e")
                        callback?.onError(-3)
                    }

                    override fun onSuccess(body: String?) {
                        Log.d(TAG, "Get Cert Pem onSuccess$body")
                        // A null body calls neither onError nor onSupport; an answer without
                        // data.certContent fails like the request.
                        val data = body?.let {
                            // return onFailure(e) leaves onSuccess after reporting -3, so a reply
                            // with no data object never reaches initCert.
                            runCatching { JSONObject(it).getJSONObject("data") }.getOrElse { e -> return onFailure(e) }
                        }
                        data?.let {
                            val certContent = runCatching { data.getString("certContent") }.getOrElse { e -> return onFailure(e) }
                            initCert(context, callback, certContent ?: "")
                        }
                    }
                })
            }
            Log.d(TAG, "Mdid init result:$result")
        }
    }


    interface Callback {
        fun onError(errorCode: Int)
        fun onSupport(oaid: String)
    }

    /**
     * Stays empty until the SDK listener reports a supported supplier; only this object can set
     * it.
     */
    var oaid: String = ""
        private set

}
