/*
 * Keeps session and settings values in SharedPreferences under fixed keys, storing model objects
 * as Gson JSON strings. Every setter writes through one editor made at construction, then calls
 * apply or commit. Logout clears every key except the environment. It also resets the app's token
 * flag and the Crashlytics user details.
 */
package com.dalrolio.android.app

import android.content.SharedPreferences
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.dalrolio.android.BuildConfig
import com.dalrolio.android.models.AuthInfo
import com.dalrolio.android.models.MyItem
import com.dalrolio.android.models.wp.MblUser
import com.dalrolio.android.models.wp.WpUser
import com.dalrolio.android.utils.EnvironmentUtils

class Datastore(private val prefs: SharedPreferences,
                private val gson: Gson) {

    /**
     * One editor serves all writes, so a change staged by one setter but not yet written goes to
     * storage with the next apply or commit.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    private val KEY_ACCESS_TOKEN = "MBL:AccessToken"
    private val KEY_AUTHINFO = "MBL:AuthInfo"
    private val KEY_DOWNLOAD_WIFI_ONLY = "MBL:DownloadWifiOnly"
    private val KEY_ENVIRONMENT = "MBL:Environment"
    private val KEY_MBUSER = "MBL:MBUser"
    private val KEY_PRODUCT_SORT = "MBL:ProductSort"
    private val KEY_SHOW_WIFI_WARNING = "MBL:WifiWarning"
    private val KEY_USER = "MBL:User"

    /**
     * One apply writes all the removals together. KEY_ENVIRONMENT is not removed, so the stored
     * environment survives logout.
     */
    fun logout() {
        editor.remove(KEY_ACCESS_TOKEN)
        editor.remove(KEY_AUTHINFO)
        editor.remove(KEY_DOWNLOAD_WIFI_ONLY)
        editor.remove(KEY_PRODUCT_SORT)
        editor.remove(KEY_MBUSER)
        editor.remove(KEY_SHOW_WIFI_WARNING)
        editor.remove(KEY_USER)
        editor.apply()
        DalroLioApp.firebaseTokenSavedThisSession = false

        Crashlytics.setUserEmail("")
        Crashlytics.setUserName("")
    }

    val accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)

    var authInfo: AuthInfo?
    get() {
        val value = prefs.getString(KEY_AUTHINFO, null)
        // An empty string counts as missing and gives null without reaching Gson.
        if (value != null && value.isNotEmpty())
            return gson.fromJson<AuthInfo>(value, AuthInfo::class.java)
        else
            return null
    }

    /**
     * Written with commit(), which writes synchronously. Null clears both the token and the auth
     * info.
     */
    set(authInfo) {
        if (authInfo == null) {
            editor.remove(KEY_ACCESS_TOKEN).apply()
            editor.remove(KEY_AUTHINFO).commit()
        } else {
            // Nothing writes the token on its own; the commit on the next line stores it together
            // with the auth info JSON.
            editor.putString(KEY_ACCESS_TOKEN, authInfo.accessToken)
            editor.putString(KEY_AUTHINFO, gson.toJson(authInfo)).commit()
        }
    }

    var downloadWifiOnly: Boolean
        get() = prefs.getBoolean(KEY_DOWNLOAD_WIFI_ONLY, true)
        set(value) {editor.putBoolean(KEY_DOWNLOAD_WIFI_ONLY, value).apply()}

    val environment: Int
        get() {
            // The fallback used when nothing is stored depends on the build type. For example, a
            // staging build reads ENV_STAGING, and an unknown build type falls back to ENV_PROD.
            val defaultEnv: Int = when (BuildConfig.BUILD_TYPE) {
                "release" -> EnvironmentUtils.ENV_PROD
                "develop" -> EnvironmentUtils.ENV_DEV
                "staging" -> EnvironmentUtils.ENV_STAGING
                "debug" -> EnvironmentUtils.ENV_DEV
                else -> EnvironmentUtils.ENV_PROD
            }
            return prefs.getInt(KEY_ENVIRONMENT, defaultEnv)
        }

    var mblUser: MblUser?
        get() {
            // A missing key returns null before Gson is called.
            val s = prefs.getString(KEY_MBUSER, null) ?: return null
            return gson.fromJson(s, MblUser::class.java)
        }
        set(user) {
            if (user == null) {
                editor.remove(KEY_MBUSER).apply()
            } else {
                val data = gson.toJson(user)
                editor.putString(KEY_MBUSER, data).apply()
                // Saving a user also tags crash reports with its email and name; logout blanks
                // them again.
                Crashlytics.setUserEmail(user.email)
                Crashlytics.setUserName(user.name)
            }
        }

    var productSort: Int
        get() = prefs.getInt(KEY_PRODUCT_SORT, MyItem.SORT_PURCHASE_DATE)
        set(sort) = editor.putInt(KEY_PRODUCT_SORT, sort).apply()

    var showWifiWarning: Boolean
        get() = prefs.getBoolean(KEY_SHOW_WIFI_WARNING, true)
        set(show) {editor.putBoolean(KEY_SHOW_WIFI_WARNING, show).apply()}

    var user: WpUser?
        get() {
            val s = prefs.getString(KEY_USER, null) ?: return null
            return gson.fromJson(s, WpUser::class.java)
        }
        set(user) {
            // Unlike mblUser, storing this user leaves the Crashlytics user details unchanged.
            if (user == null) {
                editor.remove(KEY_USER).apply()
            } else {
                val data = gson.toJson(user)
                editor.putString(KEY_USER, data).apply()
            }
        }

}
