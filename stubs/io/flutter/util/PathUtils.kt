// Stand-in for Flutter's PathUtils: the app's Flutter data folder (app_flutter), where the Dart
// side keeps MyDatabase.db.
package io.flutter.util

import android.content.Context

object PathUtils {
    @JvmStatic
    fun getDataDirectory(context: Context): String =
        context.getDir("flutter", Context.MODE_PRIVATE).path
}
