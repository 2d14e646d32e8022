/*
 * Brings a version 1 database to version 2 by adding the downloadeditems table, whose columns must
 * match the DownloadedItem entity or Room rejects the schema on open.
 */
package com.dalrolio.android.models.database.migrations

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

class migration1_2 : Migration(1, 2) {

    override fun migrate(database: SupportSQLiteDatabase) {

        database.execSQL(
                "CREATE TABLE IF NOT EXISTS 'downloadeditems' ('editId' INTEGER, 'productId' INTEGER, 'videoId' TEXT NOT NULL, 'videoQuality' INTEGER NOT NULL, 'downloadId' INTEGER, 'downloadPath' TEXT NOT NULL, 'downloadStatus' INTEGER NOT NULL, PRIMARY KEY('videoId'))")
    }
}
