/*
 * Runs one scripted pass through the app in six printed steps that share one application, one
 * database and one activity. The database and the timeOffset preference are seeded before anything
 * reads them, and then the widget is placed and the activity launched. The later steps reuse that
 * activity's Flutter engine and the same widget id. Each input comes from a system property when
 * one is set and otherwise from the sample properties file, so a run can be varied from the
 * command line.
 */
package com.oblalor.dotetimer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.oblalor.dotetimer.presentation.TodoAppWidget
import com.oblalor.dotetimer.service.DataLayerListenerService
import com.oblalor.dotetimer.service.TodoRemoteViewsService
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import java.io.File
import java.util.Properties
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The start: launches the app under Robolectric and plays the other hosts' part (launcher, Dart side,
 * watch, ads plugin), printing what comes back. Run by `mvn -B test -Dtest=Start`; see the README.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    /**
     * The path is relative to the working directory, so the run must start in the project root; a
     * missing file fails the test at construction.
     */
    private val sample = Properties().apply { File("src/test/resources/start/sample.properties").reader().use { load(it) } }
    /**
     * A system property wins over the sample file; a name found in neither gives null, so every
     * name used below must be in the sample file or set on the command line.
     */
    private fun input(name: String): String = System.getProperty(name) ?: sample.getProperty(name)
    /**
     * Formats a colour as eight upper-case hex digits, alpha first, using the two's-complement
     * bits: -65536 prints as #FFFF0000.
     */
    private fun hex(color: Int) = String.format("#%08X", color)

    @Test
    fun start() {
        // Sends Robolectric's log output, including the app's Log calls, to standard output so it
        // appears between the printed steps.
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val database = TestDatabase(app)
        // TestDatabase has already run the schema; this script adds the rows. Statements are split
        // on every semicolon, so the script may hold no semicolon inside a string literal.
        TestDatabase.execScript(database.db, File(System.getProperty("start.sql") ?: "src/test/resources/start/sample.sql").readText())
        app.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putLong("flutter.timeOffset", input("start.offset").toLong()).commit()

        println("== 1. widget placed")
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Placing the widget runs the provider's update straight away, so the title and counter
        // are already drawn when printed below.
        val widgetId = widgets.createWidget(TodoAppWidget::class.java, R.layout.todo_app_widget)
        val widgetText = { id: Int -> widgets.getViewFor(widgetId).findViewById<TextView>(id).text }
        println("widget title: ${widgetText(R.id.title_text_view)}, counter: ${widgetText(R.id.counter_text_view)}")

        println("== 2. launch with link ${input("start.link")}")
        val notifications = app.getSystemService(NotificationManager::class.java)
        notifications.createNotificationChannel(NotificationChannel("timer", "Timer", NotificationManager.IMPORTANCE_DEFAULT))
        notifications.notify(1, Notification.Builder(app, "timer").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        println("notifications before launch: ${shadowOf(notifications).allNotifications.size}")
        // setup() runs through resume, so the count printed next already shows the clearing done
        // on resume.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(input("start.link")))).setup().get()
        println("notifications after resume: ${shadowOf(notifications).allNotifications.size}")

        println("== 3. Dart side")
        val dart = activity.flutterEngine!!.dartExecutor
        println("getIntentLink -> ${dart.invokeMethod("com.oblalor.dotetimer/intentLink", "getIntentLink") ?: "(no link)"}")
        println("updateWidget -> ${dart.invokeMethod("com.oblalor.dotetimer/AOSWidget", "updateWidget")}")
        // Runs the work queued on the main looper, so any redraw posted by updateWidget has
        // happened before the counter is read again.
        shadowOf(Looper.getMainLooper()).idle()
        println("widget counter: ${widgetText(R.id.counter_text_view)}")
        // onDataSetChanged is called directly so the rows are loaded before count is read. Each
        // cell's RemoteViews is then inflated into a throwaway FrameLayout so it can be read like
        // ordinary views.
        val grid = Robolectric.buildService(TodoRemoteViewsService::class.java).create().get()
            .onGetViewFactory(Intent(app, TodoRemoteViewsService::class.java)).apply { onDataSetChanged() }
        for (position in 0 until grid.count) {
            val cell = grid.getViewAt(position).apply(app, FrameLayout(app))
            val color = (cell.findViewById<View>(R.id.color_view).background as ColorDrawable).color
            println("grid cell $position: ${cell.findViewById<TextView>(R.id.text_view).text} ${hex(color)}")
        }

        println("== 4. watch")
        val listener = Robolectric.buildService(DataLayerListenerService::class.java).create().get()
        listener.onMessageReceived(MessageEvent("/request_todo", "Request todolist".toByteArray(), "watch-node"))
        Wearable.getDataClient(app).dataItems["/todolist"]?.let { item ->
            DataMapItem.fromDataItem(item).dataMap.getDataMapArrayList("todolist")!!.forEach { println("/todolist: $it") }
        }
        Wearable.getMessageClient(app).sentMessages.forEach { println("sent to ${it.nodeId} on ${it.path}: ${String(it.data)}") }
        val (todoId, recordStart, recordEnd) = input("start.record").split(",")
        val request = PutDataMapRequest.create("/record").apply {
            dataMap.putString("record_todoId", todoId)
            dataMap.putLong("record_start", recordStart.toLong())
            dataMap.putLong("record_end", recordEnd.toLong())
        }.asPutDataRequest()
        listener.onDataChanged(DataEventBuffer(listOf(DataEvent(DataEvent.TYPE_CHANGED, request))))
        database.records().forEach { println("RECORD: $it") }

        println("== 5. ads plugin")
        // start.ad holds headline|body|darkMode|icon; the last two go through toBoolean, so any
        // text other than true, in any letter case, means false.
        val (headline, body, darkMode, icon) = input("start.ad").split("|")
        val ad = NativeAd(headline, body, if (icon.toBoolean()) NativeAd.Image(ColorDrawable(Color.BLUE)) else null)
        val adView = GoogleMobileAdsPlugin.nativeAdFactory(activity.flutterEngine!!, "listTile")!!
            .createNativeAd(ad, mutableMapOf("darkMode" to darkMode.toBoolean()))
        val headlineView = adView.findViewById<TextView>(R.id.tv_list_tile_native_ad_headline)
        val bodyView = adView.findViewById<TextView>(R.id.tv_list_tile_native_ad_body)
        println("headline: ${headlineView.text} ${hex(headlineView.currentTextColor)}")
        println("body: '${bodyView.text}' ${if (bodyView.visibility == View.VISIBLE) "visible" else "invisible"}")
        val small = adView.findViewById<View>(R.id.tv_list_tile_native_ad_attribution_small).visibility == View.VISIBLE
        println("attribution shown: ${if (small) "small" else "large"}")

        println("== 6. widget click")
        // The click intent is addressed to the provider by class; idling the looper delivers it
        // before the next started activity is read.
        app.sendBroadcast(Intent(app, TodoAppWidget::class.java).setAction(TodoAppWidget.ACTION_WIDGET_CLICKED))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        println("started: ${started?.component?.className} new task: ${started != null && started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0}")
    }
}
