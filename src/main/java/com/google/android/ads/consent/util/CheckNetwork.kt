/*
 * Reports whether the device's active network is available and connected, using one shared
 * instance and a context held in the companion. Call getInstance or setContext before checking,
 * since the check reads that context.
 */
package com.google.android.ads.consent.util

import android.content.Context
import android.net.ConnectivityManager

class CheckNetwork {
    private var connectivityManager: ConnectivityManager? = null
    var connected = false

    val isOnline: Boolean
        get() = checkConnectivity()

    fun checkConnectivity(): Boolean {
        return try {
            // Without a stored context this throws, and the catch below handles it.
            connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager?.activeNetworkInfo
            connected = networkInfo != null
                    && networkInfo.isAvailable
                    && networkInfo.isConnected
            connected
        } catch (e: Exception) {
            println("CheckConnectivity Exception: " + e.message)
            e.toString()
            // On failure the last stored result is returned, which is false before any successful
            // check.
            connected
        }
    }

    companion object {
        val instance = CheckNetwork()
        private var context: Context? = null
        @JvmStatic
        fun getInstance(context: Context): CheckNetwork {
            // Each call replaces the context used by the single shared instance.
            setContext(context)
            return instance
        }

        fun setContext(context: Context) {
            Companion.context = context
        }
    }
}
