/*
 * Connects to the Play Billing client during construction and, once setup reports OK, fills skuMap
 * in the background with the details of three in-app products. Callers pick a SkuDetails from
 * skuMap for launchBillingFlow. The client later answers through onPurchasesUpdated, which posts
 * one EventBus event per granted product and then consumes the purchase. The object is both the
 * client's purchase listener and its connection listener.
 */
package com.dordevan.aquadisko.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dordevan.aquadisko.eventbus.DonateCoins
import com.dordevan.aquadisko.eventbus.SuppressAngry
import org.greenrobot.eventbus.EventBus

/**
 * In-app donations on Play Billing. Only a purchase that the billing client reports as PURCHASED
 * grants coins or calm; each one is consumed so it can be bought again.
 */
class BillingRepository(context: Context) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * The products the store offers, by product id. Stays empty while billing is unavailable.
     */
    val skuMap = HashMap<String, SkuDetails>()

    /**
     * Built before the init block that connects it, because property initialisers and init blocks
     * run in declaration order.
     */
    private val billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

    init {
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.e("BillingRepository", "[Billing] ========> setup finished, code=${billingResult.responseCode}")
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf("donate", "buy_coins", "suppress_aggression"))
                .setType(BillingClient.SkuType.INAPP)
                .build()
        // The callback comes later. Entries are keyed by sku, so a repeated product overwrites its
        // entry, and a failed query leaves the map as it was.
        billingClient.querySkuDetailsAsync(params) { result, skuDetailsList ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                skuDetailsList?.forEach { skuMap[it.sku] = it }
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.e("BillingRepository", "[Billing] ========> disconnected")
    }

    /**
     * The outcome of the flow is not returned here; it arrives later in onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        billingClient.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) return
        // Purchases in any other state, such as pending, are neither granted nor consumed. A
        // purchase may carry several skus; donate has no branch, so it posts nothing but is still
        // consumed.
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
            purchase.skus.forEach { sku ->
                when (sku) {
                    "buy_coins" -> EventBus.getDefault().post(DonateCoins())
                    "suppress_aggression" -> EventBus.getDefault().post(SuppressAngry())
                }
            }
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.consumeAsync(consumeParams) { _, _ -> }
        }
    }
}
