/*
 * Shows a help dialog that offers a close button, an interstitial ad on request, and a donation
 * purchase. onCreateView gives the dialog a bare, title-less window with a transparent background.
 * onViewCreated first pauses the host's timer, but only when the host is a GameActivity. It then
 * makes the dialog non-cancelable, logs an analytics event and wires the three buttons. The ad
 * button loads a fresh interstitial and shows it once it has loaded. The donate button starts the
 * billing flow only when the billing repository holds a "donate" entry.
 */
package com.dordevan.aquadisko.ui.help

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dordevan.aquadisko.App
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.ext.clickWithDebounce
import com.dordevan.aquadisko.ui.GameActivity

class HelpDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both window changes happen while the view is being created, before the dialog's window
        // receives its content, which is when requestWindowFeature must be called.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_help, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? GameActivity)?.stopTimer()
        // With cancelling off, the back key and touches outside the dialog no longer close it, so
        // buttonClose is the only way out wired here.
        isCancelable = false
        requireView().findViewById<Button>(R.id.buttonClose).clickWithDebounce {
            dialog?.dismiss()
        }
        App.firebaseAnalytics.logEvent("GAME_HELP", null)

        requireView().findViewById<Button>(R.id.buttonWatchAd).clickWithDebounce {
            // A new ad is requested on every tap. If loading fails, the error is ignored and
            // nothing is shown; nor is it once the dialog has closed.
            InterstitialAd.load(requireContext(), getString(R.string.full_id), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    activity?.let { interstitialAd.show(it) }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                }
            })
        }
        requireView().findViewById<Button>(R.id.buttonDonate).clickWithDebounce {
            // Nothing happens when skuMap has no "donate" key or maps that key to null; the tap is
            // silently ignored in both cases.
            if (App.billingRepository.skuMap.containsKey("donate")) {
                val skuDetails = App.billingRepository.skuMap["donate"]
                skuDetails?.let {
                    App.billingRepository.launchBillingFlow(requireActivity(), it)
                }
            }
        }
    }
}
