/*
 * Customises the Cast framework's expanded controller screen by tinting the seek bar and adding a
 * media route (cast) button to its options menu.
 */
package com.dalrolio.android.ui.video

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Menu

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.dalrolio.android.R

class ExpandedControlsActivity : ExpandedControllerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SRC_IN filter recolours the track with the translucent white resource while keeping
        // its shape. The thumb gets plain white.
        seekBar.progressDrawable.setColorFilter(
                ContextCompat.getColor(this, R.color.mbl_white_transparency_22),
                PorterDuff.Mode.SRC_IN
        )
        seekBar.thumb.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        if (menu != null) {
            menuInflater.inflate(R.menu.menu_expanded_controls, menu)
            CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.menu_route_menu_item)
        }
        // Returns true even when the menu is null, so the menu is always reported as shown.
        return true
    }
}
