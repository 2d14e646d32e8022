/*
 * Loads one product and its downloaded items for a course detail screen and forwards video actions
 * to services and the player. Each resume fetches the product and the downloaded-item list for the
 * stored product id through the repository on an IO thread, with results observed on the main
 * thread. Whenever either stream emits, the current downloaded items are merged into the product
 * and the view is rebound, but only once the product has arrived. setProductId must be called
 * before onResume, since both loaders return early for ids of zero or less. Subscriptions go into
 * one CompositeDisposable that is disposed in onDestroy.
 */
package com.dalrolio.android.ui.course.detail

import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.dalrolio.android.R
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.contracts.BasePresenter
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.extensions.getOverallVideoPosition
import com.dalrolio.android.models.extensions.mergeWithDownloadedItems
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.services.VideoDeleteService
import com.dalrolio.android.services.VideoDownloadService
import com.dalrolio.android.ui.base.BaseActivity
import com.dalrolio.android.ui.video.VideoPlayerActivity
import com.dalrolio.android.utils.get
import com.dalrolio.android.utils.isWifiConnected
import com.dalrolio.android.utils.whenAllNotNull
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class CourseDetailPresenter(
    internal val datastore: Datastore,
    private val wpService: WpApiRepository
) : BasePresenter<CourseDetailContract.View>(), CourseDetailContract.Presenter {

    private val disposables = CompositeDisposable()
    /**
     * Zero means unset; getProduct and getDownloadedItems do nothing while the id is zero or
     * negative.
     */
    private var productId = 0L
    private var product: MblProduct? = null
    /**
     * Gates mergeProductWithDownloads so that downloaded items arriving before the product don't
     * bind an empty product; once set it stays true.
     */
    private var receivedProduct = false
    /**
     * Holds only the latest downloaded-items emission, replaced as a whole each time rather than
     * appended to.
     */
    private val downloadedItems = mutableListOf<DownloadedItem>()

    override fun onResume() {
        // Both loads run again on every resume, and each run adds a new subscription to
        // disposables.
        getProduct()
        getDownloadedItems()
    }

    override fun onPause() {
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    override fun onViewCreated(view: CourseDetailContract.View) {
        weakView = WeakReference(view)
    }

    override fun setProductId(productId: Long) {
        this.productId = productId
    }

    override fun startVideoDownload(selectedVideo: MblVideo?, videoQuality: Int) {
        // The list order sets the indices read below: the activity at 0 and the video at 1.
        listOf(weakView.get()?.getBaseActivity(), selectedVideo).whenAllNotNull { list ->
            val act = list[0] as BaseActivity
            val video = list[1] as MblVideo
            // The download starts before the Wi-Fi check, so the dialog below only warns and does
            // not stop it.
            VideoDownloadService.startProductVideoDownload(act, productId,
                    video.vimeoId, videoQuality)
            // The warning appears only when Wi-Fi is off, Wi-Fi-only downloads are enabled and the
            // user has not turned the warning off.
            if (!act.isWifiConnected() && datastore.downloadWifiOnly && datastore.showWifiWarning) {
                val builder = AlertDialog.Builder(act)
                val inflater = LayoutInflater.from(act)
                val dialogView = inflater.inflate(R.layout.dialog_wifi_download,
                        act.window.decorView as ViewGroup, false)
                builder.setTitle(R.string.dialog_wifi_download_only_title)
                        .setView(dialogView)
                        .setPositiveButton(R.string.btn_ok) { dialog, _ ->
                            val cb: CheckBox = dialogView.findViewById(R.id.dialog_cb_do_not_show)
                            // Ticking the box stores false, so the condition above fails on later
                            // downloads.
                            datastore.showWifiWarning = !cb.isChecked
                            dialog.dismiss()
                        }
                        .show()
            }
        }
    }

    override fun removeLocalVideo(video: MblVideo?) {
        listOf(weakView.get()?.getBaseActivity(), video).whenAllNotNull { list ->
            val act = list[0] as BaseActivity
            val vid = list[1] as MblVideo
            VideoDeleteService.startProductRemove(act, productId, vid.vimeoId)
        }
    }

    override fun gotoVideoPlayer(selectedVideo: MblVideo?) {
        // pos stays null while the product has not loaded.
        val pos = product?.run { getOverallVideoPosition(selectedVideo) }
        listOf(weakView.get()?.getBaseActivity(), product).whenAllNotNull { list ->
            val act = list[0] as BaseActivity
            val prod = list[1] as MblProduct
            act.startActivity(VideoPlayerActivity.productIntent(act, prod, pos))
        }
    }

    // Once the product has arrived, merges the downloaded items into it and rebinds the view
    @Synchronized
    internal fun mergeProductWithDownloads() {
        // Items emitted before the product wait in downloadedItems and are merged when the
        // product's onNext calls this method again.
        if (receivedProduct) {
            product.mergeWithDownloadedItems(downloadedItems)
            weakView.get()?.bindProduct(product)
        }
    }

    private fun getDownloadedItems() {
        if (productId <= 0) return
        weakView.get()?.let {
            // Errors here are only logged and the view is not told.
            disposables.get() += wpService.getDownloadedItemsByProductId(productId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onError = { DalroLioApp.logThrowable(it) },
                            onComplete = {

                            },
                            onNext = {
                                val hadItems = downloadedItems.isNotEmpty()
                                downloadedItems.clear()
                                downloadedItems.addAll(it)
                                if (hadItems || downloadedItems.isNotEmpty()) {
                                    // The rebind is skipped only when the list was empty before
                                    // and is still empty. For example, 0 then 0 items skips it,
                                    // while 2 then 0 still rebinds so that removed downloads
                                    // disappear.
                                    mergeProductWithDownloads()
                                }
                            })
        }
    }

    private fun getProduct() {
        if (productId <= 0) return
        weakView.get()?.let { view ->
            view.toggleProgress(true)
            disposables.get() += wpService.getProductById(productId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onError = { onApiError(it) },
                            onComplete = { DalroLioApp.log("ON COMPLETE CALLED") },
                            onNext = {
                                product = it
                                receivedProduct = true
                                view.toggleProgress(false)
                                mergeProductWithDownloads()
                            })
        }
    }
}
