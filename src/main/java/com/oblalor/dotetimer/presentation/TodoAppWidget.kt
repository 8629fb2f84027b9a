package com.oblalor.dotetimer.presentation

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import com.oblalor.dotetimer.Constant.SHARED_PREFERENCES_NAME
import com.oblalor.dotetimer.MainActivity
import com.oblalor.dotetimer.R
import com.oblalor.dotetimer.data.datasource.TodoDatabaseDataSource
import com.oblalor.dotetimer.data.datasource.TodoPrefDataSource
import com.oblalor.dotetimer.data.repository.TodoRepositoryImpl
import com.oblalor.dotetimer.domain.usecase.TodoUseCase
import com.oblalor.dotetimer.service.TodoRemoteViewsService

class TodoAppWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            Log.d("TODO", "TodoAppWidget: updateAppWidget")
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }

    /**
     * super.onReceive must run first so that update broadcasts still reach onUpdate; only the
     * custom click action is handled here. FLAG_ACTIVITY_NEW_TASK is needed because a receiver
     * context is not an activity.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent?.action == ACTION_WIDGET_CLICKED) {
            val appIntent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(appIntent)

            Log.d("TodoAppWidget", "Widget background clicked")
        }
    }
    
    companion object {
        const val ACTION_WIDGET_CLICKED = "ACTION_WIDGET_CLICKED"
    }

    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Targets this provider explicitly, so the click broadcast comes back to onReceive above.
        val clickIntent = Intent(context, TodoAppWidget::class.java).apply {
            action = ACTION_WIDGET_CLICKED
        }

        val dataSource = TodoDatabaseDataSource(context)
        val todoRepository = TodoRepositoryImpl(dataSource)

        val pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE)
        val prefDataSource = TodoPrefDataSource(pref)
        val todoUseCase = TodoUseCase(todoRepository, prefDataSource)

        val packageName = context.packageName
        val views: RemoteViews = RemoteViews(packageName, R.layout.todo_app_widget)

        val remoteViewIntent = Intent(context, TodoRemoteViewsService::class.java)
        // Gives the service intent a data URI built from its own contents, so it carries data that
        // takes part in intent comparison.
        remoteViewIntent.data = Uri.parse(remoteViewIntent.toUri(Intent.URI_INTENT_SCHEME))

        // Using appWidgetId as the request code gives each widget its own PendingIntent instead of
        // every widget sharing one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            appWidgetId,
            clickIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val todoCount: String = todoUseCase.getTodos().size.toString()
        views.setTextViewText(R.id.title_text_view, "To Do")
        views.setTextViewText(R.id.counter_text_view, todoCount)
        views.setRemoteAdapter(R.id.grid_view, remoteViewIntent)
        views.setPendingIntentTemplate(R.id.grid_view, pendingIntent)

        appWidgetManager.updateAppWidget(appWidgetId, views)

        // Runs after the adapter is attached and makes the factory's onDataSetChanged reload the
        // list, so the grid matches the new count.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.grid_view)
    }
}
