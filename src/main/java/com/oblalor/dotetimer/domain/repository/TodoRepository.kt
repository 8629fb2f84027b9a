package com.oblalor.dotetimer.domain.repository

import com.oblalor.dotetimer.domain.model.Todo

interface TodoRepository {
    fun getTodos(
        todayStartCalendarMilli: Long,
        todayEndCalendarMilli: Long,
        yesterdayStartCalendarMilli: Long,
        timeOffset: Long
    ): Result<List<Todo>>

    fun isExist(todoId: String): Boolean
    fun getStartTodoTimes(todoId: String): MutableMap<String, MutableList<Int>>
}
