/*
 * Gson adapter that reads Long leniently, turning null, blank or unparsable strings and other
 * token types into 0, and writes null or a plain number.
 */
package com.dalrolio.android.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.dalrolio.android.app.DalroLioApp

class LongTypeJsonAdapter : TypeAdapter<Long>() {

    override fun write(out: JsonWriter?, value: Long?) {
        when (value) {
            null -> out?.nullValue()
            else -> out?.value(value)
        }
    }

    override fun read(reader: JsonReader?): Long {
        return when (reader == null || reader.peek() == null) {
            true -> 0
            false -> when (reader.peek()!!) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    0L
                }
                JsonToken.STRING -> {
                    val value = reader.nextString()
                    // Blank strings become 0 silently; only a failed parse of a non-blank string
                    // is logged.
                    when (value.isNullOrBlank()) {
                        true -> 0L
                        false -> try {
                            value.toLong()
                        } catch (e: Exception) {
                            DalroLioApp.logThrowable(e)
                            0L
                        }
                    }
                }
                JsonToken.NUMBER -> reader.nextLong()
                else -> 0L
            }
        }
    }
}
