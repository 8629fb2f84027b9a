// Stand-in for Play services' Wearable API and its data and message clients (the Wear OS data
// layer and the watch are a device service, not rebuilt here): each application keeps the items
// put and the messages sent, where the watch's part reads them.
package com.google.android.gms.wearable

import android.content.Context
import com.google.android.gms.tasks.Task
import java.util.WeakHashMap

object Wearable {
    private val dataClients = WeakHashMap<Context, DataClient>()
    private val messageClients = WeakHashMap<Context, MessageClient>()

    @JvmStatic
    fun getDataClient(context: Context): DataClient =
        dataClients.getOrPut(context.applicationContext) { DataClient() }

    @JvmStatic
    fun getMessageClient(context: Context): MessageClient =
        messageClients.getOrPut(context.applicationContext) { MessageClient() }
}

class DataClient {
    /** The items put, by path; a later put at a path replaces the earlier one. */
    val dataItems = LinkedHashMap<String, DataItem>()

    fun putDataItem(request: PutDataRequest): Task<DataItem> {
        dataItems[request.uri.path!!] = request
        return Task(request)
    }
}

class MessageClient {
    class Message(val nodeId: String, val path: String, val data: ByteArray)

    val sentMessages = ArrayList<Message>()

    fun sendMessage(nodeId: String, path: String, data: ByteArray): Task<Int> {
        sentMessages.add(Message(nodeId, path, data))
        return Task(sentMessages.size)
    }
}
