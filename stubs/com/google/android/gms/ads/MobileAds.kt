// Stand-in for the Google Mobile Ads SDK (not served here): an ad service is not rebuilt.
// Initialising only reports back to the listener.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Log.i("MobileAds", "stand-in initialised")
        listener.onInitializationComplete()
    }
}
