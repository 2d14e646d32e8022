/*
 * Deletes downloaded videos and their images from the app's private files directory and removes
 * the matching downloaded-item records. It runs as an IntentService, so requests are handled one
 * at a time on a worker thread. Callers use the companion helpers, which encode one of three
 * actions as intent extras. onHandleIntent decodes them, stores the video id in a field and
 * dispatches. Edit and product removals block on the repository to load the owner and its
 * downloaded items, then delete the files named by the stored quality.
 */
package com.dalrolio.android.services

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.extensions.getPathDownload
import com.dalrolio.android.models.extensions.getPathHeroImage
import com.dalrolio.android.models.extensions.getPathSquareImage
import com.dalrolio.android.models.extensions.getPathThumbnailSmall
import com.dalrolio.android.models.extensions.getVideoById
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblProduct

import java.io.File

import org.koin.android.ext.android.inject

class VideoDeleteService : IntentService("VideoDeleteService") {
    private val wpService: WpApiRepository by inject()

    /**
     * Shared state: assigned from each intent before dispatch and read by removeEditVideo and
     * removeProductVideo; it stays empty when the extra is missing.
     */
    private var videoId: String = ""

    override fun onHandleIntent(intent: Intent?) {
        DalroLioApp.log("here")
        //determine remove action
        val deleteAll = intent?.hasExtra(EXTRA_DELETE_ALL) == true && intent.getBooleanExtra(EXTRA_DELETE_ALL, false)
        // hasExtra is checked so that a missing id becomes null rather than 0, letting the when
        // below tell an absent id from a real one.
        val editId = if (intent?.hasExtra(EXTRA_EDIT_ID) == true) intent.getLongExtra(EXTRA_EDIT_ID, 0) else null
        val productId = if (intent?.hasExtra(EXTRA_PRODUCT_ID) == true) intent.getLongExtra(EXTRA_PRODUCT_ID, 0) else null
        videoId = intent?.getStringExtra(EXTRA_VIDEO_ID) ?: ""

        //action handling
        when {
            // The first true branch wins: delete-all, then edit, then product. Example:
            // startEditRemove(ctx, 42, "abc") gives deleteAll false, editId 42, productId null and
            // videoId "abc", so only getEdit(42) runs. An intent with none of these extras does
            // nothing.
            deleteAll -> deleteAllLocalFiles()
            null != editId -> getEdit(editId)
            null != productId -> getProduct(productId)
        }
    }

    /**
     * Removes the video, product and edit folders under filesDir with all their contents; no
     * database record is touched here.
     */
    private fun deleteAllLocalFiles() {
        File(filesDir, "video")
                .takeIf { it.exists() }
                ?.deleteRecursively()
        File(filesDir, "product")
                .takeIf { it.exists() }
                ?.deleteRecursively()
        File(filesDir, "edit")
                .takeIf { it.exists() }
                ?.deleteRecursively()
    }

    private fun removeEditVideo(edit: MblEdit) {
        // The edit's video is matched to its downloaded item by vimeo id to learn the quality it
        // was saved in; if either lookup finds nothing, no file or record is removed.
        edit.getVideoById(videoId)?.let { video ->
            //find the downloaded item of this video, it holds the stored quality
            val downloadedItems = getEditDownloadedItems(edit.editId)
            downloadedItems
                    .find { it.videoId == video.vimeoId }
                    ?.let { downloadedItem ->
                        //delete download & thumbnail; hero & square image only if this was the last download
                        File(filesDir, video.getPathDownload(downloadedItem.videoQuality))
                                .takeIf { it.exists() }
                                ?.delete()
                        File(filesDir, video.getPathThumbnailSmall())
                                .takeIf { it.exists() }
                                ?.delete()
                        // A size of 1 means this video is the edit's only download, so its hero
                        // and square images go too; with 3 downloads only this video's file and
                        // thumbnail are deleted.
                        if (downloadedItems.size == 1) {
                            File(filesDir, edit.getPathHeroImage())
                                    .takeIf { it.exists() }
                                    ?.delete()
                            File(filesDir, edit.getPathSquareImage())
                                    .takeIf { it.exists() }
                                    ?.delete()
                        }
                        //remove db item.
                        wpService.deleteDownloadedItemByVideoId(videoId)
                    }
        }
    }

    private fun removeProductVideo(product: MblProduct) {
        // Same steps as removeEditVideo, keyed on the product and its own downloaded items.
        product.getVideoById(videoId)?.let { video ->
            //find the downloaded item of this video, it holds the stored quality
            val downloadedItems = getProductDownloadedItems(product.productId)
            downloadedItems
                    .find { it.videoId == video.vimeoId }
                    ?.let { downloadedItem ->
                        //delete download & thumbnail; hero & square image only if this was the last download
                        File(filesDir, video.getPathDownload(downloadedItem.videoQuality))
                                .takeIf { it.exists() }
                                ?.delete()
                        File(filesDir, video.getPathThumbnailSmall())
                                .takeIf { it.exists() }
                                ?.delete()
                        // Product images are removed only when this was the product's single
                        // downloaded item.
                        if (downloadedItems.size == 1) {
                            File(filesDir, product.getPathHeroImage())
                                    .takeIf { it.exists() }
                                    ?.delete()
                            File(filesDir, product.getPathSquareImage())
                                    .takeIf { it.exists() }
                                    ?.delete()
                        }
                        //remove db item.
                        wpService.deleteDownloadedItemByVideoId(videoId)
                    }
        }
    }


    //region lookups
    private fun getEdit(editId: Long?) {
        editId?.let {
            try {
                // firstOrError fails when the stream ends empty and blockingGet waits on this
                // worker thread; that error and any exception from removeEditVideo, including its
                // blocking item lookup, end in the catch and are only logged.
                val edit = wpService.getEditById(it).firstOrError().blockingGet()
                removeEditVideo(edit)
            } catch (e: Exception) {
                DalroLioApp.logThrowable(e)
            }
        }
    }

    /**
     * Blocks for the first list emitted; it is called only inside getEdit's try block, which
     * catches its failures.
     */
    private fun getEditDownloadedItems(editId: Long): List<DownloadedItem> = wpService.getDownloadedItemsByEditId(editId).blockingFirst()

    private fun getProduct(productId: Long?) {
        productId?.let {
            try {
                // Mirrors getEdit: a missing product or a failure during removal is logged and the
                // intent ends.
                val product = wpService.getProductById(it).firstOrError().blockingGet()
                removeProductVideo(product)
            } catch (e: Exception) {
                DalroLioApp.logThrowable(e)
            }
        }
    }

    private fun getProductDownloadedItems(productId: Long): List<DownloadedItem> = wpService.getDownloadedItemsByProductId(productId).blockingFirst()

    //endregion

    companion object {
        // Extra keys read by onHandleIntent; the edit and product helpers also set EXTRA_VIDEO_ID,
        // which the removal methods need.
        const val EXTRA_DELETE_ALL: String = "mbl:delete:all"
        const val EXTRA_EDIT_ID: String = "mbl:edit:id"
        const val EXTRA_PRODUCT_ID: String = "mbl:product:id"
        const val EXTRA_VIDEO_ID: String = "mbl:video:id"

        //region helpers
        fun startAllRemove(context: Context) {
            // Sets only the delete-all flag, which onHandleIntent checks before any id.
            val intent = Intent(context, VideoDeleteService::class.java)
            intent.putExtra(EXTRA_DELETE_ALL, true)
            context.startService(intent)
        }

        fun startEditRemove(context: Context, editId: Long, videoId: String) {
            val intent = Intent(context, VideoDeleteService::class.java)
            intent.putExtra(EXTRA_EDIT_ID, editId)
            intent.putExtra(EXTRA_VIDEO_ID, videoId)
            context.startService(intent)
        }

        fun startProductRemove(context: Context, productId: Long, videoId: String) {
            val intent = Intent(context, VideoDeleteService::class.java)
            intent.putExtra(EXTRA_PRODUCT_ID, productId)
            intent.putExtra(EXTRA_VIDEO_ID, videoId)
            context.startService(intent)
        }
        //endregion

    }
}
