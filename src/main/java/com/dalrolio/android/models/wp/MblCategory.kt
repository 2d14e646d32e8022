/*
 * Room entity holding rows of the categories table, keyed by categoryId, with title and sortOrder
 * stored as plain columns.
 */
package com.dalrolio.android.models.wp

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import io.reactivex.annotations.NonNull

@Entity(tableName = "categories")
data class MblCategory(

    @PrimaryKey
    @NonNull @ColumnInfo(name = "categoryId")
    val categoryId: Int,

    val categoryTitle: String,
    val sortOrder: Int
)
