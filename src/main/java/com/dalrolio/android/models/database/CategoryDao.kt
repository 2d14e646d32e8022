/*
 * Keeps the category table in Room: getAllCategories emits rows sorted by sortOrder and emits
 * again after each change to the table, while updateAllCategories swaps in a whole new list.
 */
package com.dalrolio.android.models.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction

import com.dalrolio.android.models.wp.MblCategory

import io.reactivex.Flowable

@Dao
interface CategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCategoryList(categoryList: MutableList<MblCategory>)

    @Query("SELECT * FROM categories ORDER BY sortOrder")
    fun getAllCategories(): Flowable<MutableList<MblCategory>>

    @Transaction
    fun updateAllCategories(categories: MutableList<MblCategory>) {
        // Deleting first drops categories missing from the new list, and the transaction hides the
        // empty table in between from readers.
        deleteAll()
        insertCategoryList(categories)
    }

    @Query("DELETE FROM categories")
    fun deleteAll()
}
