/*
 * Drives the detail screen for one edit. Once an id is set, each resume loads the edit and its
 * downloaded items from the repository on an IO thread. The results come back on the main thread,
 * get merged and are bound to a weakly held view. Both streams feed mergeEditWithDownloads, which
 * does nothing until the edit has arrived, so the order of the two responses doesn't matter. The
 * play, delete and download actions pass the view's activity and a model object through
 * whenAllNotNull, then cast them by position.
 */
package com.dalrolio.android.ui.edit.detail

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
import com.dalrolio.android.models.wp.MblEdit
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

class EditDetailPresenter(
        private val datastore: Datastore,
        private val wpService: WpApiRepository)

    : BasePresenter<EditDetailContract.View>(), EditDetailContract.Presenter {


    //region Vars -

    private var edit: MblEdit? = null

    /**
     * Zero or negative means no id has been set, and both loaders return early in that case.
     */
    private var editId = 0L

    /**
     * Set on the first edit emission; it keeps a downloads emission from merging into a null edit.
     */
    private var receivedEdit = false

    private val disposables = CompositeDisposable()

    /**
     * Holds the latest list from the repository and is replaced wholesale on each emission instead
     * of being appended to.
     */
    private val downloadedItems = mutableListOf<DownloadedItem>()

    //endregion

    //region BasePresenter implementation -

    override fun onDestroy() {
        disposables.dispose()
    }

    override fun onResume() {

        // Both loads run on every resume, and each adds a new subscription to the same composite.
        getEdit()

        getDownloadedItems()

    }

    override fun onPause() {
        // unused
    }

    override fun onViewCreated(view: EditDetailContract.View) {
        weakView = WeakReference(view)
    }

    //endregion
    //region Local methods -

    private fun getEdit() {
        if (editId <= 0) return

        weakView.get()?.let { view ->
            view.toggleProgress(true)

            // The work runs on the io scheduler and the callbacks run on the main thread. The
            // callbacks use the view captured when the subscription was made, not a fresh lookup.
            disposables.get() += wpService
                    .getEditById(editId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onNext = {
                                edit = it
                                receivedEdit = true
                                mergeEditWithDownloads()
                                view.toggleProgress(false)
                            },

                            onError = { onApiError(it) },

                            onComplete = { }
                    )
        }

    }

    private fun getDownloadedItems() {
        if (editId <= 0) return

        weakView.get()?.let {

            // Unlike getEdit, errors here are only logged and the progress indicator is never
            // touched.
            disposables.get() += wpService
                    .getDownloadedItemsByEditId(editId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onNext = {
                                val wasDownloaded = downloadedItems.isNotEmpty()
                                downloadedItems.clear()
                                downloadedItems.addAll(it)

                                if (wasDownloaded || downloadedItems.isNotEmpty()) {
                                    // Merges only when the old or the new list is non-empty. For
                                    // example, going from 2 items to 0 still rebinds, while 0 to 0
                                    // is skipped.
                                    mergeEditWithDownloads()
                                }
                            },

                            onError = { DalroLioApp.logThrowable(it) },

                            onComplete = { }
                    )

        }

    }


    //endregion
    //region Contract methods -

    override fun setEditId(editId: Long) {
        this.editId = editId
    }

    internal fun mergeEditWithDownloads() {
        if (receivedEdit) {
            // Called as an extension on the nullable edit, with the current downloadedItems list,
            // before the view is rebound.
            edit.mergeWithDownloadedItems(downloadedItems)
            weakView.get()?.bindEdit(edit)
        }
    }

    override fun gotoVideoPlayer(video: MblVideo?) {
        weakView.get().apply {
            // The casts below depend on this order: index 0 is the activity and index 1 is the
            // edit.
            listOf(this?.getBaseActivity(), edit).whenAllNotNull { list ->
                val activity = list[0] as BaseActivity
                val edit = list[1] as MblEdit
                activity.startActivity(
                        VideoPlayerActivity.editIntent(activity, edit, edit.getOverallVideoPosition(video))
                )
            }

        }
    }

    override fun removeLocalVideo(video: MblVideo?) {
        weakView.get().apply {
            listOf(this?.getBaseActivity(), video).whenAllNotNull { list ->
                val activity = list[0] as BaseActivity
                val video = list[1] as MblVideo
                // The edit id comes from the presenter's own state, not from the video.
                VideoDeleteService.startEditRemove(activity, editId, video.vimeoId)
            }
        }

    }

    override fun startVideoDownload(selectedVideo: MblVideo?, videoQuality: Int) {
        weakView.get().apply {
            listOf(this?.getBaseActivity(), selectedVideo).whenAllNotNull { list ->
                val activity = list[0] as BaseActivity
                val video = list[1] as MblVideo
                // The download service is started before the Wi-Fi check, so the dialog below only
                // informs the user and never blocks the download.
                VideoDownloadService.startEditVideoDownload(activity, editId, video.vimeoId, videoQuality)

                // The dialog shows only when all three hold: Wi-Fi is not connected, downloads are
                // limited to Wi-Fi, and the warning has not been turned off.
                if (!activity.isWifiConnected()
                        && datastore.downloadWifiOnly
                        && datastore.showWifiWarning) {

                    val inflater = LayoutInflater.from(activity)
                    // The decor view is passed as the parent with attach set to false, so layout
                    // params resolve without adding the view to the window.
                    val decorView = activity.window.decorView as ViewGroup

                    val dialogView = inflater.inflate(R.layout.dialog_wifi_download, decorView, false)

                    val dialogBuilder = AlertDialog.Builder(activity)
                            .setTitle(R.string.dialog_wifi_download_only_title)
                            .setView(dialogView)
                            .setPositiveButton(R.string.btn_ok, { dialog, _ ->
                                datastore.showWifiWarning = !dialogView.findViewById<CheckBox>(R.id.dialog_cb_do_not_show).isChecked
                                dialog.dismiss()
                            })

                    dialogBuilder.show()
                }
            }

        }
    }

    //endregion
}
