/*
 * Records downloaded videos in Room, keyed by videoId, with each row also tying a download to its
 * product or edit and to a downloadId. Writes are blocking calls, and reads come back as RxJava
 * streams, where the Flowable ones emit again after every change to the table.
 */
package com.dalrolio.android.models.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.dalrolio.android.models.DownloadedItem

import io.reactivex.Flowable
import io.reactivex.Maybe

@Dao
interface DownloadedItemDao {

    /**
     * REPLACE removes any row that already has the same videoId, so saving the same video twice
     * keeps only the newest record.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDownloadedItem(downloadedItem: DownloadedItem)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDownloadedItem(downloadedItem: DownloadedItem)


    @Query("SELECT * FROM downloadeditems ORDER BY videoId")
    fun getAllDownloadedItems(): Flowable<List<DownloadedItem>>

    /**
     * Maybe completes empty when no row carries this downloadId, instead of signalling an error.
     */
    @Query("SELECT * FROM downloadedItems WHERE downloadId = :downloadId")
    fun getDownloadedItemByDownloadId(downloadId: Long): Maybe<DownloadedItem>

    @Query("SELECT * FROM downloadeditems WHERE videoId = :videoId")
    fun getDownloadedItemByVideoId(videoId: String): Flowable<DownloadedItem>

    @Query("SELECT * FROM downloadeditems WHERE productId = :productId")
    fun getDownloadedItemsByProductId(productId: Long): Flowable<List<DownloadedItem>>

    @Query("SELECT * FROM downloadeditems WHERE editId = :editId")
    fun getDownloadedItemsByEditId(editId: Long): Flowable<List<DownloadedItem>>


    @Query("DELETE FROM downloadeditems WHERE videoId = :videoId")
    fun deleteDownloadedItemByVideoId(videoId: String)

    @Query("DELETE FROM downloadeditems")
    fun deleteAll()
}
