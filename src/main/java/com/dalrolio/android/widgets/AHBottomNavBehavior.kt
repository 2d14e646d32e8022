package com.dalrolio.android.widgets

import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.view.View
import android.view.ViewGroup
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation

/**
 * Behavior that keeps the child view above a visible Snackbar or the bottom navigation bar.
 */
class AHBottomNavBehavior<T> : CoordinatorLayout.Behavior<T>() where T : View {
    /**
     * Time in ms of the last Snackbar move, used to hold off navigation bar updates that follow
     * it.
     */
    private var lastSnackbarUpdate: Long = 0

    /**
     * Depends on the Snackbar and the bottom navigation bar.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: T, dependency: View): Boolean {
        return if (dependency is Snackbar.SnackbarLayout || dependency is AHBottomNavigation) true else super.layoutDependsOn(parent, child, dependency)
    }

    /**
     * Called when snack bar or bottom navigation bar moves.
     */
    override fun onDependentViewChanged(parent: CoordinatorLayout, child: T,
                                        dependency: View): Boolean {
        updateViewBottomMargin(child, dependency)
        return super.onDependentViewChanged(parent, child, dependency)
    }

    /**
     * Positions the child above the dependency, minus its bottom margin.
     * Bottom navigation updates are ignored shortly after a Snackbar update.
     * @param dependency is the component that is trying to move the child view.
     */
    private fun updateViewBottomMargin(child: T, dependency: View) {
        if (dependency is Snackbar.SnackbarLayout) {
            lastSnackbarUpdate = System.currentTimeMillis()
            // The cast throws unless the child's layout params support margins.
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            val bottomMargin = lp.bottomMargin
            // Sets the child's top to the dependency's top, raised by the child's bottom margin.
            child.y = dependency.y - bottomMargin
        } else if (dependency is AHBottomNavigation) {
            // For 30 ms after a Snackbar move, navigation bar changes are ignored, so they don't
            // overwrite the position the Snackbar just set.
            if (System.currentTimeMillis() - lastSnackbarUpdate < 30) {
                return
            }
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            val bottomMargin = lp.bottomMargin
            child.y = dependency.y - bottomMargin
        }
    }
}
