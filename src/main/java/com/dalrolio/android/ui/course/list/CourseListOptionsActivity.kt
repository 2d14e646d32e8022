/*
 * Lets the user choose how the course list is sorted, using two switches, and returns the choice
 * to the caller. newIntent carries the current sort type in. onCreate reads it, defaulting to
 * MyItem.SORT_PURCHASE_DATE, and initViews sets the switches from it. The apply button turns the
 * switch states into a single sort constant, returns it under SORT_TYPE with RESULT_OK and
 * finishes.
 */
package com.dalrolio.android.ui.course.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.dalrolio.android.R
import com.dalrolio.android.models.MyItem
import com.dalrolio.android.ui.base.BaseActivity
import com.dalrolio.android.utils.toggleSwitch
import com.dalrolio.android.utils.toggleVisible

class CourseListOptionsActivity : BaseActivity() {

    companion object {
        /**
         * Private key for the value passed in; SORT_TYPE is public because the caller reads the
         * returned value under it.
         */
        private const val EXTRA_CURRENT_SORT_TYPE = "mbl:current:sort"
        const val SORT_TYPE = "mbl:sort"

        fun newIntent(context: Context, sortType: Int): Intent {
            val i = Intent(context, CourseListOptionsActivity::class.java)
            i.putExtra(EXTRA_CURRENT_SORT_TYPE, sortType)
            return i
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list_options)
        // If the screen is started without newIntent's extra, the default sort type is assumed.
        val currentSortType = intent.getIntExtra(EXTRA_CURRENT_SORT_TYPE, MyItem.SORT_PURCHASE_DATE)
        initToolbar()
        initViews(currentSortType)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_course_list_options, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Finishes without setResult, so the caller gets RESULT_CANCELED and keeps its current
            // sort type.
            R.id.menu_course_list_options_close -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            // The activity title and up arrow are hidden; toolbar_title shows the screen heading
            // instead, and the toolbar icon is hidden.
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        findViewById<ImageView>(R.id.toolbar_icon)?.toggleVisible(false)
        findViewById<TextView>(R.id.toolbar_title)?.setText(R.string.course_list_options_title)
        findViewById<TextView>(R.id.toolbar_title)?.toggleVisible(true)

    }

    /**
     * Each switch starts on only when the passed sort type equals its constant. The listeners
     * below stop both switches from being on at once, and the apply button reads whichever state
     * they end in.
     */
    private fun initViews(sortType: Int) {

        // sort types: 1 = by category, 0 = alphabetical, 3 = default
        findViewById<SwitchCompat>(R.id.switch_option_show_category)?.toggleSwitch(this, (sortType == MyItem.SORT_CATEGORY))
        findViewById<SwitchCompat>(R.id.switch_option_sort_alphabetical)?.toggleSwitch(this, (sortType == MyItem.SORT_ALPHABETICAL))

        // Checking the category switch turns the alphabetical one off; unchecking it leaves the
        // other switch as it is, so both can end up off.
        findViewById<SwitchCompat>(R.id.switch_option_show_category)?.setOnCheckedChangeListener { _, isChecked ->
            findViewById<SwitchCompat>(R.id.switch_option_show_category)?.toggleSwitch(this@CourseListOptionsActivity, isChecked)
            if (isChecked) {
                findViewById<SwitchCompat>(R.id.switch_option_sort_alphabetical)?.toggleSwitch(this@CourseListOptionsActivity, false)
            }
        }

        // Same rule the other way: checking alphabetical sorting turns the category switch off.
        findViewById<SwitchCompat>(R.id.switch_option_sort_alphabetical)?.setOnCheckedChangeListener { _, isChecked ->
            findViewById<SwitchCompat>(R.id.switch_option_sort_alphabetical)?.toggleSwitch(this@CourseListOptionsActivity, isChecked)
            if (isChecked) {
                findViewById<SwitchCompat>(R.id.switch_option_show_category)?.toggleSwitch(this@CourseListOptionsActivity, false)
            }
        }

        findViewById<Button>(R.id.course_option_apply_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val selectedSortType = when {
                    // Category is tested first, so it wins if both switches were on, and a switch
                    // that cannot be found counts as off. For example, category off and
                    // alphabetical on gives SORT_ALPHABETICAL, and both off gives
                    // SORT_PURCHASE_DATE.
                    findViewById<SwitchCompat>(R.id.switch_option_show_category)?.isChecked ?: false -> MyItem.SORT_CATEGORY
                    findViewById<SwitchCompat>(R.id.switch_option_sort_alphabetical)?.isChecked ?: false -> MyItem.SORT_ALPHABETICAL
                    else -> MyItem.SORT_PURCHASE_DATE
                }

                val i = Intent()
                i.putExtra(SORT_TYPE, selectedSortType)
                // The caller reads this extra under SORT_TYPE once finish returns control to it.
                setResult(Activity.RESULT_OK, i)
                finish()
            }
        })

    }


}
