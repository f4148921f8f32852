/*
 * Builds a themed list-row native ad for the Flutter Google Mobile Ads plugin. It inflates a
 * NativeAdView layout, picks a dark or light palette from the Dart-supplied "isDark" option, fills
 * in the headline, body and icon views, and then binds the ad. Each asset view is registered on
 * the NativeAdView before setNativeAd is called.
 */
package com.valrero.shadowshare

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

class ListNativeAdFactory(private val context: Context) : GoogleMobileAdsPlugin.NativeAdFactory {

    override fun createNativeAd(
        nativeAd: NativeAd,
        customOptions: MutableMap<String, Any>?
    ): NativeAdView {
        // The cast assumes the root of native_ad_list_item is a NativeAdView, and the view is
        // inflated without a parent.
        val adView = LayoutInflater.from(context).inflate(R.layout.native_ad_list_item, null) as NativeAdView

        // Extract theme info from Dart options
        val isDark = (customOptions?.get("isDark") as? Boolean) ?: false
        
        // If isDark is missing, null or not a Boolean, the light palette is used.
        val bgColor = if (isDark) Color.parseColor("#1E293B") else Color.WHITE
        val textColor = if (isDark) Color.parseColor("#F8FAFC") else Color.parseColor("#0F172A")
        val mutedTextColor = if (isDark) Color.parseColor("#94A3B8") else Color.parseColor("#64748B")

        val container = adView.findViewById<FrameLayout>(R.id.ad_container)
        adView.setBackgroundColor(bgColor)
        container.setBackgroundColor(bgColor)

        // Headline
        adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline).apply {
            text = nativeAd.headline
            setTextColor(textColor)
        }

        // Body
        adView.bodyView = adView.findViewById<TextView>(R.id.ad_body).apply {
            // A null body is hidden with GONE so it takes no space, and it keeps whatever text the
            // layout gave it.
            if (nativeAd.body != null) {
                text = nativeAd.body
                setTextColor(mutedTextColor)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // Icon / Attribution
        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        val attrSmall = adView.findViewById<TextView>(R.id.tv_ad_attribution_small)
        val attrLarge = adView.findViewById<TextView>(R.id.tv_ad_attribution_large)
        
        // With an icon, the large attribution is INVISIBLE and still keeps its space. Without an
        // icon, the icon view collapses and the large attribution shows. attrSmall is never
        // changed here.
        if (nativeAd.icon != null) {
            iconView.setImageDrawable(nativeAd.icon!!.drawable)
            iconView.visibility = View.VISIBLE
            attrLarge.visibility = View.INVISIBLE
        } else {
            iconView.visibility = View.GONE
            attrLarge.visibility = View.VISIBLE
        }
        // The icon view is registered even when it is hidden.
        adView.iconView = iconView

        // This comes after all asset views are assigned, so the ad binds to those views.
        adView.setNativeAd(nativeAd)
        return adView
    }
}
