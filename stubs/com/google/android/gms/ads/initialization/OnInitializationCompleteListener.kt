// Stand-in for the Google Mobile Ads SDK (not served here): told when MobileAds is initialised.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}
