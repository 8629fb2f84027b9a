/*
 * Writes Record rows into the RECORD table of the shared SQLite file, opening the connection
 * lazily on the first insert.
 */
package com.oblalor.dotetimer.data.datasource

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.oblalor.dotetimer.Constant.DB_NAME
import com.oblalor.dotetimer.domain.model.Record
import io.flutter.util.PathUtils
import java.io.File

class RecordDatabaseDataSource(context: Context) {

    /**
     * OPEN_READWRITE without a create flag makes openDatabase throw if the file does not exist
     * yet.
     */
    private val db: SQLiteDatabase by lazy {
        val dir = PathUtils.getDataDirectory(context)
        SQLiteDatabase.openDatabase(File(dir, DB_NAME).path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    fun insertRecord(record: Record) {
        val values = ContentValues().apply {
            put("uuid", record.uuid)
            put("start", record.start)
            put("end", record.end)
            put("todo_id", record.todo_id)
        }
        // insert returns -1 on a failed write instead of throwing.
        db.insert("RECORD", null, values)
    }
}
