/*
 * Declares what each item must expose: a Long id, a title, a nullable thumbnail URL and a
 * Comparator picked by one of four sort codes.
 */
package com.dalrolio.android.models

import android.content.Context
import android.support.annotation.IntDef
import java.util.Comparator

interface MyItem {
    companion object {
        const val SORT_ALPHABETICAL: Int = 0
        const val SORT_CATEGORY: Int = 1
        const val SORT_CREATED_DATE: Int = 2
        const val SORT_PURCHASE_DATE: Int = 3

        @IntDef(SORT_ALPHABETICAL, SORT_CATEGORY, SORT_CREATED_DATE, SORT_PURCHASE_DATE)
        @Retention(AnnotationRetention.SOURCE)
        annotation class MyItemSortType
    }

    val itemId: Long
    val itemTitle: String
    /**
     * Callers may omit context since it defaults to null.
     */
    fun getItemThumbnailUrl(context: Context? = null): String?
    fun getComparatorForSort(sortType: Int): Comparator<MyItem>
}
