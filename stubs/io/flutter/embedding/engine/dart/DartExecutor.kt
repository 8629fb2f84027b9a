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
     * Calls [method] on [channel] as the Dart side does, and returns the handler's answer. A call
     * that nothing answers would leave the Dart side waiting for ever: it throws here.
     */
    fun invokeMethod(channel: String, method: String): Any? {
        var answer: Any? = null
        var answered = false
        handlers[channel]?.onMethodCall(MethodCall(method)) { answer = it; answered = true }
        check(answered) { "$method on $channel was not answered" }
        return answer
    }
}
