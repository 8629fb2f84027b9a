/*
 * Reads the stored hour offset from preferences, defaulting to 5.
 */
package com.oblalor.dotetimer.data.datasource

import android.content.SharedPreferences

class TodoPrefDataSource(private val prefs: SharedPreferences) {
    val timeOffset: Long get() = prefs.getLong("flutter.timeOffset", 5L)
}
