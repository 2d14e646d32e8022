/*
 * Checks that `MblDatabase` opens database files left by schema versions 1 and 2 and brings them
 * to version 3 with their rows kept. `oldDatabase` writes each file with plain SQLite at the app's
 * database path and sets its version. `MblDatabase.getInstance` then has to migrate the file.
 * `AppTest` clears the cached instance after each test, so every test opens its own file.
 */
package com.dalrolio.android.models

import android.database.sqlite.SQLiteDatabase
import com.dalrolio.android.AppTest
import com.dalrolio.android.R
import com.dalrolio.android.models.database.MblDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DatabaseUpgradeTest : AppTest() {

    /**
     * The edits table as both old versions have it.
     */
    private val edits = "CREATE TABLE edits (createdTimestamp INTEGER NOT NULL, details TEXT, editAfterImage TEXT, " +
            "editBeforeImage TEXT, editId INTEGER NOT NULL PRIMARY KEY, editPlaylist TEXT, editSquareImage TEXT, editUrl TEXT, title TEXT NOT NULL)"
    /**
     * Products before the category column existed.
     */
    private val productsWithoutCategories = "CREATE TABLE products (productId INTEGER NOT NULL PRIMARY KEY, createdTimestamp INTEGER NOT NULL, " +
            "details TEXT NOT NULL, productHeroImage TEXT, productPlaylist TEXT, productSquareImage TEXT, productUrl TEXT, title TEXT NOT NULL)"
    /**
     * The downloads table exists only from version 2 on.
     */
    private val downloads = "CREATE TABLE downloadeditems (editId INTEGER, productId INTEGER, videoId TEXT NOT NULL PRIMARY KEY, " +
            "videoQuality INTEGER NOT NULL, downloadId INTEGER, downloadPath TEXT NOT NULL, downloadStatus INTEGER NOT NULL)"

    /** Writes an old database at the app's database path, as an older app version left it. */
    private fun oldDatabase(version: Int, vararg tables: String, rows: SQLiteDatabase.() -> Unit) {
        // `mkdirs` is needed because a fresh app has no database directory yet, and SQLite does
        // not create one.
        val file = app.getDatabasePath(app.getString(R.string.database_name)).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            tables.forEach { db.execSQL(it) }
            // Every old file gets the same two rows, edit 5 and product 9, for `assertOldRowsKept`
            // to look for.
            db.execSQL("INSERT INTO edits (createdTimestamp, editId, title) VALUES (?, ?, ?)", arrayOf(100, 5, "Old edit"))
            db.execSQL("INSERT INTO products (productId, createdTimestamp, details, title) VALUES (?, ?, ?, ?)", arrayOf(9, 200, "", "Old course"))
            db.rows()
            // Sets SQLite's `user_version`, which Room reads as the schema version when it picks
            // the migrations to run.
            db.version = version
        }
    }

    private fun assertOldRowsKept(database: MblDatabase) {
        val product = database.productDao().getProductById(9).blockingFirst()
        assertEquals("Old course", product.title)
        // The migrated product has no category value of its own, so it must read `categoryId` 0.
        assertEquals(0, product.categoryId)
        assertEquals("Old edit", database.editDao().getEditById(5).blockingFirst().title)
        // The categories table must exist after the migration, since this query succeeds, and must
        // hold no rows.
        assertTrue(database.categoryDao().getAllCategories().blockingFirst().isEmpty())
        // Confirms the file itself was stamped version 3, not just read.
        assertEquals(3, database.openHelper.readableDatabase.version)
    }

    @Test
    fun version1DatabaseOpensAsVersion3() {
        oldDatabase(1, edits, productsWithoutCategories) {}

        // Opening through the app's singleton runs the migrations on the file written above.
        val database = MblDatabase.getInstance(app)
        assertOldRowsKept(database)
        // A version 1 file had no downloads table, so the migration has to create one, and it
        // starts empty.
        assertTrue(database.downloadedItemDao().getAllDownloadedItems().blockingFirst().isEmpty())
    }

    @Test
    fun version2DatabaseOpensAsVersion3WithItsDownloads() {
        oldDatabase(2, edits, productsWithoutCategories, downloads) {
            execSQL("INSERT INTO downloadeditems (productId, videoId, videoQuality, downloadPath, downloadStatus) VALUES (?, ?, ?, ?, ?)",
                    arrayOf(9, "v9", 1, "video/v9.mp4", 1))
        }

        val database = MblDatabase.getInstance(app)
        assertOldRowsKept(database)
        // The version 2 download row for product 9 survives, found by its product id.
        assertEquals("v9", database.downloadedItemDao().getDownloadedItemsByProductId(9).blockingFirst().single().videoId)
    }
}
