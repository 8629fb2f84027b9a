/*
 * Launches MainActivity under Robolectric with a VIEW intent and checks what it does on resume and
 * on the Dart side. Notifications are expected to be cleared at every resume, and launch is
 * expected to log one SIGN_CHECK line with the package name and version code. The intentLink
 * channel is expected to hand back the launch link, or null when the intent has no data.
 */
package com.oblalor.dotetimer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val link = "https://dotetimer.example/todo?id=7"

    /**
     * setup() runs create, start and resume, so the checks made right after launch already see the
     * first resume's effects; a null uri gives an intent with no data.
     */
    private fun launch(data: Uri?) =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, data)).setup()

    @Test
    fun launchLogsVersionAndEveryResumeClearsNotifications() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel("timer", "Timer", NotificationManager.IMPORTANCE_DEFAULT))
        val notification = Notification.Builder(app, "timer").setSmallIcon(android.R.drawable.ic_dialog_info).build()
        manager.notify(1, notification)

        val controller = launch(Uri.parse(link))

        assertEquals(0, shadowOf(manager).allNotifications.size)
        assertEquals(
            listOf("packageName=com.oblalor.dotetimer, versionCode=1"),
            ShadowLog.getLogsForTag("SIGN_CHECK").map { it.msg })

        manager.notify(2, notification)
        // A second notification posted after launch proves the clearing happens again on a later
        // resume, not only on the first one.
        controller.pause().resume()
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun getIntentLinkAnswersTheLaunchLinkOrNull() {
        val withLink = launch(Uri.parse(link)).get().flutterEngine!!.dartExecutor
        assertEquals(link, withLink.invokeMethod("com.oblalor.dotetimer/intentLink", "getIntentLink"))

        val withoutLink = launch(null).get().flutterEngine!!.dartExecutor
        assertNull(withoutLink.invokeMethod("com.oblalor.dotetimer/intentLink", "getIntentLink"))
    }
}
