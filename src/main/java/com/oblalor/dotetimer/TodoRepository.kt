/*
 * Reads the SQLite to-do tables and returns the to-dos of the current logical day, which starts at
 * an hour offset from preferences rather than at midnight. getTodos computes midnight timestamps
 * for that day's yesterday, today and tomorrow and filters rows in SQL. It then filters repeating
 * to-dos by weekday using getStartTodoTimesByTodoId. Each call opens and closes its own database
 * handles, and a null database yields an empty list.
 */
package com.oblalor.dotetimer

import android.content.Context
import android.database.sqlite.SQLiteException
import android.util.Log
import com.example.dotetimer.DBHelper
import com.oblalor.dotetimer.Constant.DB_NAME
import com.oblalor.dotetimer.Constant.SHARED_PREFERENCES_NAME
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TodoRepository(
    context: Context
) {
    private val repoContext = context
    private val sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getTodos(): ArrayList<Todo>{

        val todos = arrayListOf<Todo>()
        val database = DBHelper.getDatabase(repoContext, DB_NAME)
        val calendar = Calendar.getInstance()
        val locale = Locale.getDefault()
        val sdf = SimpleDateFormat("HH", locale)
        val offset = sharedPreferences.getLong("flutter.timeOffset", 5)

        calendar.time = Date()

        // hour of day as a number, null if it cannot be parsed
        val hour = sdf.format(calendar.time).toIntOrNull()

        if(hour != null) {
            // Before the offset hour, the previous day still counts as today. At 03:40 with offset
            // 5, hour 3 is below 5, so today becomes the previous date.
            if(hour < offset){
                calendar.add(Calendar.DATE, -1)
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // Get the timestamp in milliseconds
        val todayTimestamp = calendar.timeInMillis

        calendar.add(Calendar.DATE, +1)
        val tomorrowTimestamp = calendar.timeInMillis

        // Back to the start of today; the calendar's day of week is used below, so yesterday's
        // start is taken from a copy
        calendar.add(Calendar.DATE, -1)
        val yesterdayTimestamp = (calendar.clone() as Calendar).apply { add(Calendar.DATE, -1) }.timeInMillis

        Log.d("TODO","START")
        Log.d("TODO",database.toString())

        if(database != null){
            // Rows must be created before tomorrow and not deleted before tomorrow. Repeating and
            // undated rows pass; dated one-off rows pass on today's date, or on yesterday's or
            // tomorrow's date when their times cross the offset boundary. The left join repeats a
            // to-do once per time row, and group by collapses those repeats.
            val query = """
                select todo._id, todo.name, todo.color, todo.repeat
                from todo
                left join todoTime on todoTime.todo_id = todo._id
                where todo.created < $tomorrowTimestamp
                    and (todo.deleted is NULL or todo.deleted >= $tomorrowTimestamp)
                    and (
                        todo.repeat != 0
                        or (todo.repeat == 0 and todo.ymd is null)
                        or (
                            todo.repeat == 0 and (
                                (
                                    todo.ymd == $yesterdayTimestamp
                                    and todoTime.start > todoTime.end
                                    and todoTime.end > ($offset * 60)
                                )
                                or (
                                    todo.ymd == $todayTimestamp
                                    and (
                                        todoTime.start >= todoTime.end
                                        or todoTime.end > ($offset * 60)
                                        or todo.always == 1
                                        )
                                    ) or (todo.ymd == ($tomorrowTimestamp) and (todoTime.start < ($offset * 60)))
                                )
                            )
                        )
                        group by todo._id
                        order by todo.repeat ASC, todo.ymd ASC
                """.trimIndent()

            // A SQLiteException is printed, and the rows read so far are still returned.
            try {
                val cursor = database.rawQuery(query,null)

                val columnIdIndex = 0
                val columnNameIndex = 1
                val columnColorIndex = 2
                val columnRepeatIndex = 3

                while (cursor.moveToNext()) {
                    // 각 컬럼별 처리
                    val id = cursor.getInt(columnIdIndex)
                    val name = cursor.getString(columnNameIndex)
                    val color = cursor.getInt(columnColorIndex)
                    val repeat = cursor.getInt(columnRepeatIndex)
                    val todoTime = getStartTodoTimesByTodoId(id)

                    var renderable = false

                    // 반복 할 일은 오늘 요일에 해당할 때만 표시
                    if(repeat > 0){
                        // repeat is a 7-bit weekday mask read from the left. Index DAY_OF_WEEK - 1
                        // maps Sunday to 0, so repeat 65 gives 1000001 and matches Sunday and
                        // Saturday.
                        val repeatBinary = Integer.toBinaryString(repeat).padStart(7,'0')

                        // The calendar holds the logical day here, so at 03:40 with offset 5 the
                        // previous date's weekday is checked.
                        if (repeatBinary[calendar.get(Calendar.DAY_OF_WEEK) - 1] == '1'){
                            // Both keys always exist in the map. Any time row makes start
                            // non-empty, so on a matching weekday a to-do renders whenever it has
                            // at least one time row.
                            val isRenderableStart = todoTime["start"]!!.isNotEmpty()
                            val isRenderableEnd = todoTime["end"]!!.any{it >= offset * 60}
                            renderable = isRenderableStart || isRenderableEnd
                        }else{
                        }
                    }else{
                        // Rows with repeat 0 or below are kept as the SQL filter returned them.
                        renderable = true
                    }

                    if(renderable){

                        todos.add(Todo(id, name, color))
                    }
                }

                cursor.close()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            }
            Log.d("TODO",todos.toString())
            database.close()
        }
        return todos
    }

    /**
     * Collects one to-do's start and end values into two lists in row order, so index i of each
     * list comes from the same row. A null database gives two empty lists.
     */
    private fun getStartTodoTimesByTodoId(todoId: Int): Map<String, List<Int>> {
        val db = DBHelper.getDatabase(repoContext, DB_NAME)

        val todoTime = mutableMapOf(
            "start" to arrayListOf<Int>(),
            "end" to arrayListOf<Int>()
        )

        val query = """
                    SELECT todoTime.start, todoTime.end
                    FROM todoTime
                    WHERE todoTime.todo_id = $todoId
                    """.trimIndent()

        Log.d("TODO","TodoRepository: getQuery")

        if (db != null) {
            val cursor = db.rawQuery(query, null)
            while (cursor.moveToNext()) {
                val start = cursor.getInt(0)
                val end = cursor.getInt(1)

                // Store the start and end values in their lists
                todoTime["start"]?.add(start)
                todoTime["end"]?.add(end)
            }
            cursor.close()
            db.close()
        }
        return todoTime
    }
}
