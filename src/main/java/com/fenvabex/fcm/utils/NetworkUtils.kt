/*
 * Tracks device connectivity: the one-shot checks read the capabilities of the active network,
 * while a default-network callback passes availability changes on to the registered listeners.
 * Listeners hear nothing until initNetworkChangeListener has registered that callback with
 * ConnectivityManager. Listeners live in a shared copy-on-write list, so they can be added or
 * removed while a notification loop is running. destroy clears the list and unregisters the
 * callback only when init has run.
 */
package com.fenvabex.fcm.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Parcelable
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

object NetworkUtils {

    /**
     * Copy-on-write makes each forEach walk a snapshot, so a listener that removes itself inside
     * onChange does not disturb the loop in progress.
     */
    private val listeners = CopyOnWriteArrayList<NetworkChangeListener>()

    /**
     * Set by initNetworkChangeListener and read by destroy to decide whether there is a callback
     * to unregister; Java callers see the getter as isAlreadyInit.
     */
    var alreadyInit: Boolean = false
        @JvmName("isAlreadyInit") get
        private set

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            listeners.forEach {
                it.onChange(true)
            }
        }

        // Each default-network change reaches listeners only as true or false; the Network object
        // itself is not passed on.
        override fun onLost(network: Network) {
            listeners.forEach {
                it.onChange(false)
            }
        }
    }


    fun initNetworkChangeListener(context: Context) {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerDefaultNetworkCallback(callback)
        alreadyInit = true
    }


    fun isInternetConnected(context: Context) : Boolean{
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network or missing capabilities both count as offline.
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        // Only the transport type decides the answer; other capabilities of the network are not
        // checked.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
    }

    fun isWifiConnected(context: Context) : Boolean{
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        // With no active network, getNetworkCapabilities receives null, gets null back, and the
        // elvis turns that into false.
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
    }

    fun isCellularConnected(context: Context) : Boolean{
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
    }

    fun addNetworkChangeListener(listener: NetworkChangeListener) {
        listeners.add(listener)
    }

    fun removeNetworkChangeListener(listener: NetworkChangeListener) {
        listeners.remove(listener)
    }

    interface NetworkChangeListener {
        fun onChange(active: Boolean)
    }


    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
                Log.d("WJUtilsNetwork", "Network broad receiver receive message.")
                // The extra is read as a plain Parcelable and then cast with as?, so a missing or
                // differently typed extra gives null and the listeners get false.
                val networkInfo = intent.getParcelableExtra<Parcelable>("networkInfo") as? NetworkInfo
                val available = networkInfo?.state == NetworkInfo.State.CONNECTED && networkInfo.isAvailable
                listeners.forEach {
                    it.onChange(available)
                }
            }
        }
    }

    /**
     * Listeners are cleared even when context is null, and any exception from unregistering is
     * caught, so destroy does not throw from that step.
     */
    fun destroy(context: Context?) {
        listeners.clear()
        try {
            if (alreadyInit) {
                (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(callback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
