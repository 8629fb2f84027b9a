// Stand-in for the Flutter engine's DartExecutor: the messenger between method channels and the
// Dart side. The Dart side's part is played by invokeMethod.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    val binaryMessenger: BinaryMessenger get() = this

    override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * Calls [method] on [channel] as the Dart side does, and returns the handler's answer, or null
     * when no handler answered.
     */
    fun invokeMethod(channel: String, method: String): Any? {
        var answer: Any? = null
        handlers[channel]?.onMethodCall(MethodCall(method)) { answer = it }
        return answer
    }
}
