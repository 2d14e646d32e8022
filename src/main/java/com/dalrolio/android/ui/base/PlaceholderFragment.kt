/*
 * Fragment that MainActivity shows for a navigation index with no matching screen; it inflates
 * fragment_placeholder through the host activity's inflater and returns null when detached.
 */
package com.dalrolio.android.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalrolio.android.R

class PlaceholderFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return activity?.layoutInflater?.inflate(R.layout.fragment_placeholder, container, false)
    }

}
