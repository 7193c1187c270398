/*
 * Shows the subscription screen: onCreate opens a BillingService connection and onDestroy closes
 * it. Once billing is up, the inner BillingListener calls refreshPricing, which sends two SKU
 * queries whose callbacks fill the monthly and yearly price views. It then either labels the
 * renew/edit button from feature flags or swaps this screen for onboarding. The billingReady and
 * pricingLoaded flags coordinate the listener with onCreate, so pricing is requested once per
 * activity. The price views must be bound before refreshPricing runs, because its callbacks write
 * into them.
 */
package org.melriria.game.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails

import org.melriria.game.R

import unnamed.AppUtils
import unnamed.BillingService
import androidx.core.content.res.ResourcesCompat
import unnamed.FeatureFlags
import unnamed.Logger4
import unnamed.PurchaseInfo
import unnamed.PurchaseUpdateListener
import unnamed.SubscriptionManager

class SmartCaddieActivity : DataDroidActivity(), View.OnClickListener {

	private lateinit var billingService: BillingService

	private var pricingLoaded: Boolean = false

	private var billingReady: Boolean = false

	/**
	 * Both flags are read once, when the activity is constructed, so flag changes made later while
	 * the screen is open are not reflected.
	 */
	private val editEnabled: Boolean = FeatureFlags.getInstance().isBillingReady

	private val renewEnabled: Boolean = FeatureFlags.getInstance().isPreviouslySubscribed

	private lateinit var txtMonthlyPrice: TextView

	private lateinit var txtYearlyPrice: TextView

	private var renewEditButton: TextView? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		billingService = BillingService(this, BillingListener())
		billingService.startConnection()

		setContentView(R.layout.activity_smart_caddie)

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)
		setupToolbar()

		renewEditButton = findViewById<TextView>(R.id.btn_smart_caddie_renew_edit)
		renewEditButton?.setOnClickListener(this)

		val spannable = SpannableString(getString(R.string.smart_caddie_terms))
		val color = ResourcesCompat.getColor(resources, R.color.smart_caddie_terms, null)
		// The offsets are fixed character positions in R.string.smart_caddie_terms. setSpan throws
		// if the string is shorter than 117 characters, so translations must keep that length and
		// layout.
		spannable.setSpan(StyleSpan(Typeface.BOLD), 0, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
		spannable.setSpan(ForegroundColorSpan(color), 86, 117, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

		txtMonthlyPrice = findViewById(R.id.txt_caddie_on_boarding_monthly_price)
		txtYearlyPrice = findViewById(R.id.txt_caddie_on_boarding_yearly_price)

		val smartCaddieTerms = findViewById<TextView>(R.id.txt_smart_caddie_terms)
		smartCaddieTerms.text = spannable
		smartCaddieTerms.setOnClickListener { view ->
			//Check if user dragging to select text
			val start = (view as TextView).selectionStart
			val end = (view as TextView).selectionEnd
			// selectionStart and selectionEnd are -1 when nothing is selected. A plain tap opens
			// the legal page, while a tap that ends a text selection does nothing.
			if (start == -1 && end == -1) {
				val title = getString(R.string.legal)
				startActivity(WebActivity.newIntent(this, "http://www.sportsapp.example/mobile/legal", title))
			}
		}

		// Covers the case where onBillingInitialized already ran and set billingReady. Otherwise
		// the listener triggers refreshPricing itself later.
		if (billingReady) {
			refreshPricing()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		billingService.endConnection()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				onBackPressed()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	fun refreshPricing() {
		val featureFlags = FeatureFlags.getInstance()
		val yearly = featureFlags.subscriptionYearly
		val monthly = featureFlags.subscriptionMonthly

		// Both queries are asynchronous, and each callback writes only its own price view. If a
		// query fails or returns an empty list, that view keeps its layout text.
		billingService.querySubscriptionSkuDetails(
				monthly.productId,
				object : PurchaseUpdateListener {

					override fun onPurchasesUpdated(billingResult: BillingResult, skuDetailsList: List<SkuDetails>) {
						if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList.isNotEmpty()) {
							// first with a predicate throws NoSuchElementException when the
							// non-empty list has no SKU matching the requested product id.
							txtMonthlyPrice.text = skuDetailsList.first { it.sku == monthly.productId }.price
						}
					}
				}
		)

		billingService.querySubscriptionSkuDetails(
				yearly.productId,
				object : PurchaseUpdateListener {

					override fun onPurchasesUpdated(billingResult: BillingResult, skuDetailsList: List<SkuDetails>) {
						if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList.isNotEmpty()) {
							txtYearlyPrice.text = skuDetailsList.first { it.sku == yearly.productId }.price
						}
					}
				}
		)

		// Edit wins over renew when both flags are set. With neither flag set, the user has no
		// subscription to manage, so the activity starts onboarding with a slide-up animation and
		// finishes.
		when {
			editEnabled -> renewEditButton?.text = getString(R.string.smart_caddie_edit)
			renewEnabled -> renewEditButton?.text = getString(R.string.smart_caddie_renew)
			else -> {
				startActivity(CaddieOnBoardingActivity.createIntent(this))
				overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_dummy)
				finish()
			}
		}

		// This marks that the queries were issued, not that prices arrived. It stops a later
		// onBillingInitialized from querying again.
		pricingLoaded = true
	}


	/**
	 * An inner class so the callbacks can read and set the activity's billingReady and
	 * pricingLoaded fields.
	 */
	inner class BillingListener : BillingService.BillingListener {
		override fun onBillingInitialized() {
			Logger4.debug(logTag, "onBillingInitialized")

			billingReady = true

			if (!pricingLoaded) {
				refreshPricing()
			}
		}

		override fun onProductPurchased(productId: String, details: PurchaseInfo?) {
			Logger4.debug(logTag, "onProductPurchased() called with: productId[$productId], details[$details]")
		}

		override fun onBillingError(errorCode: Int, e: Exception?) {
			Logger4.error(logTag, "onBillingError() called with: errorCode[$errorCode], e[$e]")
		}
	}

	override fun getScreenName(): String = logTag

	companion object {

		private val logTag = AppUtils.makeLogTag(SmartCaddieActivity::class.java)
	}

	/**
	 * Only renewEditButton registers this listener, so every click here opens the GAME_GOLF
	 * subscription flow.
	 */
	override fun onClick(view: View?) {
		SubscriptionManager.GAME_GOLF.open(this)
	}
}
