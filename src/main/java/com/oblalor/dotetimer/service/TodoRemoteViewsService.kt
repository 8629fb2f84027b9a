package com.oblalor.dotetimer.service

import android.content.Intent
import android.widget.RemoteViewsService
import com.oblalor.dotetimer.Constant.SHARED_PREFERENCES_NAME
import com.oblalor.dotetimer.data.datasource.TodoDatabaseDataSource
import com.oblalor.dotetimer.data.datasource.TodoPrefDataSource
import com.oblalor.dotetimer.data.repository.TodoRepositoryImpl
import com.oblalor.dotetimer.domain.usecase.TodoUseCase

class TodoRemoteViewsService: RemoteViewsService() {
    /**
     * Builds a fresh use case and factory on each call and ignores the contents of the incoming
     * intent.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        val dataSource = TodoDatabaseDataSource(applicationContext)
        val todoRepository = TodoRepositoryImpl(dataSource)
        val pref = applicationContext.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE)
        val prefDataSource = TodoPrefDataSource(pref)
        val todoUseCase = TodoUseCase(todoRepository, prefDataSource)
        return TodoRemoteViewsFactory(applicationContext, todoUseCase)
    }
}
