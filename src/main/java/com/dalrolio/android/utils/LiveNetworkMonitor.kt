package com.dalrolio.android.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Asks the system's connectivity service on every read, so the answer follows the network as it
 * comes and goes.
 */
class LiveNetworkMonitor(context: Context) : NetworkMonitor {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override val isConnected: Boolean
        @Suppress("DEPRECATION")
        get() = connectivityManager.activeNetworkInfo?.isConnected == true
}
