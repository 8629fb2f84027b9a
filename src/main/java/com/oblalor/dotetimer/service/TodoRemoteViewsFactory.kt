package com.oblalor.dotetimer.service

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.oblalor.dotetimer.R
import com.oblalor.dotetimer.domain.model.Todo
import com.oblalor.dotetimer.domain.usecase.TodoUseCase
import java.util.ArrayList

class TodoRemoteViewsFactory(
    private val context: Context,
    private val todoUseCase: TodoUseCase
) : RemoteViewsService.RemoteViewsFactory {

    private var todos: ArrayList<Todo> = arrayListOf()

    override fun onCreate() {
    }

    override fun onDataSetChanged() {
        todos = todoUseCase.getTodos()
    }

    override fun onDestroy() {
    }

    override fun getCount(): Int = todos.size

    override fun getViewAt(position: Int): RemoteViews {
        // Indexes the cached list directly, so position must lie in 0 until getCount() from the
        // same load.
        val todo = todos[position]
        val rv = RemoteViews(context.packageName, R.layout.grid_item)
        rv.setTextViewText(R.id.text_view, todo.name)
        rv.setInt(R.id.color_view, "setBackgroundColor", todo.color)

        // An empty fill-in merges with the PendingIntent template set on grid_view, so a tap sends
        // the template's ACTION_WIDGET_CLICKED broadcast unchanged.
        val fillIntent = Intent()
        rv.setOnClickFillInIntent(R.id.grid_item, fillIntent)  // clicking whole item
        return rv
    }

    /**
     * Returning null lets the host use its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are positions, so an item's id changes if the list reorders; hence no stable ids.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = false

}
