/*
 * Maps MblCategory objects to and from the categories table through Room. Writes use either a
 * reusable insert adapter or a shared DELETE statement, and each write runs inside a database
 * transaction. Reads come back as an RxJava Flowable that queries again whenever the categories
 * table changes. The constructor builds both statement holders once from the given RoomDatabase,
 * and every method then reuses them, so one instance is meant to serve many calls.
 */
package com.dalrolio.android.models.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalrolio.android.models.wp.MblCategory;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CategoryDao_Impl implements CategoryDao {
  /**
   * Database that compiles each statement and owns the transactions wrapped around every write;
   * the Flowable also watches it for table changes.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMblCategory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Prepares the insert statement once; insert(List) then binds and executes it for each element
    // in turn.
    this.__insertionAdapterOfMblCategory = new EntityInsertionAdapter<MblCategory>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes with an existing key is replaced instead of
        // raising a conflict, so saving a category again overwrites the stored row.
        return "INSERT OR REPLACE INTO `categories`(`categoryId`,`categoryTitle`,`sortOrder`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MblCategory value) {
        // Bind positions follow the column list above: MblCategory(5, null, 2) binds 5, SQL NULL
        // and 2. The title is the only value given a null branch.
        stmt.bindLong(1, value.getCategoryId());
        if (value.getCategoryTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryTitle());
        }
        stmt.bindLong(3, value.getSortOrder());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM categories";
        return _query;
      }
    };
  }

  @Override
  public void insertCategoryList(List<MblCategory> categoryList) {
    // If any insert in the batch throws, setTransactionSuccessful is skipped and endTransaction
    // rolls everything back, so a list is stored all or nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMblCategory.insert(categoryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllCategories(List<MblCategory> categories) {
    __db.beginTransaction();
    try {
      // Runs the interface's own default body inside this transaction, so every database call it
      // makes commits or rolls back together.
      CategoryDao.DefaultImpls.updateAllCategories(CategoryDao_Impl.this, categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The compiled DELETE is borrowed from the shared holder and has to be released in finally so
    // later calls can reuse it.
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
  public Flowable<List<MblCategory>> getAllCategories() {
    final String _sql = "SELECT * FROM categories ORDER BY sortOrder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flowable runs the query when subscribed and again each time the categories table is
    // reported changed, emitting a fresh list sorted by sortOrder.
    return RxRoom.createFlowable(__db, new String[]{"categories"}, new Callable<List<MblCategory>>() {
      @Override
      public List<MblCategory> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfCategoryTitle = _cursor.getColumnIndexOrThrow("categoryTitle");
          final int _cursorIndexOfSortOrder = _cursor.getColumnIndexOrThrow("sortOrder");
          // Sized from the row count; an empty table gives an empty list, not null.
          final List<MblCategory> _result = new ArrayList<MblCategory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MblCategory _item;
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpCategoryTitle;
            _tmpCategoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            _item = new MblCategory(_tmpCategoryId,_tmpCategoryTitle,_tmpSortOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query object goes back only when the callable is garbage-collected, because
        // the Flowable may re-run it for as long as it lives.
        _statement.release();
      }
    });
  }
}
