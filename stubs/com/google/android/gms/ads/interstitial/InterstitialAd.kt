// Stand-in for the Google Mobile Ads SDK (not served here): loading answers on the main thread,
// half a second later as a network load would, with a stand-in ad for the unit id, and showing it
// only logs; there is no ad content.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.AdRequest

class InterstitialAd private constructor(val adUnitId: String) {

    fun show(activity: Activity) {
        Log.i("InterstitialAd", "stand-in interstitial $adUnitId shown over ${activity.localClassName}")
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).postDelayed({ callback.onAdLoaded(InterstitialAd(adUnitId)) }, 500)
        }
    }
}
