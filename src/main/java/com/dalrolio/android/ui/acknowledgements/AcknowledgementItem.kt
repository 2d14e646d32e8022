/*
 * Holds one acknowledgement entry; every field is optional and defaults to null.
 */
package com.dalrolio.android.ui.acknowledgements

data class AcknowledgementItem(
        val title: String? = null,
        val text: String? = null,
        val link: String? = null)
