/*
 * Builds the Android view for a native ad requested through the Flutter ads plugin by inflating a
 * list-tile layout and filling it from the ad. The icon, headline and body views are filled and
 * registered on the NativeAdView, and only then is the ad attached. Custom options can set the
 * headline color.
 */
package com.oblalor.dotetimer

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

class NativeAdFactory(val context: Context) : GoogleMobileAdsPlugin.NativeAdFactory {
    override fun createNativeAd(
        nativeAd: NativeAd, customOptions: MutableMap<String, Any>?): NativeAdView {
        // The layout is inflated with a null parent, so its root must itself be a NativeAdView or
        // the cast fails.
        val nativeAdView = LayoutInflater.from(context)
            .inflate(R.layout.list_tile_native_ad, null) as NativeAdView
        val attributionViewSmall =
            nativeAdView.findViewById<TextView>(R.id.tv_list_tile_native_ad_attribution_small)
        val attributionViewLarge =
            nativeAdView.findViewById<TextView>(R.id.tv_list_tile_native_ad_attribution_large)
        val iconView = nativeAdView.findViewById<ImageView>(R.id.iv_list_tile_native_ad_icon)
        val icon = nativeAd.icon

        // With an icon, the small attribution label shows. Without one, the large label shows
        // instead, and INVISIBLE keeps the hidden label's space.
        if (icon != null) {
            attributionViewSmall.visibility = View.VISIBLE
            attributionViewLarge.visibility = View.INVISIBLE
            iconView.setImageDrawable(icon.drawable)
        } else {
            attributionViewSmall.visibility = View.INVISIBLE
            attributionViewLarge.visibility = View.VISIBLE
        }

        nativeAdView.iconView = iconView

        val headlineView = nativeAdView.findViewById<TextView>(R.id.tv_list_tile_native_ad_headline)
        headlineView.text = nativeAd.headline
        nativeAdView.headlineView = headlineView
        // With no options, the headline keeps the layout's own text color.
        if (customOptions == null){

        }else{
            // Non-null options must hold a Boolean under darkMode, as the cast requires. True
            // gives white text and false gives black.
            val isDarkMode = customOptions["darkMode"] as Boolean
            if(isDarkMode){
                headlineView.setTextColor(Color.parseColor("#FFFFFF"))
            }else{
                headlineView.setTextColor(Color.parseColor("#000000"))
            }
        }

        val bodyView = nativeAdView.findViewById<TextView>(R.id.tv_list_tile_native_ad_body)
        bodyView.text = nativeAd.body
        // The body is hidden when it is null or empty. INVISIBLE, unlike GONE, keeps its space in
        // the tile.
        bodyView.visibility =
            if (nativeAd.body?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
        nativeAdView.bodyView = bodyView

        // This is called after the asset views are assigned, so the ad binds to the views
        // registered above.
        nativeAdView.setNativeAd(nativeAd)
        return nativeAdView
    }
}
