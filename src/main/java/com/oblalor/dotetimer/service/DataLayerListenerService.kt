package com.oblalor.dotetimer.service

import android.content.Context
import android.util.Log
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService
import com.oblalor.dotetimer.Constant.RECORD_END
import com.oblalor.dotetimer.Constant.RECORD_PATH
import com.oblalor.dotetimer.Constant.RECORD_START
import com.oblalor.dotetimer.Constant.RECORD_TODO_ID
import com.oblalor.dotetimer.Constant.REQUEST_TODO_LIST_TO_PHONE
import com.oblalor.dotetimer.Constant.SHARED_PREFERENCES_NAME
import com.oblalor.dotetimer.Constant.TAG
import com.oblalor.dotetimer.Constant.TODOLIST
import com.oblalor.dotetimer.Constant.TODOLIST_PATH
import com.oblalor.dotetimer.Constant.TODO_COLOR
import com.oblalor.dotetimer.Constant.TODO_ID
import com.oblalor.dotetimer.Constant.TODO_NAME
import com.oblalor.dotetimer.Constant.TODO_REPEAT
import com.oblalor.dotetimer.data.datasource.RecordDatabaseDataSource
import com.oblalor.dotetimer.data.datasource.TodoDatabaseDataSource
import com.oblalor.dotetimer.data.datasource.TodoPrefDataSource
import com.oblalor.dotetimer.data.repository.RecordRepositoryImpl
import com.oblalor.dotetimer.data.repository.TodoRepositoryImpl
import com.oblalor.dotetimer.domain.model.Record
import com.oblalor.dotetimer.domain.usecase.RecordUseCase
import com.oblalor.dotetimer.domain.usecase.TodoUseCase
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID

class DataLayerListenerService: WearableListenerService() {
    /**
     * Assigned in onCreate; the message and data callbacks read these without checks and rely on
     * onCreate having run first.
     */
    private lateinit var todoUseCase: TodoUseCase
    private lateinit var recordUseCase: RecordUseCase

    override fun onCreate() {
        super.onCreate()

        Log.d("TODO", "🚀 DataLayerListenerService started!")

        // 1) Database + repository + usecase
        val todoDataSource = TodoDatabaseDataSource(applicationContext)
        val todoRepository = TodoRepositoryImpl(todoDataSource)
        val pref = applicationContext
            .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        val prefDataSource = TodoPrefDataSource(pref)
        todoUseCase = TodoUseCase(todoRepository, prefDataSource)

        val recordDataSource = RecordDatabaseDataSource(applicationContext)
        val recordRepository = RecordRepositoryImpl(recordDataSource)
        recordUseCase = RecordUseCase(recordRepository)
    }

    override fun onMessageReceived(messageEvent: MessageEvent) {
        Log.d("TODO", "✅ Message received: ${String(messageEvent.data)} from ${messageEvent.sourceNodeId}")
        Log.d("TODO", "📍 Path: ${messageEvent.path}")
        if (messageEvent.path == REQUEST_TODO_LIST_TO_PHONE) {
            val todoList = todoUseCase.getTodos().map { todo ->
                DataMap().apply {
                    putString(TODO_ID, todo.uuid)
                    putString(TODO_NAME, todo.name)
                    putLong(TODO_COLOR, todo.color.toLong())
                    putInt(TODO_REPEAT, todo.repeat)
                    putLong("timestamp", System.currentTimeMillis()) // 변경 감지용
                }
            }
            val request = PutDataMapRequest.create(TODOLIST_PATH).apply {
                dataMap.putDataMapArrayList(TODOLIST, ArrayList(todoList))
            }.asPutDataRequest()
            // The put is asynchronous; success and failure only reach the log, and the method does
            // not wait for either.
            Wearable.getDataClient(applicationContext).putDataItem(request)
                .addOnSuccessListener { Log.d("TODO", "📤 putDataItem 성공: $it") }
                .addOnFailureListener { e -> Log.e("TODO", "❌ putDataItem 실패: ${e.message}", e) }
        }
        // Sits outside the path check, so the acknowledgement goes to the sender node for every
        // message, including ones this service does not act on.
        Wearable.getMessageClient(applicationContext)
            .sendMessage(messageEvent.sourceNodeId, "/watch", "Phone understood".toByteArray())
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        Log.d("TODO", "onDataChanged: $dataEvents")
        // Events are handled one at a time and independently: a bad record skips only its own
        // event through continue, and deleted or unknown event types are only logged.
        for (dataEvent in dataEvents) {

            when (dataEvent.type) {
                DataEvent.TYPE_CHANGED -> {
                    val item = dataEvent.dataItem
                    val path = item.uri.path
                    Log.d(TAG, "onDataChanged: TYPE_CHANGED, path=${path}")
                    // Changed items on any other path are ignored.
                    if (path == RECORD_PATH) {
                        val map = DataMapItem.fromDataItem(item).dataMap

                        // 1) extract & validate todoId
                        val todoId = map.getString(RECORD_TODO_ID)
                        Log.d(TAG, "  RECORD_PATH event, todoId=$todoId")
                        if (todoId == null || !todoUseCase.isExist(todoId)) {
                            Log.w(TAG, "  invalid todoId or not exist: $todoId")
                            continue
                        }

                        // 2) extract timestamps
                        val start = map.getLong(RECORD_START)
                        val end   = map.getLong(RECORD_END)
                        Log.d(TAG, "  Payload start=$start, end=$end")

                        // 3) build & insert Record
                        val record = Record(UUID.randomUUID().toString(), start, end, todoId, Calendar.getInstance().timeInMillis)
                        recordUseCase.insertRecord(record)
                        Log.d(TAG, "  Inserted record: $record")
                    }
                }
                DataEvent.TYPE_DELETED -> {
                    Log.d(TAG, "onDataChanged: TYPE_DELETED, item=${dataEvent.dataItem}")
                }
                else -> {
                    Log.d(TAG, "onDataChanged: Unknown type=${dataEvent.type}")
                }
            }
        }
    }
}
