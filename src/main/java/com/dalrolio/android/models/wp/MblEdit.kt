/*
 * Room entity for the edits table that Gson can also fill, with the JSON key created mapped to
 * createdTimestamp. It takes part in generic MyItem lists: the item id, title and thumbnail come
 * from editId, title and the square image URL from getUrlSquareImage.
 */
package com.dalrolio.android.models.wp

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.content.Context
import com.google.gson.annotations.SerializedName
import com.dalrolio.android.models.MyItem
import com.dalrolio.android.models.extensions.getUrlSquareImage
import io.reactivex.annotations.NonNull
import java.util.Comparator

@Entity(tableName = "edits")
data class MblEdit(

    @SerializedName("created")
    val createdTimestamp: Long,

    val details: String? = null,

    val editAfterImage: String? = null,
    val editBeforeImage: String? = null,

    @PrimaryKey
    @NonNull @ColumnInfo(name = "editId")
    val editId: Long,

    val editPlaylist: List<MblVideo>? = null,
    val editSquareImage: String? = null,
    val editUrl: String? = null,

    val title: String

) : MyItem {

    override val itemId get() = editId
    override fun getItemThumbnailUrl(context: Context?): String? = getUrlSquareImage(context)
    override val itemTitle get() = title

    override fun getComparatorForSort(sortType: Int): Comparator<MyItem> {
        // A pair with a non-MblEdit on either side compares as equal, as does any unknown
        // sortType, and the alphabetical and category sorts both order by title.
        return Comparator { o1, o2 ->

            if (o1 !is MblEdit || o2 !is MblEdit) return@Comparator 0

            // For the date sorts, timestamps 200 and 100 give 100.compareTo(200) < 0, so the edit
            // at 200 comes first.
            when (sortType) {
                MyItem.SORT_ALPHABETICAL, MyItem.SORT_CATEGORY -> o1.title.compareTo(o2.title)
                // Newest first for both date sort types
                MyItem.SORT_CREATED_DATE, MyItem.SORT_PURCHASE_DATE -> o2.createdTimestamp.compareTo(o1.createdTimestamp)
                else -> 0
            }
        }
    }

}
