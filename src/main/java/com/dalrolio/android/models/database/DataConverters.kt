/*
 * Lets Room store lists of MblProductPlaylist and MblVideo in single text columns by turning them
 * into JSON with the shared AppModule Gson and back again. Each pair of converters mirrors the
 * other, and a null list and a null column map to each other.
 */
package com.dalrolio.android.models.database

import android.arch.persistence.room.TypeConverter

import com.google.gson.reflect.TypeToken
import com.dalrolio.android.koin.AppModule
import com.dalrolio.android.models.wp.MblProductPlaylist
import com.dalrolio.android.models.wp.MblVideo

class DataConverters {

    @TypeConverter
    fun productPlaylistFromString(value: String?): MutableList<MblProductPlaylist>? {
        if (value == null)
            return null
        else {
            val gson = AppModule.gson
            // The anonymous TypeToken subclass keeps the element type, which erasure would
            // otherwise lose, so Gson builds MblProductPlaylist objects rather than generic maps.
            val listType = object : TypeToken<List<MblProductPlaylist>>() {}.type
            return gson.fromJson(value, listType)
        }
    }

    @TypeConverter
    fun productPlaylistToString(value: MutableList<MblProductPlaylist>?): String? {
        if (value == null)
            return null
        else {
            val gson = AppModule.gson
            return gson.toJson(value)
        }
    }

    @TypeConverter
    fun videoListFromString(value: String?): MutableList<MblVideo>? {
        if (value == null)
            return null
        else {
            val gson = AppModule.gson
            val listType = object : TypeToken<List<MblVideo>>() {}.type
            return gson.fromJson(value, listType)
        }
    }

    @TypeConverter
    fun videoListToString(value: MutableList<MblVideo>?): String? {
        if (value == null)
            return null
        else {
            val gson = AppModule.gson
            return gson.toJson(value)
        }
    }
}
