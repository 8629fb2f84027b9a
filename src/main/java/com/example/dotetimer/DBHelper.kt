/*
 * Gives SQLiteOpenHelper empty create and upgrade hooks, so it never builds or migrates tables
 * itself. The companion's getDatabase opens an existing database file read-write, bypassing the
 * helper entirely.
 */
package com.example.dotetimer

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import io.flutter.util.PathUtils
import java.io.File

class DBHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(context, name, factory, version) {

    override fun onCreate(db: SQLiteDatabase) {

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        /**
         * Resolves dbName inside the directory from PathUtils.getDataDirectory. It returns null
         * without creating anything when the file is absent.
         */
        fun getDatabase(context: Context, dbName: String): SQLiteDatabase? {
            //Get the application directory
            val appPath = File(PathUtils.getDataDirectory(context), dbName)
            Log.d("TODO", appPath.toString())
            if (appPath.exists()){
                Log.d("TODO", "존재")
                return SQLiteDatabase.openDatabase(appPath.path, null, SQLiteDatabase.OPEN_READWRITE)
            }
            else {
                Log.d("TODO", "안존재")
                return null
            }
        }
    }

}
