/*
 * start and save work as a pair: start builds each screen through Robolectric from the intent the
 * previous step produced, and save rasterises the whole window into target/screens. Without an
 * email property the run ends after the intro screenshot.
 */
package com.dalrolio.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.dalrolio.android.ui.base.MainActivity
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README "Start"): the app as its host runs it, with the backend stand-in up.
 * Launches the manifest's launcher activity, saves a PNG of each screen under target/screens/, and
 * given -Demail= and -Dpassword= signs in through the form and waits for the courses tab.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RobolectricHost : AppTest() {

    @Test
    fun start() {
        // The launcher is read from the merged manifest, so changing the launcher activity needs
        // no edit here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() drives the activity through create, start and resume, so it is laid out before
        // it is drawn.
        val intro = Robolectric.buildActivity(launcher, launch).setup().get()
        idle()
        save(intro, "01-intro")

        val email = System.getProperty("email").orEmpty()
        if (email.isBlank()) return
        intro.findViewById<EditText>(R.id.intro_sign_in_email).setText(email)
        intro.findViewById<EditText>(R.id.intro_sign_in_password).setText(System.getProperty("password").orEmpty())
        intro.findViewById<View>(R.id.intro_btn_sign_in).performClick()
        // Robolectric only records the next activity; the test peeks at that intent and builds
        // MainActivity from it.
        waitFor("MainActivity") { shadowOf(intro).peekNextStartedActivity() != null }

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(intro).nextStartedActivity).setup().get()
        val courses = main.findViewById<RecyclerView>(R.id.course_list_recycler_view)
        // Images load off the main thread, so the wait ends only when at least one row has an
        // image view and every one holds a drawable.
        waitFor("the courses and their images") {
            val images = (0 until courses.childCount).mapNotNull { courses.getChildAt(it).findViewById<ImageView>(R.id.item_image) }
            images.isNotEmpty() && images.all { it.drawable != null }
        }
        save(main, "02-main")
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        // The window must already be laid out: a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $file")
    }
}
