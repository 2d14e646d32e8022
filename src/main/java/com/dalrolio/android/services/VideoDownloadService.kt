/*
 * Downloads a video for an edit or a product in the background, along with the images that go with
 * it. A caller starts the service through one of the companion helpers, which put an id, a video
 * id and a quality into an intent. The service loads the edit or product from the repository,
 * saves its square image, hero image and small thumbnail into internal storage with OkHttp, and
 * then hands the video link to the system DownloadManager. The enqueued download id is stored on a
 * DownloadedItem, which is passed to the repository so the download can be found later.
 */
package com.dalrolio.android.services

import android.app.DownloadManager
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment

import com.dalrolio.android.R
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.extensions.getPathDownload
import com.dalrolio.android.models.extensions.getPathHeroImage
import com.dalrolio.android.models.extensions.getPathSquareImage
import com.dalrolio.android.models.extensions.getPathThumbnailSmall
import com.dalrolio.android.models.extensions.getVideoById
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblProduct
import com.dalrolio.android.models.wp.MblVideo

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

import org.koin.android.ext.android.inject

/**
 * As an IntentService it handles one intent at a time on a worker thread, so the blocking network
 * calls below stay off the main thread and the per-intent fields are not shared between concurrent
 * requests.
 */
class VideoDownloadService : IntentService("videodownloadservice") {

    companion object {
        const val EXTRA_EDIT_ID = "mbl:edit:id"
        const val EXTRA_PRODUCT_ID = "mbl:product:id"
        const val EXTRA_VIDEO_ID = "mbl:video:id"
        const val EXTRA_VIDEO_QUALITY = "mbl:video:quality"

        /**
         * Only the edit id is set, and onHandleIntent checks the edit id before the product id, so
         * this leads to getEdit.
         */
        fun startEditVideoDownload(context: Context,
                               editId: Long,
                               videoId: String,
                               videoQuality: Int) {
            val intent = Intent(context, VideoDownloadService::class.java)
            intent.putExtra(EXTRA_EDIT_ID, editId)
            intent.putExtra(EXTRA_VIDEO_ID, videoId)
            intent.putExtra(EXTRA_VIDEO_QUALITY, videoQuality)
            context.startService(intent)
        }

        /**
         * Sets the product id and no edit id, so onHandleIntent falls through to getProduct.
         */
        fun startProductVideoDownload(context: Context,
                                      productId: Long,
                                      videoId: String,
                                      videoQuality: Int) {
            val intent = Intent(context, VideoDownloadService::class.java)
            intent.putExtra(EXTRA_PRODUCT_ID, productId)
            intent.putExtra(EXTRA_VIDEO_ID, videoId)
            intent.putExtra(EXTRA_VIDEO_QUALITY, videoQuality)
            context.startService(intent)
        }
    }

    private val datastore: Datastore by inject()
    private val wpService: WpApiRepository by inject()

    /**
     * Overwritten at the start of each intent and read later by the start methods and
     * invokeDownloadManager, so every step works on the current request.
     */
    private var videoId: String = ""
    private var videoQuality: Int = DownloadedItem.VIDEO_SD

    /**
     * Used only for the images, because the video itself is fetched by DownloadManager.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

    override fun onHandleIntent(intent: Intent?) {
        // hasExtra is checked because getLongExtra cannot tell a missing id from 0, so a missing
        // id becomes null. If both ids are present, the edit wins.
        val editId = if (intent != null && intent.hasExtra(EXTRA_EDIT_ID)) intent.getLongExtra(EXTRA_EDIT_ID, 0) else null
        val productId = if (intent != null && intent.hasExtra(EXTRA_PRODUCT_ID)) intent.getLongExtra(EXTRA_PRODUCT_ID, 0) else null
        videoId = intent?.getStringExtra(EXTRA_VIDEO_ID) ?: ""
        // A missing quality falls back to VIDEO_SD, which selects the SD link.
        videoQuality = intent?.getIntExtra(EXTRA_VIDEO_QUALITY, DownloadedItem.VIDEO_SD) ?: DownloadedItem.VIDEO_SD
        // With neither id present, the intent does nothing.
        if (editId != null) {
            this.getEdit(editId)
        } else if (productId != null) {
            this.getProduct(productId)
        }
    }

    private fun startEditDownload(edit: MblEdit) {
        DalroLioApp.log("VideoDownloadService - edit loaded " + edit)
        // If no video matches videoId, nothing is downloaded, not even the images.
        val video = edit.getVideoById(videoId)
        if (video != null) {
            // Each image is fetched synchronously and skipped when its URL is null, so the images
            // are in place before the video is queued.
            if (edit.editSquareImage != null) {
                this.downloadImageIfNotExists(edit.getPathSquareImage(), edit.editSquareImage!!)
            }

            if (edit.editAfterImage != null) {
                this.downloadImageIfNotExists(edit.getPathHeroImage(), edit.editAfterImage!!)
            }

            if (video.thumbnailSmall != null) {
                this.downloadImageIfNotExists(video.getPathThumbnailSmall(), video.thumbnailSmall!!)
            }

            // start download: 0 = SD, 1 = HD
            val videoLink: String? =
            when (videoQuality) {
                DownloadedItem.VIDEO_SD -> {
                    video.sdLink
                }
                DownloadedItem.VIDEO_HD -> {
                    video.hdLink
                }
                else -> {
                    null
                }
            }
            
            // A quality other than SD or HD, or a missing link, gives null here, so no download is
            // queued, though the images saved above remain.
            if (videoLink != null) {
                this.invokeDownloadManager(video, videoLink, editId = edit.editId)
            }
        }
    }

    private fun startProductDownload(product: MblProduct) {
        DalroLioApp.log("VideoDownloadService - product loaded " + product)
        val video = product.getVideoById(videoId)
        if (video != null) {
            if (product.productSquareImage != null) {
                this.downloadImageIfNotExists(product.getPathSquareImage(), product.productSquareImage!!)
            }
            if (product.productHeroImage != null) {
                this.downloadImageIfNotExists(product.getPathHeroImage(), product.productHeroImage!!)
            }
            if (video.thumbnailSmall != null) {
                this.downloadImageIfNotExists(video.getPathThumbnailSmall(), video.thumbnailSmall!!)
            }

            // start download: 0 = SD, 1 = HD
            val videoLink: String? =
                    when (videoQuality) {
                        DownloadedItem.VIDEO_SD -> { video.sdLink }
                        DownloadedItem.VIDEO_HD -> { video.hdLink }
                        else -> { null }
                    }
            
            if (videoLink != null) {
                this.invokeDownloadManager(video, videoLink, productId = product.productId)
            }
        }
    }

    /**
     * blockingGet waits on the worker thread. If the stream completes empty, firstOrError raises
     * an error, which is caught and logged like any failed request.
     */
    private fun getEdit(editId: Long?) {
        try {
            if (editId != null) {
                val edit = wpService.getEditById(editId).firstOrError().blockingGet()
                this.startEditDownload(edit)
            }
        } catch (e : Exception){
            DalroLioApp.logThrowable(e)
        }
    }

    private fun getProduct(productId: Long?) {
        try {
            if (productId != null) {
                val product = wpService.getProductById(productId).firstOrError().blockingGet()
                this.startProductDownload(product)
            }
        } catch (e : Exception){
            DalroLioApp.logThrowable(e)
        }
    }

    /**
     * A null save path returns before a record is built or a download is queued.
     */
    private fun invokeDownloadManager(video: MblVideo, videoLink: String, editId: Long? = null, productId: Long? = null) {
        val videoSavePath: String = video.getPathDownload(videoQuality) ?: return
        val downloadedItem = DownloadedItem(editId, productId, video.vimeoId, videoQuality, downloadPath = videoSavePath)
        
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        
        // The formatted text is used as the request description, while the title shown is the
        // video name.
        val downloadTitle = getString(R.string.downloading_title_formatted, getString(R.string.app_name), video.name)
        val downloadUri = Uri.parse(videoLink)

        val request = DownloadManager.Request(downloadUri )
        // With Wi-Fi only on, both metered and roaming networks are refused. Otherwise metered is
        // allowed and roaming keeps the request's default.
        if (datastore.downloadWifiOnly) {
            request.setAllowedOverMetered(false)
            request.setAllowedOverRoaming(false)
        } else {
            request.setAllowedOverMetered(true)
        }

        request.setTitle(video.name)
        request.setDescription(downloadTitle)
        // The save path is relative to the app's external Movies directory, unlike the images,
        // which go to internal filesDir.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_MOVIES, videoSavePath)

        // The id from enqueue is stored on the item before it is passed on, which links the record
        // to the system download.
        downloadedItem.downloadId = downloadManager.enqueue(request)
        
        wpService.createDownloadedItem(downloadedItem)

        DalroLioApp.log("invoke download: " + downloadTitle)
    }

    /**
     * Downloads the image at [url] into the app's files dir under [path], unless that file already exists.
     */
    private fun downloadImageIfNotExists(path: String?, url: String) {
        // A null path means there is nowhere to store the image, so nothing is fetched.
        if (path == null) return

        DalroLioApp.log("Saving File Locally: " + path)
        var bufferedSink: BufferedSink? = null
        var bufferedSource: BufferedSource? = null
        try {
            // An existing file is treated as a complete image, which is why the failure paths
            // below delete the file they created.
            val file = File(filesDir, path)
            if (file.exists()) {
                // image already downloaded
                return
            }
            // For example, the path "images/edit/12/square.jpg" gives the directory
            // "images/edit/12", which is created if needed.
            val indexOfLastSlash = path.lastIndexOf(File.separator)
            val imageDirectory = path.substring(0, indexOfLastSlash)
            val downloadPath = File(filesDir, imageDirectory)
            if (!downloadPath.exists()) {
                downloadPath.mkdirs()
            }
            // An empty file is made before the request, so any failure after this point has to
            // delete it.
            file.createNewFile()

            //download the file here.
            val request = Request.Builder().url(url).build()
            val response = okHttpClient.newCall(request).execute()
            bufferedSource = response.body()?.source()
            // With no body or an error status, the empty file is removed so a later call fetches
            // again, and finally still closes what was opened.
            if (bufferedSource == null || !response.isSuccessful) {
                file.delete()
                return
            }

            // write the response body to the file
            bufferedSink = Okio.buffer(Okio.sink(file))
            // writeAll copies the whole body. The bytes reach the file once the sink is closed in
            // finally.
            bufferedSink?.writeAll(bufferedSource)

        } catch (e: Exception) {
            DalroLioApp.logThrowable(e)
            // Only a file this call created can be here, as an existing one returned early.
            File(filesDir, path).delete()
        } finally {
            // The sink is closed before the source so its buffer is flushed. Both are closed on
            // every path, including the early returns.
            bufferedSink?.close()
            bufferedSource?.close()
        }
    }
}
