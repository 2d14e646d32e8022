/*
 * Gathers standalone extension helpers: screen metrics from the activity's resources and theme, a
 * Wi-Fi check, error-message extraction, unit and text formatting, and small view and switch
 * tweaks. The errorMsg functions chain together: a Throwable that is an HttpException goes to the
 * HttpException overload, which passes its Response to the header-reading one. Each falls back to
 * a localized default string, and then to fixed English text when the context is null.
 */
package com.dalrolio.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.content.res.Resources
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalrolio.android.R
import com.dalrolio.android.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException
import retrofit2.Response

/**
 * Looks up the platform's status_bar_height dimen by name; getIdentifier returns 0 when it is
 * absent, so the result stays 0 instead of throwing.
 */
fun BaseActivity.getStatusBarHeight(): Int {
    var result = 0
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = resources.getDimensionPixelSize(resourceId)
    }
    return result
}

/**
 * Converts the theme's actionBarSize dimension to pixels with the current display metrics, or
 * returns 0 if the theme does not resolve it.
 */
fun BaseActivity.getToolbarHeight(): Int {
    var result = 0
    val tv = TypedValue()
    if (this.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
        result = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
    return result
}

@Suppress("DEPRECATION")
fun BaseActivity.isWifiConnected(): Boolean {
    val connectivityManager: ConnectivityManager =
        this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // On API 23+ this describes whichever network is active, possibly cellular; older devices
    // query the Wi-Fi info directly, so both paths need the connected-and-type check below.
    val activeNetwork: NetworkInfo? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
            val network: Network? = connectivityManager.activeNetwork
            connectivityManager.getNetworkInfo(network)
        }
        else -> connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
    }
    return activeNetwork != null &&
            activeNetwork.isConnected &&
            activeNetwork.type == ConnectivityManager.TYPE_WIFI
}

/**
 * Returns a fresh [CompositeDisposable] if this one has already been disposed.
 */
fun CompositeDisposable.get(): CompositeDisposable {
    // A disposed CompositeDisposable disposes anything later added to it, so callers must keep the
    // returned instance rather than the old one.
    return when (isDisposed) {
        true -> CompositeDisposable()
        false -> this
    }
}

/**
 * The anonymous TypeToken subclass keeps the full reified type, including generic arguments such
 * as List<Foo>, which a class literal would erase.
 */
private inline fun <reified T> Gson.fromJson(json: String?): T =
    fromJson(json, object : TypeToken<T>() {}.type)

/**
 * Joins all values of the "message" response header with newlines; with no response or no such
 * header it uses the fallbacks.
 */
fun <T> Response<T>?.errorMsg(context: Context?): String = this
    ?.headers()
    ?.toMultimap()
    ?.get("message")
    ?.joinToString("\n")
    ?: context?.getString(R.string.err_msg_default)
    ?: "An error occurred"

fun HttpException?.errorMsg(context: Context?): String = this
    ?.response()
    .errorMsg(context)

/**
 * The HttpException branch relies on smart casting to reach the HttpException overload rather than
 * recursing into this one.
 */
fun Throwable?.errorMsg(context: Context?): String = when (this) {
    is HttpException -> errorMsg(context)
    is NoNetworkConnectionException -> {
        context?.getString(R.string.err_no_connection)
            ?: "No network connection found. Please check your network connection and try again."
    }
    else -> {
        context?.getString(R.string.err_msg_default)
            ?: "An error occurred"
    }
}

/**
 * Multiplies by screen density and rounds: 16 dp at density 2.0 gives 32 px, and 15 dp at 1.5
 * gives 22.5, rounded to 23.
 */
fun Int?.dpToPx(context: Context?): Int? = if (this != null && context != null) {
    val density = context.resources.displayMetrics.density
    Math.round(toFloat() * density)
} else {
    null
}

fun <T : Any, R> Collection<T?>.whenAllNotNull(block: (List<T>) -> R) {
    // An empty collection passes the check, so the block gets an empty list; the block's result is
    // discarded.
    if (all { it != null }) block(filterNotNull())
}

/**
 * Example: 3725 gives sec 5, then 62 minutes, which become hours 1 and minutes 2, so the one-hour
 * format is chosen.
 */
fun Int.secondsToFormattedTimeDisplay(context: Context): String {
    var seconds = this
    val sec = seconds % 60
    seconds /= 60
    var hours = 0
    if (seconds >= 60) {
        hours = seconds / 60
        seconds %= 60
    }
    return when {
        hours > 1 -> context.getString(R.string.video_time_length_formatted_hrs_min_sec, hours, seconds, sec)
        hours == 1 -> context.getString(R.string.video_time_length_formatted_1_hour_min_sec, seconds, sec)
        else -> context.getString(R.string.video_time_length_formatted_min_sec, seconds, sec)
    }
}

fun Resources?.getRawFileAsString(id: Int): String? =
    this
        ?.openRawResource(id)
        ?.bufferedReader()?.use {
            it.readText()
        }

/**
 * Runs [f] once the view has been laid out with a non-zero size.
 */
inline fun <T : View> T.afterMeasured(crossinline f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                // Keeps listening across layout passes until the size is non-zero; removing first
                // makes f run once even if f triggers another layout.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

@Suppress("DEPRECATION")
@SuppressLint("Deprecated")
fun String?.html(): Spanned =
    when (this) {
        null -> SpannableString("")
        else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }
    }

fun Long?.toHumanReadableByteCount(si: Boolean = false): String {
    // null counts as 0 bytes. With si false, 1536 gives exp 1 (log ratio about 1.06), prefix "Ki",
    // and prints "1.5 KiB"; 900 prints "900 B".
    val bytes = this ?: 0
    val unit = if (si) 1000 else 1024
    if (bytes < unit) return "$bytes B"
    val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
    val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
    return String.format("%.1f %sB", bytes / Math.pow(unit.toDouble(), exp.toDouble()), pre)
}

fun View?.toggleVisible(show: Boolean) {
    this?.visibility = if (show) View.VISIBLE else View.GONE
}

fun View?.toggleVisibleInvisible(show: Boolean) {
    this?.visibility = if (show) View.VISIBLE else View.INVISIBLE
}

fun String?.getFileExtension(): String? {
    if (this == null) return null

    // Adding 1 maps "no dot" to 0: "a.txt" gives 2 and returns "txt", while "name." gives 5, equal
    // to the length, so it returns null.
    val lastDot = this.lastIndexOf(".") + 1
    return if (lastDot > 0 && lastDot < this.length) {
        this.substring(lastDot)
    } else {
        null
    }
}

fun SwitchCompat?.toggleSwitch(context: Context, checked: Boolean) {
    this ?: return
    this.isChecked = checked

    // The thumb is always white; only the track follows the checked state, both tinted with
    // SRC_ATOP, which keeps each drawable's shape.
    val thumbColor = ContextCompat.getColor(context, android.R.color.white)
    val trackColor = when (checked) {
        true -> ContextCompat.getColor(context, R.color.mbl_dusty_lavender)
        false -> ContextCompat.getColor(context, R.color.mbl_purplish_grey)
    }

    this.thumbDrawable.setColorFilter(
        thumbColor,
        PorterDuff.Mode.SRC_ATOP
    )

    this.trackDrawable.setColorFilter(
        trackColor,
        PorterDuff.Mode.SRC_ATOP
    )

}
