/*
 * Defines the app's Room database over four entity tables, applies DataConverters to their list
 * fields, and hands out one shared instance through getInstance. Opening an older file runs
 * migration1_2 and migration2_3 in order to bring it to version 3.
 */
package com.dalrolio.android.models.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.content.Context

import com.dalrolio.android.R
import com.dalrolio.android.models.DownloadedItem
import com.dalrolio.android.models.database.migrations.migration1_2
import com.dalrolio.android.models.database.migrations.migration2_3
import com.dalrolio.android.models.wp.MblCategory
import com.dalrolio.android.models.wp.MblEdit
import com.dalrolio.android.models.wp.MblProduct

@Database(
        entities = [
            MblCategory::class,
            DownloadedItem::class,
            MblEdit::class,
            MblProduct::class],
        version = 3)
@TypeConverters(DataConverters::class)
abstract class MblDatabase : RoomDatabase() {

    abstract fun categoryDao(): CategoryDao
    abstract fun downloadedItemDao(): DownloadedItemDao
    abstract fun editDao(): EditDao
    abstract fun productDao(): ProductDao

    companion object {

        @Volatile private var INSTANCE: MblDatabase? = null

        /**
         * Double-checked locking: the unsynchronized read serves later calls cheaply, and the
         * second check inside the lock stops two threads from each building a database.
         */
        fun getInstance(context: Context): MblDatabase =
                INSTANCE ?: synchronized(this) {
                    INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
                }


        private fun buildDatabase(context: Context): MblDatabase {
            // The application context keeps the singleton from holding on to an Activity, and the
            // file name comes from a string resource.
            return Room.databaseBuilder(
                    context.applicationContext,
                    MblDatabase::class.java,
                    context.getString(R.string.database_name))
                .addMigrations(migration1_2(), migration2_3()).build()
        }
    }
}
