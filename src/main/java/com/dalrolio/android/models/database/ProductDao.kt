/*
 * Stores products in Room with single-row insert, update and delete, a transactional
 * wipe-and-reload of the whole list, and Flowable reads sorted by title or picked by productId.
 */
package com.dalrolio.android.models.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import android.arch.persistence.room.Update

import com.dalrolio.android.models.wp.MblProduct

import io.reactivex.Flowable

@Dao
interface ProductDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProduct(product: MblProduct)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProductList(productList: MutableList<MblProduct>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateProduct(product: MblProduct)

    @Transaction
    fun updateAllProducts(products: MutableList<MblProduct>) {
        deleteAll()
        insertProductList(products)
    }

    @Query("SELECT * FROM products ORDER BY title")
    fun getAllProducts(): Flowable<MutableList<MblProduct>>

    /**
     * Emits nothing until a product with this id exists.
     */
    @Query("SELECT * FROM products WHERE productId = :productId")
    fun getProductById(productId: Long): Flowable<MblProduct>

    @Query("DELETE FROM products WHERE productId = :productId")
    fun deleteProductById(productId: Long)

    @Query("DELETE FROM products")
    fun deleteAll()

}
