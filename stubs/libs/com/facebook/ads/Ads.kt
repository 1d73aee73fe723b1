// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): the app's
// calls compile and run, and no ad ever loads, so nothing is ever shown.
package com.facebook.ads

import android.content.Context
import android.view.View

enum class AdSize { BANNER_HEIGHT_50 }

/** A banner that stays empty. */
class AdView(context: Context, placementId: String, adSize: AdSize) : View(context) {
    fun loadAd() {}
}

class InterstitialAd(context: Context?, placementId: String) {
    val isAdLoaded = false

    fun buildLoadAdConfig() = LoadAdConfigBuilder()

    fun loadAd(config: LoadAdConfig) {}

    fun show() = false

    class LoadAdConfigBuilder {
        fun build() = LoadAdConfig()
    }

    class LoadAdConfig
}
