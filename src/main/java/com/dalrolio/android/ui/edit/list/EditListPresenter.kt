/*
 * Loads edits and downloaded items through WpApiRepository as two separate subscriptions, keeps
 * each in a list owned by the presenter, and binds the merged edit list to the view. onResume
 * starts both requests, and each onNext replaces its list and calls mergeAndBindLists, so
 * whichever stream emits later binds with the newest data from both. Work is subscribed on the io
 * scheduler and results arrive on the main thread. Every call goes through the weak view reference
 * set in onViewCreated and does nothing once that view is gone.
 */
package com.dalrolio.android.ui.edit.list

import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.view.View
import android.widget.ImageView

import com.dalrolio.android.R
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.contracts.BasePresenter
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.extensions.mergeWithDownloadedItems
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.ui.edit.detail.EditDetailActivity
import com.dalrolio.android.utils.get

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

class EditListPresenter(private val wpService: WpApiRepository) : BasePresenter<EditListContract.View>(), EditListContract.Presenter {
    /**
     * Holds every subscription started here so that onDestroy can end them together.
     */
    private val disposables = CompositeDisposable()
    private val downloadedItemList: MutableList<DownloadedItem> = mutableListOf()
    internal val editList: MutableList<MblEdit> = mutableListOf()
    /**
     * Gates binding: if downloaded items arrive before any edits, they are only stored, and the
     * bind waits until the first edit list sets this flag.
     */
    internal var editListReceived: Boolean = false

    override fun onResume() {
        // Both requests are asynchronous, so the order of these calls does not fix which result
        // arrives first.
        getEditList()
        getDownloadedItems()
    }

    override fun onPause() {

    }

    override fun onDestroy() {
        // After this, late emissions no longer reach the list or the view.
        disposables.dispose()
    }

    override fun onViewCreated(view: EditListContract.View) {
        weakView = WeakReference(view)
    }

    override fun gotoEditDetail(editId: Long, transitionImageView: ImageView?) {
        weakView.get()?.apply {
            getBaseActivity()?.apply {
                val intent = EditDetailActivity.newIntent(this, editId)
                if (transitionImageView != null) {
                    // Pairs the tapped image with the shared transition name so that it animates
                    // into the detail screen.
                    val pair: Pair<View, String> = Pair.create(transitionImageView, getString(R.string.transition_image))
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@apply, pair)
                    ActivityCompat.startActivity(this@apply, intent, options.toBundle())
                } else {
                    // Without an image, the detail screen opens with no shared-element animation.
                    startActivity(intent)
                }
            }
        }
    }

    override fun reloadEditList() {
        weakView.get()?.apply {
            // The forced fetch's result isn't used here. Errors are only logged, not shown in the
            // view, and the list is bound again to end the refresh spinner.
            disposables.get() += wpService.forceGetAppData()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onError = { throwable -> DalroLioApp.logThrowable(throwable); bindEditList(editList) },
                            onComplete = { }
                    )
        }
    }

    // Binds the edit list only once it has arrived, merged with the downloaded items
    @Synchronized
    internal fun mergeAndBindLists() {
        weakView.get()?.apply {
            getBaseActivity()?.apply {
                if (editListReceived) {
                    // Merges in place, so editList itself is changed before it is bound; the
                    // activity is passed in as the context.
                    editList.mergeWithDownloadedItems(this@apply, downloadedItemList)
                    weakView.get()?.bindEditList(editList)
                }
            }
        }
    }

    private fun getDownloadedItems() {
        weakView.get()?.apply {
            // observeOn is applied after subscribeOn in effect: the fetch runs on io and onNext
            // runs on the main thread, where the view may be touched.
            disposables.get() += wpService.getDownloadedItems()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onNext = { downloadedItems ->
                                downloadedItemList.apply {
                                    // Clearing before adding makes each emission replace the list
                                    // rather than append to it, so repeated onResume calls do not
                                    // duplicate items.
                                    clear()
                                    addAll(downloadedItems)
                                }
                                // An empty list is merged too, so removed downloads leave the edits.
                                mergeAndBindLists()
                            },
                            onError = { error -> onApiError(error) },
                            onComplete = { }
                    )
        }
    }

    private fun getEditList() {
        weakView.get()?.apply {
            // The progress indicator is shown before the request and is turned off in onNext only
            // after the list is bound.
            this.toggleProgress(true)
            disposables.get() += wpService.getEditList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onNext = { list ->
                                editList.apply {
                                    // Replaced wholesale for the same reason as the downloaded
                                    // list, so a reload does not stack old and new edits.
                                    clear()
                                    addAll(list)
                                }
                                editListReceived = true
                                mergeAndBindLists()
                                this.toggleProgress(false)
                            },
                            onError = { error -> onApiError(error) },
                            onComplete = { }
                    )
        }
    }
}
