/*
 * Upgrades version 2 to 3 by creating the categories table and giving products three new integer
 * columns.
 */
package com.dalrolio.android.models.database.migrations

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

class migration2_3 : Migration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS 'categories' ('categoryId' INTEGER NOT NULL, 'categoryTitle' TEXT NOT NULL, 'sortOrder' INTEGER NOT NULL, PRIMARY KEY('categoryId'))")
        // SQLite refuses to add a NOT NULL column without a default, so existing products get 0 in
        // each new column, for example categoryId 0.
        database.execSQL("ALTER TABLE products ADD COLUMN 'categoryId' INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE products ADD COLUMN 'purchaseTimestamp' INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE products ADD COLUMN 'sortOrder' INTEGER NOT NULL DEFAULT 0")
    }
}
