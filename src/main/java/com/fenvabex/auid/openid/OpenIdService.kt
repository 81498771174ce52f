package com.fenvabex.auid.openid

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import java.util.UUID

/**
 * Keeps this app's open id, and answers other apps of the same signature that bind with
 * "fenvabex.android.OPEN_ID": transaction 100 replies the stored id (one string, null when none).
 */
class OpenIdService : Service() {

    override fun onBind(intent: Intent?): IBinder = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != TRANSACTION_GET_ID) return super.onTransact(code, data, reply, flags)
            reply?.writeString(getOpenId(this@OpenIdService))
            return true
        }
    }

    companion object {
        const val TRANSACTION_GET_ID = 100
        private const val SP_NAME = "open_id"
        private const val KEY_ID = "id"

        fun getOpenId(context: Context): String? = sp(context).getString(KEY_ID, null)

        /** Generates, stores and returns a new id. */
        fun storeId(context: Context): String = UUID.randomUUID().toString().also { storeId(context, it) }

        fun storeId(context: Context, id: String) {
            sp(context).edit().putString(KEY_ID, id).apply()
        }

        private fun sp(context: Context) = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }
}
