/*
 * Lifecycle callbacks a presenter receives; the view type is only consumed, hence contravariant.
 */
package com.dalrolio.android.contracts

interface BasePresenterContract<in T> {
  fun onResume()

  fun onPause()

  fun onViewCreated(view: T)

  fun onDestroy()
}
