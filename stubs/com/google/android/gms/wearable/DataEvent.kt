// Stand-in for the Wear OS data layer's DataEvent: a data item that changed or was deleted.
package com.google.android.gms.wearable

class DataEvent(val type: Int, val dataItem: DataItem) {
    companion object {
        const val TYPE_CHANGED = 1
        const val TYPE_DELETED = 2
    }
}
