package com.oblalor.dotetimer

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.flutter.util.PathUtils
import java.io.File
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** MyDatabase.db made from the shipped schema in PathUtils' data folder, as the Flutter side makes it. */
class TestDatabase(context: Context) {
    val db: SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
        File(PathUtils.getDataDirectory(context), Constant.DB_NAME), null
    ).also { execScript(it, File("src/main/sql/schema.sql").readText()) }

    fun insertTodo(
        uuid: String, name: String, color: Int = 0xFF2196F3.toInt(), repeat: Int = 0, ymd: Long? = null,
        created: Long = 0, deleted: Long? = null, vararg times: Pair<Int, Int>
    ) {
        db.insertOrThrow("todo", null, ContentValues().apply {
            put("uuid", uuid); put("name", name); put("color", color); put("repeat", repeat)
            put("ymd", ymd); put("created", created); put("deleted", deleted)
        })
        for ((start, end) in times) {
            db.insertOrThrow("todoTime", null, ContentValues().apply {
                put("todo_id", uuid); put("start", start); put("end", end)
            })
        }
    }

    fun records(): List<List<Any>> = db.rawQuery("select uuid, start, `end`, todo_id from RECORD order by start", null).use {
        generateSequence { if (it.moveToNext()) listOf(it.getString(0), it.getLong(1), it.getLong(2), it.getString(3)) else null }.toList()
    }

    companion object {
        fun execScript(db: SQLiteDatabase, script: String) =
            script.split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { db.execSQL(it) }

        /**
         * Fixes the local time of day: sets the default time zone so that it is now [hour]:30 there, and
         * returns the start of that local day. Callers restore the default zone.
         */
        fun localTimeNow(hour: Int): Calendar {
            val day = 86_400_000L
            var offset = Math.floorMod(hour * 3_600_000L + 1_800_000L - System.currentTimeMillis(), day)
            if (offset > day / 2) offset -= day
            TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "Test"))
            return Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }
        }
    }
}
