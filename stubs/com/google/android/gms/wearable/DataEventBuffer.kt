// Stand-in for the Wear OS data layer's DataEventBuffer: the data events of one callback.
package com.google.android.gms.wearable

class DataEventBuffer(private val events: List<DataEvent>) : Iterable<DataEvent> by events {
    override fun toString() = "DataEventBuffer(${events.size} events)"
}
