// What the Kotlin Android Extensions plugin generates for layout activity_intro: its views by id.
package kotlinx.android.synthetic.main.activity_intro

import android.app.Activity
import android.support.constraint.Group
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dalrolio.android.R

/**
 * Each read calls findViewById again and keeps nothing, so a view is found only while the activity
 * shows activity_intro. The group sets the visibility of the sign-in form views it references as
 * one.
 */
val Activity.intro_sign_in_form_group: Group get() = findViewById(R.id.intro_sign_in_form_group)
val Activity.intro_sign_in_progress: ProgressBar get() = findViewById(R.id.intro_sign_in_progress)
/**
 * RobolectricHost looks these ids up directly with findViewById, so renaming an id touches both
 * places.
 */
val Activity.intro_sign_in_email: EditText get() = findViewById(R.id.intro_sign_in_email)
val Activity.intro_sign_in_password: EditText get() = findViewById(R.id.intro_sign_in_password)
val Activity.intro_icon_toggle_password_visibility: ImageView get() = findViewById(R.id.intro_icon_toggle_password_visibility)
val Activity.intro_btn_sign_in: Button get() = findViewById(R.id.intro_btn_sign_in)
val Activity.intro_sign_up: TextView get() = findViewById(R.id.intro_sign_up)
