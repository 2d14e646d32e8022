/*
 * Presents a list of courses by fetching products and downloaded items from the WordPress
 * repository on Schedulers.io() with results observed on the Android main thread, then merging the
 * two lists and binding them to a weakly held view. onViewCreated must set the view reference
 * before onResume, because each fetch is started only while the view is present. Products must
 * arrive before any merge binds, and changing the sort type persists it and rebinds. Subscriptions
 * collect in one CompositeDisposable that onDestroy disposes.
 */
package com.dalrolio.android.ui.course.list

import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.widget.ImageView
import com.dalrolio.android.R
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.contracts.BasePresenter
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.MyItem
import com.dalrolio.android.models.extensions.mergeWithDownloadedItems
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.ui.course.detail.CourseDetailActivity
import com.dalrolio.android.utils.get
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class CourseListPresenter(
            private val datastore: Datastore,
            private val wpService: WpApiRepository
) : BasePresenter<CourseListContract.View>(), CourseListContract.Presenter {

    /**
     * Stays false until the first product list arrives, so downloaded items arriving earlier are
     * stored but not bound against an empty product list.
     */
    private var receivedProductList = false

    private val disposables = CompositeDisposable()
    /**
     * Both lists are cleared and refilled in onNext callbacks observed on the main thread, then
     * merged in place by mergeAndBindLists.
     */
    private val downloadedItemList = mutableListOf<DownloadedItem>()
    private val productList = mutableListOf<MblProduct>()

    private var _sortType = MyItem.SORT_PURCHASE_DATE
    override var sortType: Int
        get() = _sortType
        set(value) {
            // Assigning the current value does nothing; a new value is saved to the datastore, the
            // options menu is rebuilt, and the list is merged and bound again.
            if (value != _sortType) {
                datastore.productSort = value
                _sortType = value
                weakView.get()?.getBaseActivity()?.invalidateOptionsMenu()
                mergeAndBindLists()
            }
        }

    override fun gotoCourseDetail(productId: Long, transitionImageView: ImageView?) {
        weakView.get()?.getBaseActivity()?.apply {
            val intent = CourseDetailActivity.newIntent(this, productId)
            // With an image, a shared-element scene transition uses the transition_image string as
            // the name; with null, the detail activity starts with no transition.
            if (transitionImageView != null) {
                val transitionName = this.getString(R.string.transition_image)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                            Pair.create(transitionImageView, transitionName))
                ActivityCompat.startActivity(this, intent, options.toBundle())
            } else {
                startActivity(intent)
            }
        }
    }

    override fun onPause() {
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    override fun onResume() {
        // Writes the backing field directly, so restoring the saved sort does not save it again,
        // rebuild the menu or trigger an extra merge.
        _sortType = datastore.productSort
        getProductList()
        getDownloadedItems()
    }

    override fun onViewCreated(view: CourseListContract.View) {
        weakView = WeakReference(view)
    }

    /**
     * This callback handles only errors, passing them to the view's onApiError; completion does
     * nothing. Nothing is requested when the view has been released.
     */
    override fun reloadCourseList() {
        weakView.get()?.apply {
            disposables.get() += wpService.forceGetAppData()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeBy(
                                    onError = { onApiError(it) },
                                    onComplete = {}
                        )
        }
    }

    /**
     * Synchronized because both fetch callbacks call it and it mutates productList in place.
     */
    @Synchronized
    internal fun mergeAndBindLists() {
        // Example: if downloads arrive first, they are stored and this check skips binding; the
        // later product callback sets the flag and performs the merge.
        if (receivedProductList) {
            weakView.get()?.apply {
                toggleProgress(true)
            }

            productList.mergeWithDownloadedItems(downloadedItemList)

            weakView.get()?.apply {
                bindProductList(productList)
            }
        }
    }

    /**
     * Each emission replaces the whole downloaded list rather than appending to it.
     */
    private fun getDownloadedItems() {
        weakView.get()?.apply {
            disposables.get() += wpService.getDownloadedItems()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeBy(
                                    onError = { onApiError(it) },
                                    onNext = {
                                        downloadedItemList.clear()
                                        downloadedItemList.addAll(it)
                                        // Downloaded items arrived, so show the merged list; an empty
                                        // list clears the downloads from the products.
                                        mergeAndBindLists()
                                    },
                                    onComplete = {}
                        )
        }
    }

    /**
     * Shows progress before the request and hides it once products arrive, then sets the flag and
     * merges with the downloaded items already held.
     */
    private fun getProductList() {
        weakView.get()?.apply {
            toggleProgress(true)
            disposables.get() += wpService.getProductList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeBy(
                                    onError = { onApiError(it) },
                                    onNext = {
                                        productList.clear()
                                        productList.addAll(it)
                                        toggleProgress(false)
                                        receivedProductList = true
                                        mergeAndBindLists()
                                    },
                                    onComplete = {}
                        )
        }
    }
}
