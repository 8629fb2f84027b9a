package com.oblalor.dotetimer

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import com.oblalor.dotetimer.service.TodoRemoteViewsService

class TodoAppWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            Log.d("TODO","TodoAppWidget: updateAppWidget")
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }

    companion object {
        const val ACTION_WIDGET_CLICKED = "ACTION_WIDGET_CLICKED"
    }

    private fun updateAppWidget(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        val intent = Intent(context, TodoAppWidget::class.java)
        val todoRepository = TodoRepository(context)

        // Construct the RemoteViews object
        val views = RemoteViews(context.packageName, R.layout.todo_app_widget)
        val adapterIntent = Intent(context, TodoRemoteViewsService::class.java)
        // The intent's own URI becomes its data, which takes part in Intent.filterEquals, unlike
        // extras.
        adapterIntent.data = Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME))
        intent.action = ACTION_WIDGET_CLICKED

        // Grid cells add only empty fill-in intents, so every cell click delivers this same
        // ACTION_WIDGET_CLICKED broadcast to the provider.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        views.setTextViewText(R.id.title_text_view, "To Do")
        val widgetText = todoRepository.getTodos().size.toString()
        views.setTextViewText(R.id.counter_text_view, widgetText)
        views.setRemoteAdapter(R.id.grid_view, adapterIntent)
        views.setPendingIntentTemplate(R.id.grid_view, pendingIntent)

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, null)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super runs first, so the standard widget broadcasts still reach onUpdate.
        super.onReceive(context, intent)

        if (intent?.action == ACTION_WIDGET_CLICKED) {
            // Widget background clicked: open the app
            val appIntent = Intent(context, MainActivity::class.java)
            // NEW_TASK is required because the activity is started from a receiver's context
            // rather than from an activity.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(appIntent)
            Log.d("TodoAppWidget", "Widget background clicked")
        }
    }
}
