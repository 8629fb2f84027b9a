package com.oblalor.dotetimer.data.repository

import android.database.sqlite.SQLiteException
import com.oblalor.dotetimer.data.datasource.TodoDatabaseDataSource
import com.oblalor.dotetimer.domain.model.Todo
import com.oblalor.dotetimer.domain.repository.TodoRepository

class TodoRepositoryImpl(
    private val todoDatabaseDataSource: TodoDatabaseDataSource
) : TodoRepository {
    override fun getTodos(
        todayStartCalendarMilli: Long,
        todayEndCalendarMilli: Long,
        yesterdayStartCalendarMilli: Long,
        timeOffset: Long
    ): Result<List<Todo>> {
        // Exceptions other than SQLiteException, such as a missing column reported by
        // getColumnIndexOrThrow, are not caught here.
        return try {
            Result.success(
                todoDatabaseDataSource.getTodos(
                    todayStartCalendarMilli,
                    todayEndCalendarMilli,
                    yesterdayStartCalendarMilli,
                    timeOffset
                )
            )
        } catch (e: SQLiteException) {
            Result.failure(e)
        }
    }

    override fun getStartTodoTimes(todoId: String): MutableMap<String, MutableList<Int>> {
        return todoDatabaseDataSource.getStartTodoTimes(todoId)
    }

    override fun isExist(todoId: String): Boolean {
        return todoDatabaseDataSource.isExist(todoId)
    }
}
