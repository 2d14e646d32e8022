/*
 * Sets up the SQLite database behind four tables, categories, downloadeditems, edits and products,
 * through Room. createOpenHelper hands Room the schema: how to create and drop each table, what to
 * run when the database is created or opened, and the exact column layout each table must have
 * after a migration. The invalidation tracker watches the same four tables, which lets DAO
 * Flowables re-query after writes. Each DAO accessor creates its implementation on first use and
 * returns that same instance afterwards. clearAllTables empties every table in one transaction and
 * then compacts the file.
 */
package com.dalrolio.android.models.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class MblDatabase_Impl extends MblDatabase {
  /**
   * Each DAO field is volatile so the unlocked null check in its accessor sees an instance fully
   * built by another thread.
   */
  private volatile CategoryDao _categoryDao;

  private volatile DownloadedItemDao _downloadedItemDao;

  private volatile EditDao _editDao;

  private volatile ProductDao _productDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper is given this delegate, a schema version and two hash strings; the first
    // string is the same one createAllTables writes into room_master_table, and the two must stay
    // identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types, NOT NULL flags and primary keys here must agree exactly with the expected
        // layouts in validateMigration, or a migrated database fails validation while a freshly
        // created one passes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`categoryId` INTEGER NOT NULL, `categoryTitle` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))");
        // videoId, a text column, is the key here, while editId, productId and downloadId may be
        // NULL, so a row can belong to an edit, a product or neither.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `downloadeditems` (`editId` INTEGER, `productId` INTEGER, `videoId` TEXT NOT NULL, `videoQuality` INTEGER NOT NULL, `downloadId` INTEGER, `downloadPath` TEXT NOT NULL, `downloadStatus` INTEGER NOT NULL, PRIMARY KEY(`videoId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `edits` (`createdTimestamp` INTEGER NOT NULL, `details` TEXT, `editAfterImage` TEXT, `editBeforeImage` TEXT, `editId` INTEGER NOT NULL, `editPlaylist` TEXT, `editSquareImage` TEXT, `editUrl` TEXT, `title` TEXT NOT NULL, PRIMARY KEY(`editId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `products` (`productId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `createdTimestamp` INTEGER NOT NULL, `details` TEXT NOT NULL, `productHeroImage` TEXT, `productPlaylist` TEXT, `productSquareImage` TEXT, `productUrl` TEXT, `purchaseTimestamp` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`productId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE on a fixed id keeps a single row, so running creation again overwrites the
        // stored hash rather than adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a072b9b594dfcefa4f10d591e2f0dd7a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `downloadeditems`");
        _db.execSQL("DROP TABLE IF EXISTS `edits`");
        _db.execSQL("DROP TABLE IF EXISTS `products`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered; otherwise each one runs in
        // registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference is stored and the invalidation tracker set up before user
        // callbacks run, so a callback that reads or writes through Room already has a working
        // tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block builds the expected layout of one table and compares it with what
        // TableInfo.read finds in the live database; the first mismatch throws with both layouts
        // in the message. In each Column, the third argument is the NOT NULL flag and the last is
        // the position in the primary key, 1 for the key column and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(3);
        _columnsCategories.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 1));
        _columnsCategories.put("categoryTitle", new TableInfo.Column("categoryTitle", "TEXT", true, 0));
        _columnsCategories.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        if (! _infoCategories.equals(_existingCategories)) {
          throw new IllegalStateException("Migration didn't properly handle categories(com.dalrolio.android.models.wp.MblCategory).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsDownloadeditems = new HashMap<String, TableInfo.Column>(7);
        // editId, productId and downloadId are expected to be nullable, matching their CREATE
        // statement; changing only one side breaks validation after every migration.
        _columnsDownloadeditems.put("editId", new TableInfo.Column("editId", "INTEGER", false, 0));
        _columnsDownloadeditems.put("productId", new TableInfo.Column("productId", "INTEGER", false, 0));
        _columnsDownloadeditems.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1));
        _columnsDownloadeditems.put("videoQuality", new TableInfo.Column("videoQuality", "INTEGER", true, 0));
        _columnsDownloadeditems.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", false, 0));
        _columnsDownloadeditems.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", true, 0));
        _columnsDownloadeditems.put("downloadStatus", new TableInfo.Column("downloadStatus", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadeditems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadeditems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadeditems = new TableInfo("downloadeditems", _columnsDownloadeditems, _foreignKeysDownloadeditems, _indicesDownloadeditems);
        final TableInfo _existingDownloadeditems = TableInfo.read(_db, "downloadeditems");
        if (! _infoDownloadeditems.equals(_existingDownloadeditems)) {
          throw new IllegalStateException("Migration didn't properly handle downloadeditems(com.dalrolio.android.models.DownloadedItem).\n"
                  + " Expected:\n" + _infoDownloadeditems + "\n"
                  + " Found:\n" + _existingDownloadeditems);
        }
        final HashMap<String, TableInfo.Column> _columnsEdits = new HashMap<String, TableInfo.Column>(9);
        _columnsEdits.put("createdTimestamp", new TableInfo.Column("createdTimestamp", "INTEGER", true, 0));
        _columnsEdits.put("details", new TableInfo.Column("details", "TEXT", false, 0));
        _columnsEdits.put("editAfterImage", new TableInfo.Column("editAfterImage", "TEXT", false, 0));
        _columnsEdits.put("editBeforeImage", new TableInfo.Column("editBeforeImage", "TEXT", false, 0));
        // editId is the single-column primary key, which is what the DAO's insert-or-replace and
        // lookups by id rely on.
        _columnsEdits.put("editId", new TableInfo.Column("editId", "INTEGER", true, 1));
        _columnsEdits.put("editPlaylist", new TableInfo.Column("editPlaylist", "TEXT", false, 0));
        _columnsEdits.put("editSquareImage", new TableInfo.Column("editSquareImage", "TEXT", false, 0));
        _columnsEdits.put("editUrl", new TableInfo.Column("editUrl", "TEXT", false, 0));
        _columnsEdits.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEdits = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEdits = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEdits = new TableInfo("edits", _columnsEdits, _foreignKeysEdits, _indicesEdits);
        final TableInfo _existingEdits = TableInfo.read(_db, "edits");
        if (! _infoEdits.equals(_existingEdits)) {
          throw new IllegalStateException("Migration didn't properly handle edits(com.dalrolio.android.models.wp.MblEdit).\n"
                  + " Expected:\n" + _infoEdits + "\n"
                  + " Found:\n" + _existingEdits);
        }
        // All eleven products columns are listed; a column added to the table without being added
        // here makes the comparison fail.
        final HashMap<String, TableInfo.Column> _columnsProducts = new HashMap<String, TableInfo.Column>(11);
        _columnsProducts.put("productId", new TableInfo.Column("productId", "INTEGER", true, 1));
        _columnsProducts.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        _columnsProducts.put("createdTimestamp", new TableInfo.Column("createdTimestamp", "INTEGER", true, 0));
        _columnsProducts.put("details", new TableInfo.Column("details", "TEXT", true, 0));
        _columnsProducts.put("productHeroImage", new TableInfo.Column("productHeroImage", "TEXT", false, 0));
        _columnsProducts.put("productPlaylist", new TableInfo.Column("productPlaylist", "TEXT", false, 0));
        _columnsProducts.put("productSquareImage", new TableInfo.Column("productSquareImage", "TEXT", false, 0));
        _columnsProducts.put("productUrl", new TableInfo.Column("productUrl", "TEXT", false, 0));
        _columnsProducts.put("purchaseTimestamp", new TableInfo.Column("purchaseTimestamp", "INTEGER", true, 0));
        _columnsProducts.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0));
        _columnsProducts.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProducts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProducts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProducts = new TableInfo("products", _columnsProducts, _foreignKeysProducts, _indicesProducts);
        final TableInfo _existingProducts = TableInfo.read(_db, "products");
        if (! _infoProducts.equals(_existingProducts)) {
          throw new IllegalStateException("Migration didn't properly handle products(com.dalrolio.android.models.wp.MblProduct).\n"
                  + " Expected:\n" + _infoProducts + "\n"
                  + " Found:\n" + _existingProducts);
        }
      }
    }, "a072b9b594dfcefa4f10d591e2f0dd7a", "59cf0476b55563d7f03f3513d63aad35");
    // The helper is built with the configured database name and the callback above; the configured
    // factory decides which SQLite open helper implementation is used.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these four tables are observed; a DAO Flowable on any other table name would not be
    // notified of changes.
    return new InvalidationTracker(this, "categories","downloadeditems","edits","products");
  }

  @Override
  public void clearAllTables() {
    // Calls from the main thread are rejected unless main-thread queries were allowed in the
    // configuration, since the deletes and VACUUM below can take a while.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // All four deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `downloadeditems`");
      _db.execSQL("DELETE FROM `edits`");
      _db.execSQL("DELETE FROM `products`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending log pages back to the
      // main file; the cursor is closed at once because only that side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is still open; being in finally, this also runs after a failed delete.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CategoryDao categoryDao() {
    // The fast path skips locking; on first use, the lock on this database and a second null check
    // ensure only one CategoryDao_Impl is created even under concurrent calls.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public DownloadedItemDao downloadedItemDao() {
    // Same double-checked creation as categoryDao, producing one shared DownloadedItemDao_Impl.
    if (_downloadedItemDao != null) {
      return _downloadedItemDao;
    } else {
      synchronized(this) {
        if(_downloadedItemDao == null) {
          _downloadedItemDao = new DownloadedItemDao_Impl(this);
        }
        return _downloadedItemDao;
      }
    }
  }

  @Override
  public EditDao editDao() {
    // Same double-checked creation, so every caller shares one EditDao_Impl and its prepared
    // statements.
    if (_editDao != null) {
      return _editDao;
    } else {
      synchronized(this) {
        if(_editDao == null) {
          _editDao = new EditDao_Impl(this);
        }
        return _editDao;
      }
    }
  }

  @Override
  public ProductDao productDao() {
    // Same double-checked creation, producing one shared ProductDao_Impl.
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        if(_productDao == null) {
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }
}
