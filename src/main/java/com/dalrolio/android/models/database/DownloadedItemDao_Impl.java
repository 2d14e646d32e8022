/*
 * Stores and reads DownloadedItem rows in the downloadeditems table through Room. The constructor
 * prepares one insert adapter, one update adapter and two shared DELETE statements. Each write
 * method wraps its adapter or statement in a transaction, so a failure rolls back. Reads return
 * either an RxJava Flowable, which re-runs its query whenever downloadeditems changes, or, for the
 * lookup by download id, a Maybe that queries once per subscription. Every read decodes rows the
 * same way: it finds column indices by name, checks the nullable numeric columns with isNull so
 * SQL NULL stays null rather than a number, and builds a new DownloadedItem per row.
 */
package com.dalrolio.android.models.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalrolio.android.models.DownloadedItem;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DownloadedItemDao_Impl implements DownloadedItemDao {
  /**
   * Compiles every statement and supplies the transactions around each write; the Flowables also
   * use it to learn when downloadeditems changes.
   */
  private final RoomDatabase __db;

  /**
   * Used by insertDownloadedItem.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDownloadedItem;

  /**
   * Used by updateDownloadedItem; it identifies the target row by videoId.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDownloadedItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Kept separate from the deleteAll statement so each holds its own compiled SQL and its own
   * parameter binding.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDownloadedItemByVideoId;

  public DownloadedItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadedItem = new EntityInsertionAdapter<DownloadedItem>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes on a key is replaced instead of failing, so
        // inserting an item whose key already exists overwrites the stored row.
        return "INSERT OR REPLACE INTO `downloadeditems`(`editId`,`productId`,`videoId`,`videoQuality`,`downloadId`,`downloadPath`,`downloadStatus`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadedItem value) {
        // Position n matches the n-th column in the INSERT list. For example, an item with editId
        // null and productId 7 binds NULL at 1 and 7 at 2.
        if (value.getEditId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getEditId());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getProductId());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVideoId());
        }
        // videoQuality and downloadStatus go straight to bindLong with no null branch; the other
        // five values may bind SQL NULL.
        stmt.bindLong(4, value.getVideoQuality());
        if (value.getDownloadId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getDownloadId());
        }
        if (value.getDownloadPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDownloadPath());
        }
        stmt.bindLong(7, value.getDownloadStatus());
      }
    };
    this.__updateAdapterOfDownloadedItem = new EntityDeletionOrUpdateAdapter<DownloadedItem>(__db) {
      @Override
      public String createQuery() {
        // The row is found by its current videoId, which is bound again at position 8, and every
        // column of that row is rewritten. OR REPLACE means that if the new values collide with
        // another row's unique key, SQLite deletes that other row first.
        return "UPDATE OR REPLACE `downloadeditems` SET `editId` = ?,`productId` = ?,`videoId` = ?,`videoQuality` = ?,`downloadId` = ?,`downloadPath` = ?,`downloadStatus` = ? WHERE `videoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadedItem value) {
        if (value.getEditId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getEditId());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getProductId());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVideoId());
        }
        stmt.bindLong(4, value.getVideoQuality());
        if (value.getDownloadId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getDownloadId());
        }
        if (value.getDownloadPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDownloadPath());
        }
        stmt.bindLong(7, value.getDownloadStatus());
        // Position 8 fills the WHERE clause. With a null videoId it binds NULL, and because
        // `videoId = NULL` is never true, no row is updated.
        if (value.getVideoId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVideoId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM downloadeditems";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDownloadedItemByVideoId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM downloadeditems WHERE videoId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertDownloadedItem(DownloadedItem downloadedItem) {
    __db.beginTransaction();
    try {
      // Because this runs inside a transaction, a failing bind or insert is rolled back by
      // endTransaction instead of leaving a partial write.
      __insertionAdapterOfDownloadedItem.insert(downloadedItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDownloadedItem(DownloadedItem downloadedItem) {
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one item. If no row has its videoId, nothing changes and
      // no error is raised.
      __updateAdapterOfDownloadedItem.handle(downloadedItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The compiled DELETE is borrowed here and released in finally even if execution throws, so
    // the shared statement is never left checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteDownloadedItemByVideoId(String videoId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDownloadedItemByVideoId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null videoId binds SQL NULL, and since `videoId = NULL` is never true in SQL, the DELETE
      // then removes no rows.
      if (videoId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, videoId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDownloadedItemByVideoId.release(_stmt);
    }
  }

  @Override
  public Flowable<List<DownloadedItem>> getAllDownloadedItems() {
    // The list is sorted by videoId. The Flowable re-queries and emits again each time
    // downloadeditems is modified.
    final String _sql = "SELECT * FROM downloadeditems ORDER BY videoId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, new String[]{"downloadeditems"}, new Callable<List<DownloadedItem>>() {
      @Override
      public List<DownloadedItem> call() throws Exception {
        // The cursor is closed in finally, including when getColumnIndexOrThrow throws because a
        // column is missing from the result.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEditId = _cursor.getColumnIndexOrThrow("editId");
          final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
          final int _cursorIndexOfVideoQuality = _cursor.getColumnIndexOrThrow("videoQuality");
          final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
          final int _cursorIndexOfDownloadPath = _cursor.getColumnIndexOrThrow("downloadPath");
          final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloadStatus");
          // Sized from the row count; an empty table emits an empty list, not null.
          final List<DownloadedItem> _result = new ArrayList<DownloadedItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DownloadedItem _item;
            final Long _tmpEditId;
            // isNull is checked before getLong so that a missing editId stays null instead of
            // being read as a number; productId and downloadId get the same treatment below.
            if (_cursor.isNull(_cursorIndexOfEditId)) {
              _tmpEditId = null;
            } else {
              _tmpEditId = _cursor.getLong(_cursorIndexOfEditId);
            }
            final Long _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            }
            final String _tmpVideoId;
            _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            // videoQuality and downloadStatus are read straight into ints with no isNull branch,
            // unlike the three Long columns.
            final int _tmpVideoQuality;
            _tmpVideoQuality = _cursor.getInt(_cursorIndexOfVideoQuality);
            final Long _tmpDownloadId;
            if (_cursor.isNull(_cursorIndexOfDownloadId)) {
              _tmpDownloadId = null;
            } else {
              _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            }
            final String _tmpDownloadPath;
            _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
            final int _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
            // The arguments go to DownloadedItem's constructor in the order editId, productId,
            // videoId, videoQuality, downloadId, downloadPath, downloadStatus.
            _item = new DownloadedItem(_tmpEditId,_tmpProductId,_tmpVideoId,_tmpVideoQuality,_tmpDownloadId,_tmpDownloadPath,_tmpDownloadStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back only when the callable is garbage-collected, since the
        // Flowable can re-run it at any later table change.
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<DownloadedItem> getDownloadedItemByDownloadId(long downloadId) {
    // SQLite matches table names without regard to case, so downloadedItems here reads the same
    // table as the other queries.
    final String _sql = "SELECT * FROM downloadedItems WHERE downloadId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once, at call time; every subscription to the returned Maybe reuses this
    // bound statement.
    _statement.bindLong(_argIndex, downloadId);
    // Maybe.fromCallable runs the query on each subscription and does not watch the table for
    // changes. A null return makes it complete without a value.
    return Maybe.fromCallable(new Callable<DownloadedItem>() {
      @Override
      public DownloadedItem call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEditId = _cursor.getColumnIndexOrThrow("editId");
          final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
          final int _cursorIndexOfVideoQuality = _cursor.getColumnIndexOrThrow("videoQuality");
          final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
          final int _cursorIndexOfDownloadPath = _cursor.getColumnIndexOrThrow("downloadPath");
          final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloadStatus");
          final DownloadedItem _result;
          // Only the first row is read, so if several rows share this downloadId the rest are
          // ignored.
          if(_cursor.moveToFirst()) {
            final Long _tmpEditId;
            if (_cursor.isNull(_cursorIndexOfEditId)) {
              _tmpEditId = null;
            } else {
              _tmpEditId = _cursor.getLong(_cursorIndexOfEditId);
            }
            final Long _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            }
            final String _tmpVideoId;
            _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            final int _tmpVideoQuality;
            _tmpVideoQuality = _cursor.getInt(_cursorIndexOfVideoQuality);
            final Long _tmpDownloadId;
            if (_cursor.isNull(_cursorIndexOfDownloadId)) {
              _tmpDownloadId = null;
            } else {
              _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            }
            final String _tmpDownloadPath;
            _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
            final int _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
            _result = new DownloadedItem(_tmpEditId,_tmpProductId,_tmpVideoId,_tmpVideoQuality,_tmpDownloadId,_tmpDownloadPath,_tmpDownloadStatus);
          } else {
            // With no matching row the result is null, which the Maybe turns into an empty
            // completion rather than an error.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the callable is no longer reachable, because every new
        // subscription still needs the bound statement.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<DownloadedItem>> getDownloadedItemsByEditId(long editId) {
    // Selects every download recorded for one editId, in no stated order.
    final String _sql = "SELECT * FROM downloadeditems WHERE editId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, editId);
    // editId is fixed when this method is called. Each re-run caused by a table change reuses the
    // same binding, so following a different editId needs a new call.
    return RxRoom.createFlowable(__db, new String[]{"downloadeditems"}, new Callable<List<DownloadedItem>>() {
      @Override
      public List<DownloadedItem> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEditId = _cursor.getColumnIndexOrThrow("editId");
          final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
          final int _cursorIndexOfVideoQuality = _cursor.getColumnIndexOrThrow("videoQuality");
          final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
          final int _cursorIndexOfDownloadPath = _cursor.getColumnIndexOrThrow("downloadPath");
          final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloadStatus");
          final List<DownloadedItem> _result = new ArrayList<DownloadedItem>(_cursor.getCount());
          // One DownloadedItem is built per matching row, so an editId with no rows emits an empty
          // list.
          while(_cursor.moveToNext()) {
            final DownloadedItem _item;
            final Long _tmpEditId;
            if (_cursor.isNull(_cursorIndexOfEditId)) {
              _tmpEditId = null;
            } else {
              _tmpEditId = _cursor.getLong(_cursorIndexOfEditId);
            }
            final Long _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            }
            final String _tmpVideoId;
            _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            final int _tmpVideoQuality;
            _tmpVideoQuality = _cursor.getInt(_cursorIndexOfVideoQuality);
            final Long _tmpDownloadId;
            if (_cursor.isNull(_cursorIndexOfDownloadId)) {
              _tmpDownloadId = null;
            } else {
              _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            }
            final String _tmpDownloadPath;
            _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
            final int _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
            _item = new DownloadedItem(_tmpEditId,_tmpProductId,_tmpVideoId,_tmpVideoQuality,_tmpDownloadId,_tmpDownloadPath,_tmpDownloadStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only at garbage collection, for the same reason as the other Flowable queries:
        // later table changes re-run it.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<DownloadedItem>> getDownloadedItemsByProductId(long productId) {
    // Same decoding as the editId query, but rows are filtered on productId. The Flowable again
    // re-emits the full filtered list after any write to downloadeditems, even a write to other
    // products' rows.
    final String _sql = "SELECT * FROM downloadeditems WHERE productId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // productId is bound now and kept for the life of the returned Flowable.
    _statement.bindLong(_argIndex, productId);
    return RxRoom.createFlowable(__db, new String[]{"downloadeditems"}, new Callable<List<DownloadedItem>>() {
      @Override
      public List<DownloadedItem> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEditId = _cursor.getColumnIndexOrThrow("editId");
          final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
          final int _cursorIndexOfVideoQuality = _cursor.getColumnIndexOrThrow("videoQuality");
          final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
          final int _cursorIndexOfDownloadPath = _cursor.getColumnIndexOrThrow("downloadPath");
          final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloadStatus");
          final List<DownloadedItem> _result = new ArrayList<DownloadedItem>(_cursor.getCount());
          // Rows come back in whatever order SQLite returns them, since the query has no ORDER BY.
          while(_cursor.moveToNext()) {
            final DownloadedItem _item;
            final Long _tmpEditId;
            if (_cursor.isNull(_cursorIndexOfEditId)) {
              _tmpEditId = null;
            } else {
              _tmpEditId = _cursor.getLong(_cursorIndexOfEditId);
            }
            final Long _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            }
            final String _tmpVideoId;
            _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            final int _tmpVideoQuality;
            _tmpVideoQuality = _cursor.getInt(_cursorIndexOfVideoQuality);
            final Long _tmpDownloadId;
            if (_cursor.isNull(_cursorIndexOfDownloadId)) {
              _tmpDownloadId = null;
            } else {
              _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            }
            final String _tmpDownloadPath;
            _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
            final int _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
            _item = new DownloadedItem(_tmpEditId,_tmpProductId,_tmpVideoId,_tmpVideoQuality,_tmpDownloadId,_tmpDownloadPath,_tmpDownloadStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Lets the pooled query go once the Flowable and its callable are collected.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<DownloadedItem> getDownloadedItemByVideoId(String videoId) {
    // Unlike the list queries, each run here produces a single item, taken from the first row
    // whose videoId matches.
    final String _sql = "SELECT * FROM downloadeditems WHERE videoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null videoId binds SQL NULL, so `videoId = NULL` matches no row and the callable finds
    // nothing.
    if (videoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoId);
    }
    // The lookup runs again whenever downloadeditems is written, so a subscriber sees the item's
    // latest stored state after each insert, update or delete.
    return RxRoom.createFlowable(__db, new String[]{"downloadeditems"}, new Callable<DownloadedItem>() {
      @Override
      public DownloadedItem call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEditId = _cursor.getColumnIndexOrThrow("editId");
          final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
          final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
          final int _cursorIndexOfVideoQuality = _cursor.getColumnIndexOrThrow("videoQuality");
          final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
          final int _cursorIndexOfDownloadPath = _cursor.getColumnIndexOrThrow("downloadPath");
          final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloadStatus");
          final DownloadedItem _result;
          // moveToFirst reports false when no row matched, which sends control to the branch that
          // leaves the result empty.
          if(_cursor.moveToFirst()) {
            final Long _tmpEditId;
            if (_cursor.isNull(_cursorIndexOfEditId)) {
              _tmpEditId = null;
            } else {
              _tmpEditId = _cursor.getLong(_cursorIndexOfEditId);
            }
            final Long _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            }
            final String _tmpVideoId;
            _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            final int _tmpVideoQuality;
            _tmpVideoQuality = _cursor.getInt(_cursorIndexOfVideoQuality);
            final Long _tmpDownloadId;
            if (_cursor.isNull(_cursorIndexOfDownloadId)) {
              _tmpDownloadId = null;
            } else {
              _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            }
            final String _tmpDownloadPath;
            _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
            final int _tmpDownloadStatus;
            _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
            _result = new DownloadedItem(_tmpEditId,_tmpProductId,_tmpVideoId,_tmpVideoQuality,_tmpDownloadId,_tmpDownloadPath,_tmpDownloadStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, because each later change to
        // downloadeditems runs the query again.
        _statement.release();
      }
    });
  }
}
