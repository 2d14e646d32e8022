/*
 * Actions a presenter can ask of its view: progress, exception handling and messages from
 * resources or text.
 */
package com.dalrolio.android.contracts

import android.support.annotation.StringRes
import com.dalrolio.android.ui.base.BaseActivity

interface BaseViewContract {
  /**
   * Nullable; BasePresenter hands the result straight to errorMsg.
   */
  fun getBaseActivity(): BaseActivity?


  fun toggleProgress(show: Boolean)
  fun handleException(t: Throwable?, msg: String? = null)
  fun showMessage(@StringRes titleResId: Int, @StringRes msgResId: Int)
  fun showMessage(@StringRes msgResId: Int)
  fun showMessage(title: String, msg: String)
  fun showMessage(msg: String?)
}
