package com.oblalor.dotetimer

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.oblalor.dotetimer.presentation.TodoAppWidget
import com.oblalor.dotetimer.service.TodoRemoteViewsService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TodoAppWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val database = TestDatabase(app).apply {
        insertTodo("a", "Read", color = 0xFFFF0000.toInt())
        insertTodo("b", "Run", color = 0xFF00FF00.toInt())
    }
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * Reads the widget's current view on every call, so a read after a redraw sees the new text.
     */
    private fun text(widgetId: Int, id: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(id).text.toString()

    @Test
    fun placedWidgetShowsTitleAndTodaysCount() {
        val widgetId = widgets.createWidget(TodoAppWidget::class.java, R.layout.todo_app_widget)

        assertEquals("To Do", text(widgetId, R.id.title_text_view))
        assertEquals("2", text(widgetId, R.id.counter_text_view))
    }

    @Test
    fun gridHasOneCellPerTodoWithItsNameAndColour() {
        val service = Robolectric.buildService(TodoRemoteViewsService::class.java).create().get()
        val factory = service.onGetViewFactory(Intent(app, TodoRemoteViewsService::class.java))
        // Called first, as the launcher does, so the rows are loaded before count and getViewAt
        // are used.
        factory.onDataSetChanged()

        assertEquals(2, factory.count)
        // Each RemoteViews is inflated into a throwaway FrameLayout so its text and background
        // colour can be read like ordinary views.
        val cells = (0 until factory.count).map { factory.getViewAt(it).apply(app, FrameLayout(app)) }
        assertEquals(listOf("Read", "Run"), cells.map { it.findViewById<TextView>(R.id.text_view).text.toString() })
        assertEquals(
            listOf(0xFFFF0000.toInt(), 0xFF00FF00.toInt()),
            cells.map { (it.findViewById<android.view.View>(R.id.color_view).background as ColorDrawable).color })
    }

    @Test
    fun updateWidgetChannelRedrawsPlacedWidgets() {
        val widgetId = widgets.createWidget(TodoAppWidget::class.java, R.layout.todo_app_widget)
        // Added after the widget was drawn with a count of 2, so only a redraw through the channel
        // can make it show 3.
        database.insertTodo("c", "Write")
        val dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor

        assertEquals("SUCCESS", dart.invokeMethod("com.oblalor.dotetimer/AOSWidget", "updateWidget"))
        // Idled so that any redraw posted to the main looper has run before the counter is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("3", text(widgetId, R.id.counter_text_view))
    }

    @Test
    fun widgetClickStartsMainActivityInNewTask() {
        // The broadcast is only delivered once the main looper is idled.
        app.sendBroadcast(Intent(app, TodoAppWidget::class.java).setAction(TodoAppWidget.ACTION_WIDGET_CLICKED))
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
