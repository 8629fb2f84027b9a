// Stand-in for Play services' WearableListenerService (the Wear OS data layer is a device service,
// not rebuilt here): a Service whose message and data callbacks the watch's part calls.
package com.google.android.gms.wearable

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class WearableListenerService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(messageEvent: MessageEvent) {
    }

    open fun onDataChanged(dataEvents: DataEventBuffer) {
    }
}
