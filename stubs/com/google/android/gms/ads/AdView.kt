// Stand-in for the Google Mobile Ads SDK (not served here): the banner is a plain view that
// shows no ad content.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {
        Log.i("AdView", "stand-in banner: no ad to load")
    }
}
