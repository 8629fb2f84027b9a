package com.oblalor.dotetimer.domain.usecase

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.oblalor.dotetimer.data.datasource.TodoPrefDataSource
import com.oblalor.dotetimer.domain.model.Todo
import com.oblalor.dotetimer.domain.repository.TodoRepository
import java.util.Calendar

class TodoUseCase(
    private val todoRepository: TodoRepository,
    private val todoPrefDataSource: TodoPrefDataSource
) {
    fun getTodos(): ArrayList<Todo> {
        val timeOffset = todoPrefDataSource.timeOffset

        val todayCal = Calendar.getInstance()
        // Before the offset hour, the previous date still counts as today. For example, with
        // offset 4 at 02:00, yesterday's date is used; at 04:00 it is not, because the comparison
        // is strict.
        if (timeOffset > todayCal.get(Calendar.HOUR_OF_DAY)) {
            todayCal.add(Calendar.DATE, -1)
        }

        val todayStartCalendarMilli =
            todayCal.also {
                it.set(Calendar.HOUR_OF_DAY, 0)
                it.set(Calendar.MINUTE, 0)
                it.set(Calendar.SECOND, 0)
                it.set(Calendar.MILLISECOND, 0)
            }.timeInMillis

        // Gives 0 for Sunday through 6 for Saturday, since DAY_OF_WEEK runs 1..7 starting on
        // Sunday.
        val dayOfWeek = todayCal.get(Calendar.DAY_OF_WEEK) - 1

        // todayCal is mutated in place: the weekday above is read while it holds today, then it
        // moves one day on to today's end and two days back to yesterday's start.
        val todayEndCalendarMilli =
            todayCal.also { it.add(Calendar.DATE, 1) }.timeInMillis
        val yesterdayStartCalendarMilli =
            todayCal.also { it.add(Calendar.DATE, -2) }.timeInMillis

        val result = todoRepository.getTodos(
            todayStartCalendarMilli,
            todayEndCalendarMilli,
            yesterdayStartCalendarMilli,
            timeOffset
        )

        // A failed query returns here, so the getOrThrow below only runs on success.
        result.exceptionOrNull()?.run {
            FirebaseCrashlytics.getInstance().recordException(this)

            return arrayListOf()
        }

        return ArrayList(result.getOrThrow().filter { todo ->
            val timeOffsetMinute = timeOffset * 60
            val startTodoTimes = todoRepository.getStartTodoTimes(todo.uuid)

            val todayStartTimes = startTodoTimes["start"] ?: return@filter false
            val yesterdayEndTimes = startTodoTimes["end"] ?: return@filter false

            // Repeat days as a 7-character bitmask, one character per weekday
            val repeat = Integer.toBinaryString(todo.repeat).padStart(7, '0')

            if (todo.repeat > 0 && !(repeat[dayOfWeek] == '1' && todayStartTimes.any { it < timeOffsetMinute })) {
                repeat[dayOfWeek] == '1' && (todayStartTimes.any { it >= timeOffsetMinute } ||
                        yesterdayEndTimes.any { it >= timeOffsetMinute })
            } else {
                true
            }
        })
    }

    fun isExist(todoId: String): Boolean {
        return todoRepository.isExist(todoId)
    }

}
