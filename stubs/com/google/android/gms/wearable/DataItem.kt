// Stand-in for the Wear OS data layer's DataItem: a DataMap stored at a wear:// uri.
package com.google.android.gms.wearable

import android.net.Uri

open class DataItem(val uri: Uri, internal val dataMap: DataMap) {
    override fun toString() = "DataItem($uri, $dataMap)"
}
