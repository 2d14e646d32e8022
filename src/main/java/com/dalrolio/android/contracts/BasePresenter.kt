/*
 * Presenter base holding its view weakly and turning API failures into logged, on-screen messages.
 */
package com.dalrolio.android.contracts

import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.utils.errorMsg
import java.lang.ref.WeakReference

open class BasePresenter<T : BaseViewContract> {

  var weakView: WeakReference<T?> = WeakReference(null)

  protected open fun onApiError(throwable: Throwable?) {
    DalroLioApp.logThrowable(throwable)
    // Skipped when no view is attached or it was collected.
    weakView.get()?.apply {
      showMessage(throwable.errorMsg(getBaseActivity()))
      toggleProgress(false)
    }
  }

}
