// What the Kotlin Android Extensions plugin generates for layout activity_main: its views by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.Toolbar
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.dalrolio.android.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.appbar: AppBarLayout get() = findViewById(R.id.appbar)
val Activity.bottom_navigation: AHBottomNavigation get() = findViewById(R.id.bottom_navigation)
