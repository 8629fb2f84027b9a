// Stand-in for the Wear OS data layer's DataMapItem: the DataMap that a DataItem holds.
package com.google.android.gms.wearable

class DataMapItem private constructor(val dataMap: DataMap) {
    companion object {
        @JvmStatic
        fun fromDataItem(item: DataItem) = DataMapItem(item.dataMap)
    }
}
