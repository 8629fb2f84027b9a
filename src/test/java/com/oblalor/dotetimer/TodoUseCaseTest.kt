package com.oblalor.dotetimer

import android.content.Context
import com.oblalor.dotetimer.data.datasource.TodoDatabaseDataSource
import com.oblalor.dotetimer.data.datasource.TodoPrefDataSource
import com.oblalor.dotetimer.data.repository.TodoRepositoryImpl
import com.oblalor.dotetimer.domain.usecase.TodoUseCase
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TodoUseCaseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()
    private val day = 86_400_000L

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Builds a fresh use case on each call, so a preference changed between two calls is picked up
     * by the second one.
     */
    private fun todaysNames(): List<String> {
        val prefs = app.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        val useCase = TodoUseCase(TodoRepositoryImpl(TodoDatabaseDataSource(app)), TodoPrefDataSource(prefs))
        return useCase.getTodos().map { it.name }
    }

    @Test
    fun todaysListFollowsWeekdayDayStartAndLifetime() {
        // 10:30 local time; with no offset stored this already counts as the calendar day that
        // starts at start, unlike 3:30 in the next test.
        val today = TestDatabase.localTimeNow(10)
        val start = today.timeInMillis
        // Bit of a weekday in the mask read from Sunday (64) to Saturday (1).
        val bit = { offset: Int -> 1 shl (6 - Math.floorMod(today.get(Calendar.DAY_OF_WEEK) - 1 + offset, 7)) }
        TestDatabase(app).apply {
            insertTodo("1", "today's weekday", repeat = bit(0), times = arrayOf(600 to 660))
            insertTodo("2", "tomorrow's weekday", repeat = bit(1), times = arrayOf(600 to 660))
            insertTodo("3", "undated")
            insertTodo("4", "deleted", deleted = start + 1000)
            insertTodo("5", "created tomorrow", created = start + day)
            insertTodo("6", "overnight from yesterday", ymd = start - day, times = arrayOf(1380 to 420))
            insertTodo("7", "dated today", ymd = start, times = arrayOf(600 to 660))
            insertTodo("8", "yesterday's, ended", ymd = start - day, times = arrayOf(600 to 660))
        }

        assertEquals(listOf("undated", "overnight from yesterday", "dated today", "today's weekday"), todaysNames())
    }

    @Test
    fun beforeTheDayStartHourTheDayIsStillYesterday() {
        val start = TestDatabase.localTimeNow(3).timeInMillis
        TestDatabase(app).apply {
            insertTodo("1", "dated yesterday", ymd = start - day, times = arrayOf(600 to 660))
            insertTodo("2", "dated today", ymd = start, times = arrayOf(600 to 660))
        }

        assertEquals(listOf("dated yesterday"), todaysNames())
        app.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putLong("flutter.timeOffset", 2).commit()
        assertEquals(listOf("dated today"), todaysNames())
    }

    @Test
    fun unreadableDatabaseGivesAnEmptyList() {
        assertEquals(emptyList<String>(), todaysNames())

        TestDatabase(app).db.execSQL("drop table todo")
        assertEquals(emptyList<String>(), todaysNames())
    }
}
