/*
 * Keeps edits in Room with single-row writes, a delete-then-insert refresh of the whole table, and
 * Flowable reads that emit again on table changes; getAllEdits orders rows by title.
 */
package com.dalrolio.android.models.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import android.arch.persistence.room.Update

import com.dalrolio.android.models.wp.MblEdit

import io.reactivex.Flowable

@Dao
interface EditDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEdit(edit: MblEdit)

    /**
     * An edit whose primary key is already stored replaces the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEditList(editList: MutableList<MblEdit>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateEdit(edit: MblEdit)

    @Transaction
    fun updateAllEdits(edits: MutableList<MblEdit>) {
        deleteAll()
        insertEditList(edits)
    }


    /**
     * When no row matches, this Flowable emits nothing rather than null, so subscribers wait until
     * such an edit is inserted.
     */
    @Query("SELECT * FROM edits WHERE editId = :editId")
    fun getEditById(editId: Long): Flowable<MblEdit>

    @Query("SELECT * FROM edits ORDER BY title")
    fun getAllEdits(): Flowable<Array<MblEdit>>

    @Query("DELETE FROM edits WHERE editId = :editId")
    fun deleteEditById(editId: Long)

    @Query("DELETE FROM edits")
    fun deleteAll()
}
