/*
 * Checks the list-tile native ad factory that is registered on the engine while MainActivity is
 * set up. The factory is looked up by the name listTile, given an ad and a darkMode option, and
 * the child views of the returned view are inspected. Which attribution label shows depends on
 * whether the ad has an icon. Whether the body shows depends on whether it is non-empty, and the
 * headline colour depends on darkMode.
 */
package com.oblalor.dotetimer

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAdFactoryTest {
    /**
     * Looked up on the engine of a fully set-up activity; the !! fails every test in the class if
     * no factory named listTile is registered there.
     */
    private val factory = Robolectric.buildActivity(MainActivity::class.java).setup().get().let {
        GoogleMobileAdsPlugin.nativeAdFactory(it.flutterEngine!!, "listTile")!!
    }

    private fun NativeAdView.textView(id: Int) = findViewById<TextView>(id)

    @Test
    fun iconAdShowsSmallAttributionAndRegistersItsViews() {
        val drawable = ColorDrawable(Color.RED)
        val ad = NativeAd("Headline", "Body", NativeAd.Image(drawable))
        val view = factory.createNativeAd(ad, mutableMapOf("darkMode" to true))

        assertEquals(View.VISIBLE, view.textView(R.id.tv_list_tile_native_ad_attribution_small).visibility)
        assertEquals(View.INVISIBLE, view.textView(R.id.tv_list_tile_native_ad_attribution_large).visibility)
        assertSame(drawable, view.findViewById<ImageView>(R.id.iv_list_tile_native_ad_icon).drawable)
        assertEquals("Headline", view.textView(R.id.tv_list_tile_native_ad_headline).text.toString())
        // With darkMode true the headline must be white; the second test expects black when
        // darkMode is false.
        assertEquals(Color.WHITE, view.textView(R.id.tv_list_tile_native_ad_headline).currentTextColor)
        assertEquals("Body", view.textView(R.id.tv_list_tile_native_ad_body).text.toString())
        assertEquals(View.VISIBLE, view.textView(R.id.tv_list_tile_native_ad_body).visibility)
        // assertSame requires the registered asset views to be the exact child views that were
        // filled, not copies or other instances.
        assertSame(view.findViewById(R.id.iv_list_tile_native_ad_icon), view.iconView)
        assertSame(view.findViewById(R.id.tv_list_tile_native_ad_headline), view.headlineView)
        assertSame(view.findViewById(R.id.tv_list_tile_native_ad_body), view.bodyView)
        assertSame(ad, view.nativeAd)
    }

    @Test
    fun adWithoutIconOrBodyShowsLargeAttributionAndHidesBody() {
        // A null body and an empty body must be handled alike: both leave the body INVISIBLE,
        // which keeps its space in the layout, not GONE.
        for (body in listOf(null, "")) {
            val view = factory.createNativeAd(NativeAd("Headline", body, null), mutableMapOf("darkMode" to false))

            assertEquals(View.INVISIBLE, view.textView(R.id.tv_list_tile_native_ad_attribution_small).visibility)
            assertEquals(View.VISIBLE, view.textView(R.id.tv_list_tile_native_ad_attribution_large).visibility)
            assertNull(view.findViewById<ImageView>(R.id.iv_list_tile_native_ad_icon).drawable)
            assertEquals(Color.BLACK, view.textView(R.id.tv_list_tile_native_ad_headline).currentTextColor)
            assertEquals(View.INVISIBLE, view.textView(R.id.tv_list_tile_native_ad_body).visibility)
        }
    }
}
