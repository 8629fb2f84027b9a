// Stand-in for the Wear OS data layer's PutDataMapRequest and PutDataRequest: a DataMap to be put
// at a path of this node; the request is the item it puts.
package com.google.android.gms.wearable

import android.net.Uri

class PutDataMapRequest private constructor(private val path: String) {
    val dataMap = DataMap()

    fun asPutDataRequest() = PutDataRequest(Uri.parse("wear://local$path"), dataMap)

    companion object {
        @JvmStatic
        fun create(path: String) = PutDataMapRequest(path)
    }
}

class PutDataRequest(uri: Uri, dataMap: DataMap) : DataItem(uri, dataMap)
