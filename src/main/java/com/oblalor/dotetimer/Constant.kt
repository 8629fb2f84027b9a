package com.oblalor.dotetimer

object Constant {
    const val REQUEST_TODO_LIST_TO_PHONE = "/request_todo"
    const val REQUEST_SAVE_RECORD_TO_PHONE = "Request to save record"
    const val TODO_ID = "todo_id"
    const val TODO_NAME = "todo_name"
    const val TODO_COLOR = "todo_color"
    const val TODO_REPEAT = "todo_repeat"
    const val TODO_START = "todo_start"
    const val TODO_END = "todo_end"
    const val TODOLIST = "todolist"
    const val RECORD_PATH = "/record"
    const val TODOLIST_PATH = "/todolist"
    /**
     * Both database data sources open this file inside the Flutter data directory.
     */
    const val DB_NAME = "MyDatabase.db"
    const val TAG = "DataLayerListener"
    const val RECORD_START = "record_start"
    const val RECORD_END = "record_end"
    const val RECORD_TODO_ID = "record_todoId"
    const val RECORD_COLOR = "record_color"
    const val CAPABILITY_PHONE_APP = "dotetimer_phone_app"
    const val SHARED_PREFERENCES_NAME = "FlutterSharedPreferences"
}
