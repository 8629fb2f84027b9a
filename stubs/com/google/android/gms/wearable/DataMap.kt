// Stand-in for the Wear OS data layer's DataMap: typed values by key; a missing number reads 0.
package com.google.android.gms.wearable

import java.util.ArrayList

class DataMap {
    private val values = LinkedHashMap<String, Any>()

    fun putString(key: String, value: String) { values[key] = value }
    fun putInt(key: String, value: Int) { values[key] = value }
    fun putLong(key: String, value: Long) { values[key] = value }
    fun putDataMapArrayList(key: String, value: ArrayList<DataMap>) { values[key] = value }

    fun getString(key: String): String? = values[key] as? String
    fun getInt(key: String): Int = values[key] as? Int ?: 0
    fun getLong(key: String): Long = values[key] as? Long ?: 0L
    @Suppress("UNCHECKED_CAST")
    fun getDataMapArrayList(key: String): ArrayList<DataMap>? = values[key] as? ArrayList<DataMap>

    override fun toString() = values.toString()
}
