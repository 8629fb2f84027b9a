package com.oblalor.dotetimer

import android.content.Context
import android.util.Log
import com.example.dotetimer.DBHelper
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService
import com.oblalor.dotetimer.Constant.SHARED_PREFERENCES_NAME
import java.sql.Timestamp
import java.util.Calendar
import java.util.Date

/**
 * TODO 경로따로 모아두는것도 좋다.
 * */
private const val TODO_ID = "todo_id"

private const val TODO_NAME = "todo_name"

private const val TODO_START = "todo_start"

private const val TODO_END = "todo_end"

private const val TODO_COLOR = "todo_color"

private const val TODO_REPEAT = "todo_repeat"


private const val RECORD_TODO_ID = "record_todoId"

private const val RECORD_START = "record_start"

private const val RECORD_END = "record_end"

private const val RECORD_COLOR = "record_color"


private const val TODOLIST_PATH = "/todolist"

private const val TODOLIST = "todolist"

// wear -> phone으로 todolist를 요청하는 신호
private const val REQUEST_TODO_LIST_TO_PHONE: String = "Request todolist"


/**
 * In onDataChanged, only data items whose URI path equals this exactly are treated as records.
 */
private const val RECORD_PATH = "/record"

// wear -> phone으로 todotimer달성 신호를 보내 phone DB에 record를 저장하는 신호
private const val REQUEST_SAVE_RECORD_TO_PHONE = "Request to save record"

private const val TAG = "DataLayerListener"

/**
 * 워치에 설치된 앱으로부터 오는 메세지(MessageEvent)를 수신하는 경우 데이터를 주고받을 수 있게 해주는 listener service
 */
class DataLayerListenerService : WearableListenerService(){

    /**
     * Once setup is done, every message gets the "Phone understood" reply on /watch whatever its
     * payload. Only a payload equal to REQUEST_TODO_LIST_TO_PHONE also builds and publishes the
     * list.
     */
    override fun onMessageReceived(messageEvent: MessageEvent) {

        //초기세팅을 아직 했는지 보고, 하지 않았다면 메세지를 보낼 필요가 없기 때문에, 초기세팅을 했을 때 부터 수행
        val pref = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        // A missing key reads as true. Until setup stores false, the handler opens no database and
        // sends no reply.
        val first = pref.getBoolean("flutter.first", true)

        if(!first){ // 초기세팅을 했을 때(first == false)

            DBHelper(applicationContext, "/data/data/com.oblalor.dotetimer/app_flutter/MyDatabase.db", null, 10).writableDatabase.apply {

                // The hour at which a day is taken to begin. When it is unset it is -1, which no
                // hour is below, so the day then starts at midnight.
                val timeOffset = pref.getLong("flutter.timeOffset", -1)

                //'오늘' 구하기
                val todayStart = Calendar.getInstance()     // 오늘 모든 todo_parameter의 ymd 구하기 위해.
                val tomorrowStart = Calendar.getInstance()  // 내일 0시0분0초를 구하기 위해
                val yesterdayStart = Calendar.getInstance() // 어제 0시0분0초를 구하기 위해

                todayStart.time = Date()

                // 오늘의 0을 구해보자.
                if(todayStart.get(Calendar.HOUR_OF_DAY) < timeOffset) { // todo 시간 offset에 대해 신중하게 생각해보기. 어쩌면 그대로 써도 될수도
                    // Before the offset hour, the current time still counts as the previous day.
                    // For example, with offset 4 at 02:30 on the 10th, today becomes the 9th.
                    todayStart.add(Calendar.DATE, -1)
                }
                todayStart.set(todayStart.get(Calendar.YEAR), todayStart.get(Calendar.MONTH), todayStart.get(Calendar.DATE), 0, 0, 0)
                todayStart.set(Calendar.MILLISECOND, 0)

                // Tomorrow and yesterday are built from the already shifted today, so all three
                // bounds move together when the offset applies.
                tomorrowStart.set(todayStart.get(Calendar.YEAR), todayStart.get(Calendar.MONTH), todayStart.get(Calendar.DATE), 0, 0, 0)
                tomorrowStart.add(Calendar.DATE, 1)
                tomorrowStart.set(Calendar.MILLISECOND, 0)

                yesterdayStart.set(todayStart.get(Calendar.YEAR), todayStart.get(Calendar.MONTH), todayStart.get(Calendar.DATE), 0, 0, 0)
                yesterdayStart.add(Calendar.DATE, -1)
                yesterdayStart.set(Calendar.MILLISECOND, 0)

                Log.d(TAG, "오늘의 시작 시간 : ${todayStart.time}")
                Log.d(TAG, "오늘의 시작 시간을 millisec로 : ${todayStart.timeInMillis}")
                Log.d(TAG, "어제의 시작 시간 : ${yesterdayStart.time}")
                Log.d(TAG, "어제의 시작 시간을 millisec로 : ${yesterdayStart.timeInMillis}")
                Log.d(TAG, "path : ${applicationInfo.dataDir}")
                Log.d(TAG, "Watch Node id : ${messageEvent.sourceNodeId}")
                Log.d(TAG, "메시지 내용 : ${String(messageEvent.data)}")

                /**
                 *  스마트폰의 데이터베이스로부터 오늘의 데이터를 읽어와 DataLayer로 전송한다.
                 */
                if(String(messageEvent.data) == REQUEST_TODO_LIST_TO_PHONE){

                    /**
                     * 1. 수행되어야 하는 요일 (반복: repeat 비트, 일회성/반복 아닌 todo : ymd)
                     * 2. 시작 시간이 끝시작 이거나 끝보다 클 때
                     * 3. 삭제되지 않았다.
                     * 4. 일회성이면서 해당 날짜에만 올라가는 항목들
                     *     4-1. 일회성 : repeat 0
                     *     4-2. 해당 날짜에만 올라가는 항목 : ymd 오늘, 시작 끝 존재
                     * */

                    // todo '오늘' 데이터 필터링

                    val whereTomorrow = tomorrowStart.timeInMillis
                    val whereDeleted = tomorrowStart.timeInMillis
                    val whereYesterdayStart = yesterdayStart.timeInMillis
                    val whereYesterdayEnd = timeOffset * 60

                    val rawTodayAll = """
                        SELECT todo._id, todo.start, todo.end, todo.name, todo.color, todo.repeat
                        FROM todo
                        LEFT JOIN todoTime on todo._id = todoTime.todo_id
                        WHERE todo.created < $whereTomorrow
                            AND (todo.deleted is NULL OR todo.deleted >= $whereDeleted)
                            AND (
                                todo.repeat != 0
                                OR (todo.repeat == 0 AND todo.ymd IS NULL)
                                OR (
                                    todo.repeat == 0 AND (
                                        (
                                            todo.ymd == $whereYesterdayStart
                                            AND todoTime.start > todoTime.end
                                            AND todoTime.end > $whereYesterdayEnd
                                        )
                                        OR (
                                            todo.ymd == ${todayStart.timeInMillis}
                                            AND (
                                                todoTime.start >= todoTime.end
                                                OR todoTime.end > $whereYesterdayEnd
                                                OR todo.always == 1
                                            ) 
                                        )
                                        OR (
                                            todo.ymd == ${tomorrowStart.timeInMillis} AND (todoTime.start < $whereYesterdayEnd)
                                        )
                                    )
                                )
                            )
                        GROUP BY todo._id
                        ORDER BY todo.repeat ASC, todo.ymd ASC
                    """.trimIndent()

                    /**
                     * repeat 비트 (날짜별 필터링)
                     * 1. 날짜의 요일 선정
                     * 2. 해당 요일로 비트 조사
                     */

                    //Ready data to send
                    val cursorTodayRepeat = rawQuery(rawTodayAll, null)
                    // Collects only the rows that pass the weekday check below, in query order.
                    val todolistAsDataMap = ArrayList<DataMap>()

                    while(cursorTodayRepeat.moveToNext()){
                        var isPut = false
                        // A repeat value of -1 always passes. Any other value is written in binary
                        // and tested against today's weekday.
                        cursorTodayRepeat.getInt(cursorTodayRepeat.getColumnIndex("repeat")).apply {
                            if(this == -1){
                                isPut = true
                            } else {
                                // For example, 10 becomes "1010" and is then padded to "0001010".
                                this.toString(2).apply binary@{ // 10 -> 1010 | 105 -> 1101001
                                    // 7자리(요일 수)가 되도록 앞을 0으로 채운다
                                    val repeatBits = StringBuilder().apply {
                                        // Values needing more than seven bits make this range
                                        // empty, leaving the string longer than seven characters.
                                        for (index in 0 until (7 - this@binary.length)) {
                                            append("0")
                                        }
                                        append(this@binary)
                                    }

                                    if (
                                        repeatBits[todayStart.get(Calendar.DAY_OF_WEEK) - 1] == '1'
                                        || repeatBits.toString() == "0000000"
                                    ){
                                        isPut = true
                                    }
                                }
                            }
                        }

                        if(isPut){
                            val singleTodo = DataMap().also{
                                it.putInt(TODO_ID, cursorTodayRepeat.getInt(cursorTodayRepeat.getColumnIndex("_id")))
                                it.putString(TODO_NAME, cursorTodayRepeat.getString(cursorTodayRepeat.getColumnIndex("name")))
                                    it.putInt(TODO_START, cursorTodayRepeat.getInt(cursorTodayRepeat.getColumnIndex("start")))
                                it.putInt(TODO_END, cursorTodayRepeat.getInt(cursorTodayRepeat.getColumnIndex("end")))
                                it.putLong(TODO_COLOR, cursorTodayRepeat.getLong(cursorTodayRepeat.getColumnIndex("color")))
                                it.putInt(TODO_REPEAT, cursorTodayRepeat.getInt(cursorTodayRepeat.getColumnIndex("repeat")))
                            }
                            todolistAsDataMap.add(singleTodo)
                        }
                    }
                    // The cursor is closed before publishing, while the database is still open.
                    cursorTodayRepeat.close()

                    Log.d(TAG, todolistAsDataMap.toString())

                    val putDataMapReq = PutDataMapRequest.create(TODOLIST_PATH).apply {
                        dataMap.putDataMapArrayList(TODOLIST, todolistAsDataMap)
                    }

                    //전송하는 부분
                    val putDataReq = putDataMapReq.asPutDataRequest()
                    // The Task returned by putDataItem is not awaited here, so the write finishes
                    // asynchronously after this line.
                    Wearable.getDataClient(applicationContext).putDataItem(putDataReq)

                    Log.d(TAG, "put data successfully")
                }
                // The database is closed before the reply to the source node is sent below.
                close()
            }
            //콜백 내보내기
            Wearable.getMessageClient(applicationContext).sendMessage(
                messageEvent.sourceNodeId,
                "/watch",
                "Phone understood".toByteArray()
            )
        }
    }

    //used for saving records
    override fun onDataChanged(dataEvents: DataEventBuffer) {
        //초기 세팅

        /**
         * DBHelper는 전역변수로 두지 않고 매번 새로 만든다.
         * */
        DBHelper(this, "/data/data/com.oblalor.dotetimer/app_flutter/MyDatabase.db", null, 10).writableDatabase.apply{

            //워치로부터 온 데이터들에 대해...
            for (event in dataEvents) {
                // Only changed items are processed. Deleted items are just logged.
                if (event.type == DataEvent.TYPE_CHANGED) {
                    //아이템을 가져옴
                    val item = event.dataItem

                    //그 중에서 record 특정 record만 가져옴 (여기엔 todoTimer 1개의 record 정보가 들어있음)
                    if (item.uri.path?.compareTo(RECORD_PATH) == 0) {

                        //dataMap으로 꺼내옴
                        val dataMap = DataMapItem.fromDataItem(item).dataMap

                        //todoID가 없는데 어찌 시간이 재질 수 있는가... 체크 필요
                        val tempCursor = rawQuery("""
                            SELECT todo._id
                            FROM todo
                            WHERE todo._id = ${dataMap.getInt(RECORD_TODO_ID)}
                        """.trimIndent(), null)

                        // Zero stands for "not found"; the loop overwrites it only when the id
                        // query returns a row.
                        var todoId = 0
                        while(tempCursor.moveToNext()){
                            todoId = tempCursor.getInt(0)
                        }
                        tempCursor.close()

                        //해당 todo가 DB에 없으면 건너뜀
                        if(todoId == 0){
                            continue
                        }

                        /** 하나의 시간 기록이 날짜를 넘어갈지도 모른다. 체크 필요
                         *  이 경우 record를 두 개로 분할해 저장해준다.
                         * */
                        val start = msToLocalDateCalendar(dataMap.getLong(RECORD_START))
                        // Both instants are converted into Calendars in the device's default time
                        // zone before their dates are compared.
                        val end = msToLocalDateCalendar(dataMap.getLong(RECORD_END))

                        // Only the day-of-month fields are compared. For example, a start at 23:30
                        // on the 9th and an end at 00:40 on the 10th differ, so the record is
                        // split.
                        if(start.get(Calendar.DATE) != end.get(Calendar.DATE)){

                            //DB에 넣어줄 중간 나누는 시간 지점 구하기
                            val toDivideToTwo = Calendar.getInstance()
                            // Starts from the record's start and moves to the following local
                            // midnight, which is 00:00 on the 10th in the example.
                            toDivideToTwo.time = start.time
                            toDivideToTwo.add(Calendar.DATE, 1)
                            toDivideToTwo.set(Calendar.HOUR_OF_DAY, 0)
                            toDivideToTwo.set(Calendar.MINUTE, 0)
                            toDivideToTwo.set(Calendar.SECOND, 0)
                            toDivideToTwo.set(Calendar.MILLISECOND, 0)

                            // The split point serves as the end of the first row and the start of
                            // the second, so together the two rows cover the original span.
                            val toDivideToTwoMs = toDivideToTwo.timeInMillis

                            execSQL("""
                                INSERT INTO RECORD('start','end', 'todo_id', 'color') 
                                VALUES (
                                    '${dataMap.getLong(RECORD_START)}',
                                    '$toDivideToTwoMs',
                                    '${dataMap.getInt(RECORD_TODO_ID)}',
                                    '${dataMap.getLong(RECORD_COLOR)}');
                            """.trimIndent())

                            execSQL("""
                                INSERT INTO RECORD('start','end', 'todo_id', 'color') 
                                VALUES (
                                    '$toDivideToTwoMs',
                                    '${dataMap.getLong(RECORD_END)}',
                                    '${dataMap.getInt(RECORD_TODO_ID)}',
                                    '${dataMap.getLong(RECORD_COLOR)}');
                            """.trimIndent())

                        //날짜가 넘어가지 않을 때
                        } else {
                            // Records within a single date are stored as one row with the values
                            // received.
                            execSQL("""
                                INSERT INTO RECORD('start','end', 'todo_id', 'color') 
                                VALUES (
                                    '${dataMap.getLong(RECORD_START)}',
                                    '${dataMap.getLong(RECORD_END)}',
                                    '${dataMap.getInt(RECORD_TODO_ID)}',
                                    '${dataMap.getLong(RECORD_COLOR)}');
                            """.trimIndent())
                        }

                    }
                } else if (event.type == DataEvent.TYPE_DELETED) {
                    // Deleted data items are only logged and change nothing in the database.
                    Log.d(TAG, "DataItem Deleted: ${event.dataItem}")
                }
            }
            // Closes the database once after every event in the buffer has been handled.
            close()
        }
    }

    /**
     * Converts epoch milliseconds to a Calendar in the default time zone. Timestamp is a Date
     * subclass, so the instant is kept as given.
     */
    private fun msToLocalDateCalendar(ms: Long):Calendar {
        return Calendar.getInstance().apply {
            time = Timestamp(ms)
        }
    }
}
