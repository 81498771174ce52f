package com.fenvabex.auid.openid

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.IBinder
import android.os.Parcel

import com.fenvabex.auid.utils.AuidLog

/**
 * Picks the open id from the locally stored id, then from same-signature services for the
 * "fenvabex.android.OPEN_ID" action tried one at a time, and finally from a self-generated id. Each
 * path ends in exactly one onInitFinish call.
 */
object OpenIdManager {
    private lateinit var context: Context
    private lateinit var callback: OpenIdCallback
    private lateinit var matchIntents: MutableList<ResolveInfo>

    fun init(context: Context, callback: OpenIdCallback){
        this.callback = callback
        // Keeps the application context so the singleton does not hold an Activity. Later bind and
        // unbind calls go through it.
        this.context = context.applicationContext
        val id = OpenIdService.getOpenId(context)
        if(id.isNullOrEmpty()){
            AuidLog.d("Current component stored id is null, start get id from other service.")
            val intent = Intent("fenvabex.android.OPEN_ID")
            val pm = context.packageManager
            // Keeps only services that share this package's signing certificate. Entries without
            // serviceInfo are dropped.
            matchIntents = pm.queryIntentServices(intent, 0).filter {
                it.serviceInfo != null &&
                    pm.checkSignatures(context.packageName, it.serviceInfo.packageName) == PackageManager.SIGNATURE_MATCH
            }.toMutableList()
            if (matchIntents.isNotEmpty()){
                bindService()
            }else{
                AuidLog.d("No match open id component, generate open id by self.")
                callback.onInitFinish(OpenIdService.storeId(context))
            }
        }else{
            AuidLog.d("Current component stored id is $id")
            callback.onInitFinish(id)
        }
    }

    private fun bindService(){
        // Removes the head of the list, so each candidate is bound at most once. It is only called
        // when the list is non-empty.
        val info = matchIntents.removeAt(0)
        AuidLog.d("---->${info.serviceInfo.packageName}")
        val i = Intent()
        i.component = ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)
        if (!context.bindService(i, conn, Context.BIND_AUTO_CREATE)) {
            // A candidate that can't be bound gives no id: the next one is tried, or the id is generated.
            if (matchIntents.isEmpty()) callback.onInitFinish(OpenIdService.storeId(context)) else bindService()
        }
    }

    private val conn = object: ServiceConnection{
        override fun onServiceConnected(name: ComponentName?, iBinder: IBinder?) {
            AuidLog.d("Component $name connected.")
            val reply = Parcel.obtain()
            // The reply is read as a single string. If the binder is null, the reply stays empty,
            // readString gives null, and the next candidate is tried.
            iBinder?.transact(OpenIdService.TRANSACTION_GET_ID, Parcel.obtain(), reply, 0)
            val id = reply.readString()
            // The service is unbound once it has answered, before the next one is bound.
            context.unbindService(this)
            if(id.isNullOrEmpty()){
                if(matchIntents.isEmpty()){
                    AuidLog.d("Get open id from service failed, no next component, generate open id by self.")
                    callback.onInitFinish(OpenIdService.storeId(context))
                }else{
                    AuidLog.d("Get open id from service failed, continue.")
                    bindService()
                }
            }else{
                AuidLog.d("Get open id from service success.$name --> $id")
                // Stores the borrowed id locally so a later init returns it without binding.
                OpenIdService.storeId(context, id)
                callback.onInitFinish(id)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            AuidLog.d("Component $name disconnected.")
        }
    }

    interface OpenIdCallback{
        fun onInitFinish(openId: String?)
    }
}
