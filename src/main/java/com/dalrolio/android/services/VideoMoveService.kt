/*
 * Copies finished DownloadManager downloads from the app's external movies folder into internal
 * storage and records the result through WpApiRepository. Work arrives as intents queued under one
 * job id, and the download-id extra picks either one download or a sweep of all tracked items. For
 * one id, the stored item is looked up, its file copied, marked completed, and its DownloadManager
 * entry removed. The sweep reads each unfinished item's DownloadManager status, moves successful
 * downloads, confirms already-moved files by size, and deletes records that failed or don't match.
 */
package com.dalrolio.android.services

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.support.v4.app.JobIntentService

import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.DownloadedItem

import java.io.File

import okio.Okio

import org.koin.android.ext.android.inject

class VideoMoveService : JobIntentService() {

  private val wpService: WpApiRepository by inject()
  /**
   * Assigned at the start of onHandleWork; moveFile depends on that assignment, so it must not be
   * called before onHandleWork runs.
   */
  private lateinit var downloadManager: DownloadManager

  companion object {
    const val EXTRA_DOWNLOAD_ID = "mbl:download:id"
    /**
     * Sentinel that selects the sweep; onHandleWork acts on a single download only for ids greater
     * than zero.
     */
    private const val DOWNLOAD_ID_ALL = -1L
    const val JOB_ID = 1

    fun enqueueWork(context: Context, downloadId: Long) {
      JobIntentService.enqueueWork(context,
          VideoMoveService::class.java,
          JOB_ID,
          newIntent(context, downloadId))
    }

    fun enqueueWork(context: Context) {
      JobIntentService.enqueueWork(context,
          VideoMoveService::class.java,
          JOB_ID,
          newIntent(context, DOWNLOAD_ID_ALL))
    }

    fun newIntent(context: Context, downloadId: Long): Intent {
      val intent = Intent(context, VideoMoveService::class.java)
      intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId)
      return intent
    }
  }

  override fun onHandleWork(intent: Intent) {
    downloadManager = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
    // A missing extra gives 0, and any negative value other than the sentinel also matches no
    // branch, so the intent does nothing.
    val downloadId = intent.getLongExtra(EXTRA_DOWNLOAD_ID, 0)
    when {
      downloadId == DOWNLOAD_ID_ALL -> checkAllDownloadedItems()
      downloadId > 0 -> {
        val downloadedItem: DownloadedItem? =
            wpService.getDownloadedItemByDownloadId(downloadId).blockingGet()
        moveFile(downloadedItem)
      }
    }
  }

  private fun moveFile(downloadedItem: DownloadedItem?) {
    if (downloadedItem == null) {
      DalroLioApp.log("No downloaded item found")
      return
    }
    // The outer finally removes the DownloadManager entry whether the copy succeeds or fails; the
    // inner catch deletes the stored record on failure.
    try {
      try {
        var sourceUri: Uri? = null
        if (downloadedItem.downloadId != null) {
          val cursor = DownloadManager.Query().setFilterById(downloadedItem.downloadId!!).run {
            downloadManager.query(this)
          }
          // With no matching row, sourceUri stays null and the copy reads the external file
          // instead.
          if (cursor.moveToFirst()) {
            sourceUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                ?.let { Uri.parse(it) }
          }
          cursor.close()
        }

        val downloadLocation =
            File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), downloadedItem.downloadPath)
        val dest = File(filesDir, downloadedItem.downloadPath)

        DalroLioApp.log("moveFile - sourceUri $sourceUri")
        if (!dest.exists()) {
          val folderAndFileName = downloadedItem.downloadPath
          // For "show/ep1.mp4" the folder part is "show"; a path with no separator makes
          // lastIndexOf return -1, substring throws, and the catch below runs.
          val lastSlash = folderAndFileName.lastIndexOf(File.separator)
          val folderPart = folderAndFileName.substring(0, lastSlash)

          val fullFolderPath = File(filesDir, folderPart)

          if (!fullFolderPath.exists()) {
            fullFolderPath.mkdirs()
          }
          dest.createNewFile()
        }

        // Copy from the download's content URI when possible, otherwise from the external file
        val bufferedSink = Okio.buffer(Okio.sink(dest))
        // Becomes false only after the whole URI stream has been written to the sink.
        var useSourceFile = true
        // The copy falls back to the external file when there is no URI or the resolver returns no
        // stream. The sink and each source are closed even when the copy throws.
        bufferedSink.use {
          sourceUri?.let {
            contentResolver.openInputStream(it)?.use { stream ->
              bufferedSink.writeAll(Okio.source(stream))
              useSourceFile = false
            }
          }
          DalroLioApp.log("moveFile - useSourceFile $useSourceFile")
          if (useSourceFile) {
            Okio.source(downloadLocation).use { source -> bufferedSink.writeAll(source) }
          }
        }
        // Reached only after use has closed the sink, so the record is marked completed once the
        // copy is finished.
        downloadedItem.downloadStatus = DownloadedItem.DOWNLOAD_STATUS_COMPLETED
        wpService.updateDownloadedItem(downloadedItem)

      } catch (e: Exception) {
        DalroLioApp.logThrowable(Exception("error moving downloadId: ${downloadedItem.downloadId}", e))
        wpService.deleteDownloadedItemByVideoId(downloadedItem.videoId)
      }
    } finally {
      // DownloadManager.remove also deletes the downloaded file, so it is dropped after both
      // successful and failed moves.
      if(downloadedItem.downloadId != null) {
        downloadManager.remove(downloadedItem.downloadId!!)
      }
    }
  }

  private fun checkAllDownloadedItems() {
    val downloadManager =
        getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    val allDownloads: List<DownloadedItem> =
        this.wpService.getDownloadedItems().blockingFirst()

    // Only items that are not yet completed and have a DownloadManager id are checked.
    allDownloads.filter {
      it.downloadStatus != DownloadedItem.DOWNLOAD_STATUS_COMPLETED
          && it.downloadId != null
    }.forEach { downloadedItem ->
      val cursor = DownloadManager.Query().setFilterById(downloadedItem.downloadId!!).run {
        downloadManager.query(this)
      }
      if (cursor.moveToFirst()) {
        val total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
        val current = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
        val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
        // Integer truncation means 999 of 1000 bytes gives 99, so only a full download reaches
        // 100.
        val progress = ((current.toDouble() / total.toDouble()) * 100).toInt()
        val downloadLocation =
            File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), downloadedItem.downloadPath)
        if (status == DownloadManager.STATUS_SUCCESSFUL && progress == 100) {
          // When the external file is gone it may already have been moved, so the internal copy is
          // accepted only if its length equals the reported total.
          if (downloadLocation.exists()) {
            moveFile(downloadedItem)
          } else {
            val dest = File(filesDir, downloadedItem.downloadPath)
            if (dest.exists() && dest.length() == total) {
              downloadedItem.downloadStatus = DownloadedItem.DOWNLOAD_STATUS_COMPLETED
              wpService.updateDownloadedItem(downloadedItem)
            } else {
              wpService.deleteDownloadedItemByVideoId(downloadedItem.videoId)
            }
          }
        } else if (status == DownloadManager.STATUS_FAILED) {
          downloadManager.remove(downloadedItem.downloadId!!)
          wpService.deleteDownloadedItemByVideoId(downloadedItem.videoId)
        }
      }
      // Closed whether or not the query returned a row.
      cursor.close()
    }
  }
}
