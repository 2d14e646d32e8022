/*
 * Groups a user with optional category, product and edit lists.
 */
package com.dalrolio.android.models.wp

data class MblAppData(
    val user: MblUser,
    val categories: List<MblCategory>? = null,
    val products: List<MblProduct>? = null,
    val edits: List<MblEdit>? = null
)
