// Stand-in for the Google Mobile Ads SDK's NativeAd (an ad service, not rebuilt here): the assets
// of one loaded ad.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable

class NativeAd(val headline: String?, val body: String?, val icon: Image?) {
    class Image(val drawable: Drawable?)
}
