package com.dalrolio.android.utils

/**
 * Exception when no network connection is detected
 */
class NoNetworkConnectionException : Throwable()
