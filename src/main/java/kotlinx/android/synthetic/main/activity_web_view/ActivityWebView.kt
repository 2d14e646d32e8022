// What the Kotlin Android Extensions plugin generates for layout activity_web_view: its views by id.
package kotlinx.android.synthetic.main.activity_web_view

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.webkit.WebView
import com.dalrolio.android.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.webview: WebView get() = findViewById(R.id.webview)
