// Stand-in for the Wear OS data layer's MessageEvent: one message from a node.
package com.google.android.gms.wearable

class MessageEvent(val path: String, val data: ByteArray, val sourceNodeId: String)
