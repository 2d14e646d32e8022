// What the Kotlin Android Extensions plugin generates for layout activity_detail: its views by id.
package kotlinx.android.synthetic.main.activity_detail

import android.app.Activity
import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.dalrolio.android.R

/**
 * Each property calls findViewById anew on every read and keeps nothing, so it finds a view only
 * while the activity's content holds this layout. The name toolbar is also declared for two other
 * layouts in their own packages, so the star import decides which one a caller reads.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_icon: ImageView get() = findViewById(R.id.toolbar_icon)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.detail_header_video_still: ImageView get() = findViewById(R.id.detail_header_video_still)
val Activity.detail_header_playing_title: TextView get() = findViewById(R.id.detail_header_playing_title)
val Activity.detail_header_playing_time_length: TextView get() = findViewById(R.id.detail_header_playing_time_length)
val Activity.detail_header_playing_file_size: TextView get() = findViewById(R.id.detail_header_playing_file_size)
/**
 * The Group only toggles the visibility of the views it references.
 */
val Activity.detail_header_group: Group get() = findViewById(R.id.detail_header_group)
val Activity.detail_header_play_btn: ImageView get() = findViewById(R.id.detail_header_play_btn)
val Activity.detail_recycler_view: RecyclerView get() = findViewById(R.id.detail_recycler_view)
