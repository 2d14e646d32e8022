/*
 * Maps MblEdit objects to and from rows of the edits table through Room. Writes use two statement
 * adapters and two shared delete statements, all built once in the constructor. Each write method
 * wraps its call in its own database transaction, so a failure part-way through leaves nothing
 * applied. The playlist is the one non-scalar column: DataConverters turns the video list into a
 * single text value on the way in and back into a list on the way out. Reads return RxJava
 * Flowables registered on the edits table, so Room re-runs the query and emits again after writes
 * to that table.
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

import com.dalrolio.android.models.wp.MblEdit;
import com.dalrolio.android.models.wp.MblVideo;

import io.reactivex.Flowable;

import java.util.List;
import java.util.concurrent.Callable;

public class EditDao_Impl implements EditDao {
  /**
   * One converter instance is shared by the insert and update binders and by both read callables;
   * here it only serialises and parses the playlist column.
   */
  private final DataConverters dataConverters = new DataConverters();

  private final RoomDatabase db;

  private final EntityInsertionAdapter<MblEdit> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<MblEdit> updateAdapter;

  /**
   * Shared statements are compiled once and handed out by acquire, so every acquire must be paired
   * with a release.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteEditByIdStatement;

  public EditDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<MblEdit>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting an edit whose editId already exists replaces the stored row
        // instead of failing on the primary key.
        return "INSERT OR REPLACE INTO `edits`(`createdTimestamp`,`details`,`editAfterImage`,`editBeforeImage`,`editId`,`editPlaylist`,`editSquareImage`,`editUrl`,`title`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MblEdit value) {
        // Parameter positions 1 to 9 must match the column order in the query text; reordering
        // either side writes values into the wrong columns. Primitive fields are bound directly,
        // while each nullable string is checked and bound as SQL NULL when absent.
        stmt.bindLong(1, value.getCreatedTimestamp());
        if (value.getDetails() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDetails());
        }
        if (value.getEditAfterImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEditAfterImage());
        }
        if (value.getEditBeforeImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEditBeforeImage());
        }
        stmt.bindLong(5, value.getEditId());
        final String _tmp;
        // The playlist is stored as one text value from the converter; a null result is written as
        // NULL, so a later read hands null back to videoListFromString.
        _tmp = dataConverters.videoListToString(value.getEditPlaylist());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getEditSquareImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEditSquareImage());
        }
        if (value.getEditUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEditUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTitle());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<MblEdit>(db) {
      @Override
      public String createQuery() {
        // Every column, including editId itself, is set, and the row is matched by editId; OR
        // REPLACE resolves a key conflict by replacing the conflicting row.
        return "UPDATE OR REPLACE `edits` SET `createdTimestamp` = ?,`details` = ?,`editAfterImage` = ?,`editBeforeImage` = ?,`editId` = ?,`editPlaylist` = ?,`editSquareImage` = ?,`editUrl` = ?,`title` = ? WHERE `editId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MblEdit value) {
        stmt.bindLong(1, value.getCreatedTimestamp());
        if (value.getDetails() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDetails());
        }
        if (value.getEditAfterImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEditAfterImage());
        }
        if (value.getEditBeforeImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEditBeforeImage());
        }
        stmt.bindLong(5, value.getEditId());
        final String _tmp;
        _tmp = dataConverters.videoListToString(value.getEditPlaylist());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getEditSquareImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEditSquareImage());
        }
        if (value.getEditUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEditUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTitle());
        }
        // The tenth parameter is the WHERE key and reuses the same editId, so the update targets
        // the row holding the edit's current id; an edit with no stored row changes nothing.
        stmt.bindLong(10, value.getEditId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM edits";
        return _query;
      }
    };
    this.deleteEditByIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM edits WHERE editId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEdit(MblEdit edit) {
    // setTransactionSuccessful is reached only if the adapter call returns, so an exception makes
    // endTransaction roll the insert back.
    db.beginTransaction();
    try {
      insertionAdapter.insert(edit);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertEditList(List<MblEdit> editList) {
    db.beginTransaction();
    try {
      // The whole list is inserted in one transaction: if any row fails, none of the list is kept.
      // An empty list commits with no change.
      insertionAdapter.insert(editList);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateEdit(MblEdit edit) {
    db.beginTransaction();
    try {
      // The count of changed rows from handle is not checked, so updating an edit that is not
      // stored does nothing and still commits.
      updateAdapter.handle(edit);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateAllEdits(List<MblEdit> edits) {
    db.beginTransaction();
    try {
      // delegates to the interface's default implementation inside one transaction
      EditDao.DefaultImpls.updateAllEdits(this, edits);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    db.beginTransaction();
    try {
      // With no WHERE clause every row of edits is removed; other tables are untouched.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void deleteEditById(long editId) {
    final SupportSQLiteStatement _stmt = deleteEditByIdStatement.acquire();
    db.beginTransaction();
    try {
      // Binding happens inside the try so the release in finally also covers a bind failure; an id
      // with no row deletes nothing and still commits.
      _stmt.bindLong(1, editId);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteEditByIdStatement.release(_stmt);
    }
  }

  @Override
  public Flowable<MblEdit[]> getAllEdits() {
    // Titles are ordered by SQLite's text comparison, so under the default binary collation titles
    // b, A and a come back as A, a, b.
    final String _sql = "SELECT * FROM edits ORDER BY title";
    // The query has no arguments; the acquired statement is released only in the callable's
    // finalize, so it stays usable for every re-run of the Flowable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(db, new String[]{"edits"}, new Callable<MblEdit[]>() {
      @Override
      public MblEdit[] call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          // Column positions are looked up by name on each run, so SELECT * maps correctly
          // whatever order the table stores its columns in; a missing column throws.
          final int _cursorIndexOfCreatedTimestamp = _cursor.getColumnIndexOrThrow("createdTimestamp");
          final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
          final int _cursorIndexOfEditAfterImage = _cursor.getColumnIndexOrThrow("editAfterImage");
          final int _cursorIndexOfEditBeforeImage = _cursor.getColumnIndexOrThrow("editBeforeImage");
          final int _cursorIndexOfEditId = _cursor.getColumnIndexOrThrow("editId");
          final int _cursorIndexOfEditPlaylist = _cursor.getColumnIndexOrThrow("editPlaylist");
          final int _cursorIndexOfEditSquareImage = _cursor.getColumnIndexOrThrow("editSquareImage");
          final int _cursorIndexOfEditUrl = _cursor.getColumnIndexOrThrow("editUrl");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          // The array is sized from the row count up front and filled in cursor order, so an empty
          // table yields an empty array, not null.
          final MblEdit[] _result = new MblEdit[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final MblEdit _item;
            final long _tmpCreatedTimestamp;
            _tmpCreatedTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
            final String _tmpDetails;
            _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
            final String _tmpEditAfterImage;
            _tmpEditAfterImage = _cursor.getString(_cursorIndexOfEditAfterImage);
            final String _tmpEditBeforeImage;
            _tmpEditBeforeImage = _cursor.getString(_cursorIndexOfEditBeforeImage);
            final long _tmpEditId;
            _tmpEditId = _cursor.getLong(_cursorIndexOfEditId);
            final List<MblVideo> _tmpEditPlaylist;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfEditPlaylist);
            // A NULL playlist column is passed to the converter as null; the list the constructor
            // receives is whatever the converter returns for it.
            _tmpEditPlaylist = dataConverters.videoListFromString(_tmp);
            final String _tmpEditSquareImage;
            _tmpEditSquareImage = _cursor.getString(_cursorIndexOfEditSquareImage);
            final String _tmpEditUrl;
            _tmpEditUrl = _cursor.getString(_cursorIndexOfEditUrl);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item = new MblEdit(_tmpCreatedTimestamp,_tmpDetails,_tmpEditAfterImage,_tmpEditBeforeImage,_tmpEditId,_tmpEditPlaylist,_tmpEditSquareImage,_tmpEditUrl,_tmpTitle);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor even when a column lookup or the playlist
          // conversion throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<MblEdit> getEditById(long editId) {
    final String _sql = "SELECT * FROM edits WHERE editId = ?";
    // The id is bound once here, before the Flowable exists, so every re-run after a table change
    // queries the same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, editId);
    return RxRoom.createFlowable(db, new String[]{"edits"}, new Callable<MblEdit>() {
      @Override
      public MblEdit call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfCreatedTimestamp = _cursor.getColumnIndexOrThrow("createdTimestamp");
          final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
          final int _cursorIndexOfEditAfterImage = _cursor.getColumnIndexOrThrow("editAfterImage");
          final int _cursorIndexOfEditBeforeImage = _cursor.getColumnIndexOrThrow("editBeforeImage");
          final int _cursorIndexOfEditId = _cursor.getColumnIndexOrThrow("editId");
          final int _cursorIndexOfEditPlaylist = _cursor.getColumnIndexOrThrow("editPlaylist");
          final int _cursorIndexOfEditSquareImage = _cursor.getColumnIndexOrThrow("editSquareImage");
          final int _cursorIndexOfEditUrl = _cursor.getColumnIndexOrThrow("editUrl");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final MblEdit _result;
          // Only the first row is read; editId is the primary key, so at most one row matches.
          // With no match the callable returns null.
          if(_cursor.moveToFirst()) {
            final long _tmpCreatedTimestamp;
            _tmpCreatedTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
            final String _tmpDetails;
            _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
            final String _tmpEditAfterImage;
            _tmpEditAfterImage = _cursor.getString(_cursorIndexOfEditAfterImage);
            final String _tmpEditBeforeImage;
            _tmpEditBeforeImage = _cursor.getString(_cursorIndexOfEditBeforeImage);
            final long _tmpEditId;
            _tmpEditId = _cursor.getLong(_cursorIndexOfEditId);
            final List<MblVideo> _tmpEditPlaylist;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfEditPlaylist);
            _tmpEditPlaylist = dataConverters.videoListFromString(_tmp);
            final String _tmpEditSquareImage;
            _tmpEditSquareImage = _cursor.getString(_cursorIndexOfEditSquareImage);
            final String _tmpEditUrl;
            _tmpEditUrl = _cursor.getString(_cursorIndexOfEditUrl);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result = new MblEdit(_tmpCreatedTimestamp,_tmpDetails,_tmpEditAfterImage,_tmpEditBeforeImage,_tmpEditId,_tmpEditPlaylist,_tmpEditSquareImage,_tmpEditUrl,_tmpTitle);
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
        _statement.release();
      }
    });
  }
}
