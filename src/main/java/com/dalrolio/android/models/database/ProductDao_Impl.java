/*
 * Implements ProductDao against the `products` table of a Room database. Writes go through an
 * INSERT OR REPLACE adapter, an UPDATE OR REPLACE adapter keyed on productId, or one of two
 * reusable DELETE statements, and each write runs inside a begin/setSuccessful/end transaction
 * block so that a thrown exception rolls it back. Reads return RxJava Flowables built by RxRoom,
 * which re-run a query callable whenever `products` changes and map each cursor row into an
 * MblProduct. The product playlist list lives in one string column and is converted in both
 * directions by a single shared DataConverters instance.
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

import com.dalrolio.android.models.wp.MblProduct;
import com.dalrolio.android.models.wp.MblProductPlaylist;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The adapter fields below are declared without type arguments, so their insert and handle calls
 * need this suppression.
 */
@SuppressWarnings("unchecked")
public class ProductDao_Impl implements ProductDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMblProduct;

  /**
   * Serves both bind methods and both read callables, so a change to the playlist string format
   * affects writes and reads together.
   */
  private final DataConverters __dataConverters = new DataConverters();

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMblProduct;

  /**
   * Each shared statement is compiled once and then lent out through acquire/release, so every
   * caller must release what it acquired.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteProductById;

  /**
   * Builds the adapters and statements but runs no SQL; queries compile on first use.
   */
  public ProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMblProduct = new EntityInsertionAdapter<MblProduct>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict the existing row is replaced rather than the insert failing.
        // The eleven columns listed here must stay in the same order as the bind indexes 1 to 11
        // below.
        return "INSERT OR REPLACE INTO `products`(`productId`,`categoryId`,`createdTimestamp`,`details`,`productHeroImage`,`productPlaylist`,`productSquareImage`,`productUrl`,`purchaseTimestamp`,`sortOrder`,`title`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MblProduct value) {
        // The int getters for categoryId and sortOrder are widened to long by bindLong;
        // placeholders are 1-based.
        stmt.bindLong(1, value.getProductId());
        stmt.bindLong(2, value.getCategoryId());
        stmt.bindLong(3, value.getCreatedTimestamp());
        // Null strings are stored as SQL NULL, which is why each nullable field gets its own
        // branch.
        if (value.getDetails() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDetails());
        }
        if (value.getProductHeroImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductHeroImage());
        }
        final String _tmp;
        // The playlist is serialised first, and a null result from the converter becomes SQL NULL.
        _tmp = __dataConverters.productPlaylistToString(value.getProductPlaylist());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getProductSquareImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProductSquareImage());
        }
        if (value.getProductUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProductUrl());
        }
        stmt.bindLong(9, value.getPurchaseTimestamp());
        stmt.bindLong(10, value.getSortOrder());
        if (value.getTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTitle());
        }
      }
    };
    this.__updateAdapterOfMblProduct = new EntityDeletionOrUpdateAdapter<MblProduct>(__db) {
      @Override
      public String createQuery() {
        // The twelfth placeholder is the WHERE key, so the row is found by the product's own id.
        // OR REPLACE removes any other row that a new value would collide with.
        return "UPDATE OR REPLACE `products` SET `productId` = ?,`categoryId` = ?,`createdTimestamp` = ?,`details` = ?,`productHeroImage` = ?,`productPlaylist` = ?,`productSquareImage` = ?,`productUrl` = ?,`purchaseTimestamp` = ?,`sortOrder` = ?,`title` = ? WHERE `productId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MblProduct value) {
        stmt.bindLong(1, value.getProductId());
        stmt.bindLong(2, value.getCategoryId());
        stmt.bindLong(3, value.getCreatedTimestamp());
        if (value.getDetails() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDetails());
        }
        if (value.getProductHeroImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductHeroImage());
        }
        final String _tmp;
        _tmp = __dataConverters.productPlaylistToString(value.getProductPlaylist());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getProductSquareImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProductSquareImage());
        }
        if (value.getProductUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProductUrl());
        }
        stmt.bindLong(9, value.getPurchaseTimestamp());
        stmt.bindLong(10, value.getSortOrder());
        if (value.getTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTitle());
        }
        // Example: a product with id 7 binds 7 at index 1 and at index 12, so the row whose
        // productId is 7 has every column rewritten, its id included.
        stmt.bindLong(12, value.getProductId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM products";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteProductById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM products WHERE productId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertProduct(MblProduct product) {
    // endTransaction in finally commits only if setTransactionSuccessful was reached; an exception
    // from insert leaves that flag unset and rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMblProduct.insert(product);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertProductList(List<MblProduct> productList) {
    __db.beginTransaction();
    try {
      // The whole list goes in within one transaction, so either every element is stored or none
      // is; an empty list writes nothing.
      __insertionAdapterOfMblProduct.insert(productList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateProduct(MblProduct product) {
    __db.beginTransaction();
    try {
      // Updates the row matching the product's id; if no such row exists, nothing changes and no
      // error is raised.
      __updateAdapterOfMblProduct.handle(product);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllProducts(List<MblProduct> products) {
    // Whatever the default implementation writes commits or rolls back as one unit with this outer
    // transaction.
    __db.beginTransaction();
    try {
      // Runs the interface's default implementation inside one transaction
      ProductDao.DefaultImpls.updateAllProducts(this, products);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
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
  public void deleteProductById(long productId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProductById.acquire();
    __db.beginTransaction();
    try {
      // The query has a single placeholder; an id that matches no row deletes nothing without
      // error.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, productId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteProductById.release(_stmt);
    }
  }

  @Override
  public Flowable<List<MblProduct>> getAllProducts() {
    // Products are sorted by title; SQLite places NULL titles first in ascending order.
    final String _sql = "SELECT * FROM products ORDER BY title";
    // Zero bound arguments. The pooled query is held for as long as the Flowable may re-query and
    // is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passing `products` as the observed table makes RxRoom rerun call() after any write to that
    // table, and each run emits a new list.
    return RxRoom.createFlowable(__db, new String[]{"products"}, new Callable<List<MblProduct>>() {
      @Override
      public List<MblProduct> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up once per run; getColumnIndexOrThrow throws if the table
          // lacks a column, and that surfaces as an error on the Flowable.
          final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfCreatedTimestamp = _cursor.getColumnIndexOrThrow("createdTimestamp");
          final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
          final int _cursorIndexOfProductHeroImage = _cursor.getColumnIndexOrThrow("productHeroImage");
          final int _cursorIndexOfProductPlaylist = _cursor.getColumnIndexOrThrow("productPlaylist");
          final int _cursorIndexOfProductSquareImage = _cursor.getColumnIndexOrThrow("productSquareImage");
          final int _cursorIndexOfProductUrl = _cursor.getColumnIndexOrThrow("productUrl");
          final int _cursorIndexOfPurchaseTimestamp = _cursor.getColumnIndexOrThrow("purchaseTimestamp");
          final int _cursorIndexOfSortOrder = _cursor.getColumnIndexOrThrow("sortOrder");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          // The list is presized to the row count, and rows are added in cursor order, that is, by
          // title.
          final List<MblProduct> _result = new ArrayList<MblProduct>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MblProduct _item;
            final long _tmpProductId;
            _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            final int _tmpCategoryId;
            // categoryId and sortOrder are read as int to match the MblProduct constructor,
            // although they were written with bindLong.
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final long _tmpCreatedTimestamp;
            _tmpCreatedTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
            final String _tmpDetails;
            _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
            final String _tmpProductHeroImage;
            _tmpProductHeroImage = _cursor.getString(_cursorIndexOfProductHeroImage);
            final List<MblProductPlaylist> _tmpProductPlaylist;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfProductPlaylist);
            // The stored string is turned back into a playlist list by the same converter used
            // when writing.
            _tmpProductPlaylist = __dataConverters.productPlaylistFromString(_tmp);
            final String _tmpProductSquareImage;
            _tmpProductSquareImage = _cursor.getString(_cursorIndexOfProductSquareImage);
            final String _tmpProductUrl;
            _tmpProductUrl = _cursor.getString(_cursorIndexOfProductUrl);
            final long _tmpPurchaseTimestamp;
            _tmpPurchaseTimestamp = _cursor.getLong(_cursorIndexOfPurchaseTimestamp);
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            // The constructor arguments must follow this exact order; swapping two fields of the
            // same type would compile and silently misassign them.
            _item = new MblProduct(_tmpProductId,_tmpCategoryId,_tmpCreatedTimestamp,_tmpDetails,_tmpProductHeroImage,_tmpProductPlaylist,_tmpProductSquareImage,_tmpProductUrl,_tmpPurchaseTimestamp,_tmpSortOrder,_tmpTitle);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally so that a mapping exception does not leak it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query only once the callable is collected, because every re-query
        // reuses the same statement.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<MblProduct> getProductById(long productId) {
    final String _sql = "SELECT * FROM products WHERE productId = ?";
    // The id is bound once here, outside the callable, so every re-run triggered by a table change
    // queries the same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productId);
    return RxRoom.createFlowable(__db, new String[]{"products"}, new Callable<MblProduct>() {
      @Override
      public MblProduct call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfCreatedTimestamp = _cursor.getColumnIndexOrThrow("createdTimestamp");
          final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
          final int _cursorIndexOfProductHeroImage = _cursor.getColumnIndexOrThrow("productHeroImage");
          final int _cursorIndexOfProductPlaylist = _cursor.getColumnIndexOrThrow("productPlaylist");
          final int _cursorIndexOfProductSquareImage = _cursor.getColumnIndexOrThrow("productSquareImage");
          final int _cursorIndexOfProductUrl = _cursor.getColumnIndexOrThrow("productUrl");
          final int _cursorIndexOfPurchaseTimestamp = _cursor.getColumnIndexOrThrow("purchaseTimestamp");
          final int _cursorIndexOfSortOrder = _cursor.getColumnIndexOrThrow("sortOrder");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final MblProduct _result;
          // Only the first row is read; productId is compared by equality, so at most one product
          // is expected.
          if(_cursor.moveToFirst()) {
            final long _tmpProductId;
            _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final long _tmpCreatedTimestamp;
            _tmpCreatedTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
            final String _tmpDetails;
            _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
            final String _tmpProductHeroImage;
            _tmpProductHeroImage = _cursor.getString(_cursorIndexOfProductHeroImage);
            final List<MblProductPlaylist> _tmpProductPlaylist;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfProductPlaylist);
            _tmpProductPlaylist = __dataConverters.productPlaylistFromString(_tmp);
            final String _tmpProductSquareImage;
            _tmpProductSquareImage = _cursor.getString(_cursorIndexOfProductSquareImage);
            final String _tmpProductUrl;
            _tmpProductUrl = _cursor.getString(_cursorIndexOfProductUrl);
            final long _tmpPurchaseTimestamp;
            _tmpPurchaseTimestamp = _cursor.getLong(_cursorIndexOfPurchaseTimestamp);
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result = new MblProduct(_tmpProductId,_tmpCategoryId,_tmpCreatedTimestamp,_tmpDetails,_tmpProductHeroImage,_tmpProductPlaylist,_tmpProductSquareImage,_tmpProductUrl,_tmpPurchaseTimestamp,_tmpSortOrder,_tmpTitle);
          } else {
            // When no row matches, for example after deleteProductById, call() returns null
            // instead of a product.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in getAllProducts, the bound query stays alive until the callable is collected.
        _statement.release();
      }
    });
  }
}
