/*
 * Describes a product that is both a Room row in the products table and a Gson-mapped object,
 * where the JSON keys created and purchaseDate fill the two timestamp fields. Through MyItem it
 * gives generic list code an id, a title, a thumbnail URL and a comparator picked by sort type.
 * The category sort order and title are not stored, so they hold real values only when set after
 * loading.
 */
package com.dalrolio.android.models.wp

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.content.Context
import com.google.gson.annotations.SerializedName
import com.dalrolio.android.models.MyItem
import com.dalrolio.android.models.extensions.getUrlSquareImage
import io.reactivex.annotations.NonNull
import java.util.Comparator

@Entity(tableName = "products")
data class MblProduct(
    @PrimaryKey
    @ColumnInfo(name = "productId")
    @NonNull
    val productId: Long,
    val categoryId: Int,
    @SerializedName("created")
    val createdTimestamp: Long,
    val details: String = "",
    val productHeroImage: String? = null,
    val productPlaylist: List<MblProductPlaylist>? = null,
    val productSquareImage: String? = null,
    val productUrl: String? = null,
    @SerializedName("purchaseDate")
    val purchaseTimestamp: Long,
    val sortOrder: Int,
    val title: String = "",
    @Ignore
    var categorySortOrder: Int = 0,
    @Ignore
    var categoryTitle: String = ""
) : MyItem {

    /**
     * Takes every stored column but neither ignored field, so Room has a constructor it can fill
     * from table columns alone; the ignored fields start at 0 and an empty string.
     */
    constructor(
        productId: Long,
        categoryId: Int,
        createdTimestamp: Long,
        details: String = "",
        productHeroImage: String? = null,
        productPlaylist: List<MblProductPlaylist>? = null,
        productSquareImage: String? = null,
        productUrl: String? = null,
        purchaseTimestamp: Long,
        sortOrder: Int,
        title: String = ""
    ) : this(
        productId, categoryId, createdTimestamp, details, productHeroImage, productPlaylist,
        productSquareImage, productUrl, purchaseTimestamp, sortOrder, title, 0, ""
    )

    override val itemId: Long
        get() = productId

    override val itemTitle: String
        get() = title

    /**
     * Delegates to the square-image extension and passes the context on even when it is null.
     */
    override fun getItemThumbnailUrl(context: Context?): String? {
        return getUrlSquareImage(context)
    }

    // 0: by title, 1: by category then sort order, 2: newest created first, 3: newest purchase first
    override fun getComparatorForSort(sortType: Int): Comparator<MyItem> {
        // Pairs where either item is not an MblProduct, and unknown sort types, compare as equal.
        return Comparator { o1, o2 ->
            if (o1 is MblProduct && o2 is MblProduct) {
                when (sortType) {
                    MyItem.SORT_ALPHABETICAL -> {
                        // Plain String comparison is case-sensitive, so "Zebra" sorts before
                        // "apple".
                        o1.itemTitle.compareTo(o2.itemTitle)
                    }
                    MyItem.SORT_CATEGORY -> {
                        // Ties on category order fall back to sortOrder: with category orders 1
                        // and 1 and sortOrders 5 and 2, the second product comes first.
                        val result = o1.categorySortOrder.compareTo(o2.categorySortOrder)
                        if (result == 0) {
                            o1.sortOrder.compareTo(o2.sortOrder)
                        } else {
                            result
                        }
                    }
                    MyItem.SORT_CREATED_DATE -> {
                        // Arguments are swapped for descending order, so created 200 sorts before
                        // created 100.
                        o2.createdTimestamp.compareTo(o1.createdTimestamp)
                    }
                    MyItem.SORT_PURCHASE_DATE -> {
                        // Same swap, so the latest purchase comes first.
                        o2.purchaseTimestamp.compareTo(o1.purchaseTimestamp)
                    }
                    else -> 0
                }
            } else {
                0
            }

        }
    }
}
