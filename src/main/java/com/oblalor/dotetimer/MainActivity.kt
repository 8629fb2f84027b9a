package com.oblalor.dotetimer

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.oblalor.dotetimer.presentation.TodoAppWidget

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

class MainActivity: FlutterActivity() {
    private var intentLink: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Intent from external app
        intentLink = intent.data?.toString()

        // Log the package name and version code
        val pkgName = this.packageName
        val info = packageManager.getPackageInfo(pkgName, 0)
        // longVersionCode joins versionCodeMajor and versionCode, so toInt() keeps only the lower
        // 32 bits, which hold versionCode.
        val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
        Log.d("SIGN_CHECK", "packageName=$pkgName, versionCode=$code")
    }

    // 앱 시작 시 알림 제거
    override fun onResume() { // 앱 전환시 열린 노티피케이션을 닫음.
        super.onResume()
        closeAllNotifications()
    }

    private fun closeAllNotifications() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }



    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "listTile", NativeAdFactory(this))

        // The channel name and method name must match the Dart side exactly.
        MethodChannel(flutterEngine.dartExecutor, "com.oblalor.dotetimer/intentLink")
            .setMethodCallHandler { call, result ->
                if (call.method == "getIntentLink") {
                    result.success(intentLink)
                }
            }

        // Passing binaryMessenger here and dartExecutor above reach the same engine messenger.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.oblalor.dotetimer/AOSWidget")
            .setMethodCallHandler { call, result ->
                if (call.method == "updateWidget") {
                    updateAppWidget()
                    result.success("SUCCESS")
                    Log.d("TODO", "MainActivity: Invoke Result Success")
                }
            }
    }

    private fun updateAppWidget() {
        Log.d("TODO", "MainActivity: updateAppWidget")
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        // Gets the IDs of all placed instances of this widget; with none placed, the array is
        // empty and both steps below do nothing useful.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(this, TodoAppWidget::class.java)
        )

        // Notify the app widget data has changed for the grid view.
        for (appWidgetId in appWidgetIds) {
            // Makes the widget's RemoteViews factory reload the collection shown in grid_view.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.grid_view)
        }

        // Update the widget itself (without a loop).
        val intent = Intent(this, TodoAppWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        // The widget's onUpdate receives these IDs and redraws each instance.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
        sendBroadcast(intent) // Manually trigger the update broadcast
    }
}
