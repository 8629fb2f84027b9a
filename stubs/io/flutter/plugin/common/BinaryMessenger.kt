// Stand-in for Flutter's BinaryMessenger: where a method channel's handler is registered by name.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?)
}
