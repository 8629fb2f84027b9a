package com.oblalor.dotetimer

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService

class TodoRemoteViewsFactory(
    private val context: Context,
    private val repository: TodoRepository
) : RemoteViewsService.RemoteViewsFactory {

    private var todos = arrayListOf<Todo>()

    override fun onCreate() {
    }

    override fun onDataSetChanged() {
        // Refresh the data when it changes
        todos = repository.getTodos()
    }

    override fun getViewAt(position: Int): RemoteViews? {
        // The position must be below getCount. Each cell shows the to-do's name and paints the
        // color view with its color.
        val todo = todos[position]

        return RemoteViews(context.packageName, R.layout.grid_item).apply {
            setTextViewText(R.id.text_view, todo.name)
            setInt(R.id.color_view, "setBackgroundColor", todo.color)
            // Empty fill-in intent for the grid's click template
            val fillInIntent = Intent()
            // The empty intent merges with the grid's template, so a click sends the widget's
            // broadcast unchanged.
            setOnClickFillInIntent(R.id.grid_item, fillInIntent)
        }
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are positions and are not stable, so they follow the list order after each reload.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = false

    override fun onDestroy() {
    }

    override fun getCount(): Int = todos.size
}
