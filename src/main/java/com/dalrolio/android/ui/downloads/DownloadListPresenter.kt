/*
 * Builds the list of downloaded videos for a downloads screen and handles playing and removing
 * them. Downloaded items are fetched on every resume, cancelled ones are dropped, and the edit and
 * product lists are then fetched together once. The downloaded items are passed into both lists,
 * their playlists are flattened to the videos that carry a downloaded item, and the result is
 * sorted and bound to the view. The item lists and the mblDataReceived flag are shared state
 * between the API callbacks, and forceRefresh resets all of them. Removals go through
 * VideoDeleteService, and remove-all also calls the server.
 */
package com.dalrolio.android.ui.downloads

import android.support.v7.app.AlertDialog
import com.dalrolio.android.R
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.contracts.BasePresenter
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.extensions.mergeWithDownloadedItems
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.models.wp.MblVideo
import com.dalrolio.android.services.VideoDeleteService
import com.dalrolio.android.ui.video.VideoPlayerActivity
import com.dalrolio.android.utils.get
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class DownloadListPresenter(
        private val datastore: Datastore,
        private val wpService: WpApiRepository) : BasePresenter<DownloadListContract.View>(), DownloadListContract.Presenter {

    private val disposables = CompositeDisposable()
    private val downloadedItems = mutableListOf<DownloadedItem>()
    /**
     * Set true only after both the edit and product lists have arrived; until then a merge fetches
     * them instead of binding, so they are loaded once per presenter or per forceRefresh.
     */
    private var mblDataReceived: Boolean = false
    /**
     * Filled by loadMblData and passed to mergeWithDownloadedItems before being flattened into
     * videos.
     */
    private val editList = mutableListOf<MblEdit>()
    private val productList = mutableListOf<MblProduct>()

    override fun onViewCreated(view: DownloadListContract.View) {
        weakView = WeakReference(view)
    }

    override fun forceRefresh() {
        if (weakView?.get() != null) {
            // Clearing drops any requests still in flight, so their results can't land in the
            // lists cleared below, and leaves the composite open for the reload.
            disposables.clear()
            downloadedItems.clear()
            editList.clear()
            productList.clear()
            // Resetting the flag makes the next merge fetch the edit and product lists again
            // instead of reusing the old ones.
            mblDataReceived = false
            loadDownloadedItems()
        }
    }

    override fun onDestroy() {
        // Disposing, unlike the clear in forceRefresh, leaves the composite unusable, so no new
        // requests can be added after this.
        disposables.dispose()
    }

    override fun onResume() {
        // Only the downloaded items are refetched here; the edit and product lists are reused
        // while mblDataReceived stays true.
        loadDownloadedItems()
    }

    override fun onPause() {
    }

    override fun playVideo(video: MblVideo) {
        val activity = weakView?.get()?.getBaseActivity() ?: return
        activity.startActivity(VideoPlayerActivity.videoIntent(activity, video))
    }

    override fun removeAllVideos() {
        val activity = weakView?.get()?.getBaseActivity() ?: return
        AlertDialog.Builder(activity)
                .setMessage(R.string.remove_video_all_confirm_message)
                .setNegativeButton(R.string.btn_cancel) { dialog, which ->
                    dialog.dismiss()
                }
                .setPositiveButton(R.string.btn_continue) { dialog, which ->
                    startDeleteAll()
                    dialog.dismiss()
                }
                .show()
    }

    override fun removeVideo(video: MblVideo) {
        if (video.downloadedItem?.productId == null && video.downloadedItem?.editId == null) return
        val activity = weakView?.get()?.getBaseActivity() ?: return
        // The editId branch is checked first, so an item carrying both ids is removed as an edit.
        when  {
            video.downloadedItem?.editId != null -> VideoDeleteService.startEditRemove(activity, video.downloadedItem!!.editId!!, video.vimeoId)
            video.downloadedItem?.productId != null -> VideoDeleteService.startProductRemove(activity, video.downloadedItem!!.productId!!, video.vimeoId)
        }
    }

    private fun handleDownloadedItemsReceived(downloadedItems : List<DownloadedItem>) {
        this.downloadedItems.clear()
        // Cancelled downloads are excluded here, so they never reach the merge or the view.
        this.downloadedItems.addAll(downloadedItems.filterNot { it.downloadStatus == DownloadedItem.DOWNLOAD_STATUS_CANCELLED })
        // An empty result binds an empty list without fetching the edit and product data.
        if (this.downloadedItems.isEmpty()) weakView?.get()?.bindVideos(emptyList())
        else mergeSourcesToGetDownloadedVideos()
    }

    private fun mergeSourcesToGetDownloadedVideos() {
        // This method is also reached from the loadMblData callback, so the empty check is
        // repeated there.
        if (downloadedItems.isEmpty()) {
            weakView?.get()?.bindVideos(emptyList())
            return
        }
        // On a first load this returns early, and loadMblData calls back into this method after
        // setting the flag, so the method runs twice.
        if (!mblDataReceived) {
            loadMblData()
            return
        }
        // Without an activity nothing is bound, and the view keeps its previous list.
        val activity = weakView?.get()?.getBaseActivity() ?: return
        val combinedList = mutableListOf<MblVideo>()

        productList.mergeWithDownloadedItems(downloadedItems)
        editList.mergeWithDownloadedItems(activity, downloadedItems)

        // Product videos sit two levels deep (product, playlist, videos); only videos with a
        // downloaded item are kept.
        combinedList.addAll(productList
                .filter { it.productPlaylist?.isNotEmpty() == true }
                .flatMap { it.productPlaylist!!.flatMap { it.videos.filter { it.downloadedItem != null } } })

        // Edit playlists hold videos directly, so only one level is flattened here.
        combinedList.addAll(editList
                .filter { it.editPlaylist?.isNotEmpty() == true }
                .flatMap { it.editPlaylist!!.filter { it.downloadedItem != null } })

        combinedList.sortWith(getDownloadedVideoComparator())

        weakView?.get()?.bindVideos(combinedList)
    }

    private fun startDeleteAll() {
        val activity = weakView?.get()?.getBaseActivity() ?: return
        VideoDeleteService.startAllRemove(activity)
        // The server-side delete runs alongside the service, and the list is not reloaded
        // afterwards.
        deleteAll()
    }

    private fun deleteAll() {
        if (weakView?.get() == null) return
        disposables.get() += wpService.deleteDownloadItemsAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                        onComplete = {},
                        onError = { onApiError(it) })
    }

    private fun loadDownloadedItems() {
        if (weakView?.get() == null) return
        // Each emission replaces downloadedItems completely and starts a new merge.
        disposables.get() += wpService.getDownloadedItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                        onNext = { handleDownloadedItemsReceived(it) },
                        onComplete = {},
                        onError = { onApiError(it) })
    }

    private fun loadMblData() {
        if (weakView?.get() == null) return
        // zipWith pairs the first edit-list emission with the first product-list emission; the
        // zipper fills both fields before the hop to the main thread and emits true.
        disposables.get() += wpService.getEditList()
                .zipWith(wpService.getProductList(), BiFunction<List<MblEdit>, List<MblProduct>, Boolean> {
                    editList, productList ->
                    this.editList.clear()
                    this.editList.addAll(editList)
                    this.productList.clear()
                    this.productList.addAll(productList)
                    true })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                        onNext = {
                            mblDataReceived = it
                            mergeSourcesToGetDownloadedVideos()
                        },
                        onComplete = {},
                        onError = { onApiError(it) })
    }

    // Edit videos come before product videos, then ordered by title and Vimeo id
    private fun getDownloadedVideoComparator(): Comparator<MblVideo> {
        return Comparator { v1, v2 ->
            when {
                // A product video is ranked after an edit video, e.g. v1 with productId 5 against
                // v2 with none returns 1.
                v1.downloadedItem?.productId != null && v2.downloadedItem?.productId == null -> return@Comparator 1
                v1.downloadedItem?.productId == null && v2.downloadedItem?.productId != null -> return@Comparator -1
            }
            // downloadedTitle wins over name, and String.compareTo is case-sensitive, so "Zoom"
            // sorts before "apple".
            val v1Name = v1.downloadedTitle ?: v1.name
            val v2Name = v2.downloadedTitle ?: v2.name
            val comparison = v1Name.compareTo(v2Name)
            // Equal titles fall back to vimeoId, so the order is fixed even for duplicate names.
            return@Comparator if (comparison == 0) {
                v1.vimeoId.compareTo(v2.vimeoId)
            } else comparison
        }
    }
}
