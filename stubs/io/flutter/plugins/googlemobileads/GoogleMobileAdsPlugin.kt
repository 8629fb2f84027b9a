// Stand-in for the google_mobile_ads Flutter plugin (an ad service, not rebuilt here): keeps each
// engine's native ad factories by id, where the plugin's part takes them to build an ad view.
package io.flutter.plugins.googlemobileads

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.flutter.embedding.engine.FlutterEngine
import java.util.WeakHashMap

class GoogleMobileAdsPlugin {
    interface NativeAdFactory {
        fun createNativeAd(nativeAd: NativeAd, customOptions: MutableMap<String, Any>?): NativeAdView
    }

    companion object {
        private val factories = WeakHashMap<FlutterEngine, MutableMap<String, NativeAdFactory>>()

        @JvmStatic
        fun registerNativeAdFactory(engine: FlutterEngine, factoryId: String, factory: NativeAdFactory): Boolean {
            factories.getOrPut(engine) { HashMap() }[factoryId] = factory
            return true
        }

        @JvmStatic
        fun nativeAdFactory(engine: FlutterEngine, factoryId: String): NativeAdFactory? =
            factories[engine]?.get(factoryId)
    }
}
