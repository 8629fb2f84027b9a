package com.oblalor.dotetimer

import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.oblalor.dotetimer.service.DataLayerListenerService
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerListenerServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()
    private val database = TestDatabase(app).apply {
        insertTodo("a", "Read", color = 0xFFFF0000.toInt())
        insertTodo("b", "Run", color = 0xFF00FF00.toInt(), repeat = 127, times = arrayOf(600 to 660))
    }
    private val service = Robolectric.buildService(DataLayerListenerService::class.java).create().get()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun record(todoId: String?, start: Long, end: Long, type: Int = DataEvent.TYPE_CHANGED) {
        val request = PutDataMapRequest.create("/record").apply {
            todoId?.let { dataMap.putString("record_todoId", it) }
            dataMap.putLong("record_start", start)
            dataMap.putLong("record_end", end)
        }.asPutDataRequest()
        service.onDataChanged(DataEventBuffer(listOf(DataEvent(type, request))))
    }

    @Test
    fun requestTodoPutsTodaysListAndEveryMessageIsAnswered() {
        service.onMessageReceived(MessageEvent("/request_todo", "Request todolist".toByteArray(), "watch-1"))

        val item = Wearable.getDataClient(app).dataItems.getValue("/todolist")
        val list = DataMapItem.fromDataItem(item).dataMap.getDataMapArrayList("todolist")!!
        assertEquals(listOf("a", "b"), list.map { it.getString("todo_id") })
        assertEquals(listOf("Read", "Run"), list.map { it.getString("todo_name") })
        // 0xFFFF0000 as a signed Int is -65536 and 0xFF00FF00 is -16711936, so the colour is read
        // back as that signed value held in a Long.
        assertEquals(listOf(-65536L, -16711936L), list.map { it.getLong("todo_color") })
        assertEquals(listOf(0, 127), list.map { it.getInt("todo_repeat") })

        // Clears only the put items, so the unrelated message below must put nothing, while the
        // sent-message log keeps both replies for the checks at the end.
        Wearable.getDataClient(app).dataItems.clear()
        service.onMessageReceived(MessageEvent("/other", ByteArray(0), "watch-2"))
        assertNull(Wearable.getDataClient(app).dataItems["/todolist"])

        val sent = Wearable.getMessageClient(app).sentMessages
        assertEquals(listOf("watch-1", "watch-2"), sent.map { it.nodeId })
        assertEquals(listOf("/watch", "/watch"), sent.map { it.path })
        assertEquals(listOf("Phone understood", "Phone understood"), sent.map { String(it.data) })
    }

    @Test
    fun recordIsStoredAndSplitAtLocalMidnight() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"))
        // Local midnight in Seoul, which has no daylight saving, so the millisecond offsets below
        // are plain clock offsets from the start of that day.
        val midnight = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 17, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis

        record("a", midnight + 3_600_123, midnight + 7_200_000)
        val stored = database.records().single()
        UUID.fromString(stored[0] as String)
        assertEquals(listOf(midnight + 3_600_123, midnight + 7_200_000, "a"), stored.drop(1))

        database.db.delete("RECORD", null, null)
        record("a", midnight - 600_456, midnight + 900_000)
        assertEquals(
            listOf(listOf(midnight - 600_456, midnight, "a"), listOf(midnight, midnight + 900_000, "a")),
            database.records().map { it.drop(1) })
    }

    @Test
    fun unknownOrMissingTodoAndDeletionsStoreNothing() {
        record("nobody", 1_000, 2_000)
        record(null, 1_000, 2_000)
        record("a", 1_000, 2_000, DataEvent.TYPE_DELETED)

        assertEquals(emptyList<Any>(), database.records())
    }
}
