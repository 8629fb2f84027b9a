package com.oblalor.dotetimer.data.datasource

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.oblalor.dotetimer.Constant.DB_NAME
import com.oblalor.dotetimer.domain.model.Todo
import io.flutter.util.PathUtils
import java.io.File

class TodoDatabaseDataSource(context: Context) {

    private val db: SQLiteDatabase by lazy {
        val dir = PathUtils.getDataDirectory(context)
        SQLiteDatabase.openDatabase(File(dir, DB_NAME).path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    fun getTodos(
        todayStartCalendarMilli: Long,
        todayEndCalendarMilli: Long,
        yesterdayStartCalendarMilli: Long,
        timeOffset: Long
    ): List<Todo> {
        val timeOffsetMinute = timeOffset * 60

        val sql = """
                    select todo.uuid, todo.name, todo.color, todo.repeat
                    from todo
                    left join todoTime on todoTime.todo_id = todo.uuid
                    where todo.created < $todayEndCalendarMilli
                        and (todo.deleted is NULL or todo.deleted >= $todayEndCalendarMilli)
                        and (
                            todo.repeat != 0
                            or (todo.repeat == 0 and todo.ymd is null)
                            or (
                                todo.repeat == 0 and (
                                    (
                                        todo.ymd == $yesterdayStartCalendarMilli
                                        and todoTime.start > todoTime.end
                                        and todoTime.end > ($timeOffsetMinute)
                                    )
                                    or (
                                        todo.ymd == $todayStartCalendarMilli
                                        and (
                                            todoTime.start >= todoTime.end
                                            or todoTime.end > ($timeOffsetMinute)
                                            or todo.always == 1
                                        )
                                    )
                                    or (
                                        todo.ymd == $todayEndCalendarMilli
                                        and todoTime.start < ($timeOffsetMinute)
                                    )
                                )
                            )
                        )
                    group by todo.uuid
                    order by todo.repeat ASC, todo.ymd ASC
                """.trimIndent()

        val list = mutableListOf<Todo>()
        // use closes the cursor even if a column lookup throws.
        db.rawQuery(sql, null).use { c ->
            while (c.moveToNext()) {
                list.add(
                    Todo(
                        uuid = c.getString(c.getColumnIndexOrThrow("uuid")),
                        name = c.getString(c.getColumnIndexOrThrow("name")),
                        color = c.getInt(c.getColumnIndexOrThrow("color")),
                        repeat = c.getInt(c.getColumnIndexOrThrow("repeat"))
                    )
                )
            }
        }
        return list
    }

    fun getStartTodoTimes(todoId: String): MutableMap<String, MutableList<Int>> {
        val result = mutableMapOf(
            "start" to mutableListOf<Int>(),
            "end" to mutableListOf()
        )
        val cursor = db.rawQuery(
            """
                        SELECT todoTime.start, todoTime.`end`
                        FROM todoTime
                        WHERE todoTime.todo_id = ?
                    """,
            arrayOf(todoId)
        )
        while (cursor.moveToNext()) {
            val startTimestamp = cursor.getInt(0)
            val endTimestamp   = cursor.getInt(1)
            result["start"]?.add(startTimestamp)
            result["end"]?.add(endTimestamp)
        }
        cursor.close()
        return result
    }

    fun isExist(todoId: String): Boolean {
        val cursor = db.rawQuery("SELECT 1 FROM todo WHERE uuid = ? LIMIT 1", arrayOf(todoId))
        // moveToFirst is true only when the query matched at least one row.
        val exists = cursor.moveToFirst()
        cursor.close()
        Log.d("TodoDB", "isExist($todoId) -> $exists")
        return exists
    }
}
