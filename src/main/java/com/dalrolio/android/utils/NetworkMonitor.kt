/*
 * Abstraction exposing one read-only flag telling whether a network connection is available.
 */
package com.dalrolio.android.utils

interface NetworkMonitor {

    val isConnected: Boolean
}
