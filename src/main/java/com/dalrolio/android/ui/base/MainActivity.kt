/*
 * Hosts the app's main screen, where the selected bottom navigation tab decides which fragment
 * fills the content container, one at a time under a single tag. onCreate restores the tab index
 * from saved state. It then sets up the toolbar, the bottom navigation (which also shows the first
 * fragment), the layout listeners and the once-per-session Firebase token request, in that order.
 * Tab taps go through setContentForPosition into setContent, which swaps the fragment only when
 * its class differs from the one already shown. The position field is the only navigation state
 * kept, and it is written back to the Bundle on save.
 */
package com.dalrolio.android.ui.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter
import com.google.firebase.iid.FirebaseInstanceId
import com.dalrolio.android.R
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.ui.account.AccountFragment
import com.dalrolio.android.ui.course.list.CourseListFragment
import com.dalrolio.android.ui.downloads.DownloadListFragment
import com.dalrolio.android.ui.edit.list.EditListFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // ==============================================================================================
    // CONSTANTS
    // ==============================================================================================

    companion object {

        /**
         * Bundle key for the selected tab index, written in onSaveInstanceState and read back in
         * onCreate.
         */
        const val STATE_POSITION = "mbl:state:position"

        /**
         * Tag of the fragment in the content container; setContent looks it up to avoid replacing
         * a fragment with another of the same class.
         */
        const val TAG_MAIN_FRAGMENT = "mbl:main:fragment"

        /**
         * Tab indices reported by the bottom navigation are matched against these values, so the
         * order of the menu items decides which fragment each tab shows.
         */
        const val POSITION_COURSES = 0
        const val POSITION_EDITS = 1
        const val POSITION_DOWNLOADS = 2
        const val POSITION_ACCOUNT = 3

    }

    // ==============================================================================================
    // VARIABLES
    // ==============================================================================================

    private var position: Int = POSITION_COURSES

    // Layout edges in pixels, relative to each view's parent, recorded once the view is first laid
    // out with a nonzero size; both stay 0 until then.
    private var appBarBottomPosition: Int = 0
    private var bottomNavTopPosition: Int = 0
    // Display height in pixels, read once in initViews.
    private var screenHeight: Int = 0

    // ==============================================================================================
    // STATE
    // ==============================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // With no saved state, or a Bundle without the key, the screen opens on the courses tab;
        // after recreation the last selected tab comes back.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_POSITION)) {
                position = savedInstanceState.getInt(STATE_POSITION, POSITION_COURSES)
            } else {
                position = POSITION_COURSES
            }
        } else {
            position = POSITION_COURSES
        }

        initToolbar()

        // Must run after setContentView and after position is restored, because it selects that
        // tab and shows its fragment.
        initBottomNavigation()

        initViews()

        saveFirebaseToken()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Stored before calling super so the key is in the Bundle the framework keeps.
        outState?.putInt(STATE_POSITION, position)
        super.onSaveInstanceState(outState)
    }

    // ==============================================================================================
    // INITIALISATION
    // ==============================================================================================

    private fun initBottomNavigation() {
        AHBottomNavigationAdapter(this, R.menu.bottom_nav_activity_main).setupWithBottomNavigation(bottom_navigation)
        bottom_navigation.setInactiveColor(ContextCompat.getColor(this, R.color.mbl_steel))
        bottom_navigation.setAccentColor(ContextCompat.getColor(this, R.color.colorAccent))

        bottom_navigation.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {

            // wasSelected is ignored; tapping the current tab again reaches setContent, which
            // returns early because the fragment class matches.
            override fun onTabSelected(index: Int, wasSelected: Boolean): Boolean {
                setContentForPosition(index)
                position = index
                return true
            }

        })

        bottom_navigation.setBehaviorTranslationEnabled(false)
        // Selects the restored tab. The explicit setContentForPosition below shows its fragment,
        // and a repeat request for the same tab is skipped by the class check in setContent.
        bottom_navigation.setCurrentItem(position)

        bottom_navigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.mbl_black))
        bottom_navigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW)
        bottom_navigation.setDefaultBackgroundResource(R.drawable.bottom_nav_bg)
        setContentForPosition(position)
    }

    private fun initToolbar() {
        toolbar?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
    }

    private fun initViews() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels

        // Record the positions once the views have been measured
        appbar?.let { view ->
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // A layout pass can run before the view has a size, so the listener stays
                    // registered until both dimensions are nonzero, then removes itself so the
                    // edge is recorded only once.
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        appBarBottomPosition = view.bottom
                    }
                }
            })
        }
        bottom_navigation?.let { view ->
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        bottomNavTopPosition = view.top
                    }
                }
            })
        }
    }

    // FIREBASE
    private fun saveFirebaseToken() {
        // The flag lives on the application object, so recreating this activity in the same
        // process, for example on rotation, does not request the token again.
        if (DalroLioApp.firebaseTokenSavedThisSession) {
            return
        }

        val isPlayServiceAvailable = checkPlayServices()
        // When checkPlayServices returns false, nothing is requested and the flag stays unset, so
        // a later onCreate tries again.
        if (!isPlayServiceAvailable) {
            return
        }

        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        // The request completes asynchronously; the token is only logged when the task succeeds,
        // and a failed task logs nothing.
        firebaseInstanceId.instanceId.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                DalroLioApp.log("Firebase Token: " + task.result?.token)
            }
        }

        // Set as soon as the request is registered, without waiting for the listener to run.
        DalroLioApp.firebaseTokenSavedThisSession = true
    }

    // ==============================================================================================
    // FRAGMENTS
    // ==============================================================================================

    // Show the Fragment for the selected bottom navigation position
    private fun setContentForPosition(position: Int) {
        // For example, index 2 shows a new DownloadListFragment; any index outside 0 to 3 shows
        // PlaceholderFragment.
        when (position) {
            POSITION_COURSES -> setContent(CourseListFragment())
            POSITION_EDITS -> setContent(EditListFragment())
            POSITION_DOWNLOADS -> setContent(DownloadListFragment())
            POSITION_ACCOUNT -> setContent(AccountFragment())
            else -> setContent(PlaceholderFragment())
        }
    }

    private fun setContent(fragment: Fragment) {
        val currentFragment = supportFragmentManager.findFragmentByTag(TAG_MAIN_FRAGMENT)
        // Comparing classes rather than instances keeps the fragment the FragmentManager restored
        // after recreation, and avoids rebuilding it when the same tab is chosen again.
        if (currentFragment != null && currentFragment.javaClass == fragment.javaClass) {
            return
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE)
        // Tab switches stay off the back stack, so Back does not step through previously chosen
        // tabs.
        fragmentTransaction.disallowAddToBackStack()
        fragmentTransaction.replace(R.id.content_container, fragment, TAG_MAIN_FRAGMENT)
        // commit schedules the replacement rather than applying it immediately.
        fragmentTransaction.commit()

        // Asks for the options menu to be rebuilt so it can reflect the newly shown fragment.
        this.invalidateOptionsMenu()
    }

}
