/*
 * Shows a paged introduction to the smart caddie subscription with monthly and yearly prices, and
 * drives the purchase flow from it. The activity opens a billing connection, hosts one
 * CaddieOnBoardingFragment, and forwards billing events through BillingCallback; once billing
 * initializes, the fragment queries both subscription SKUs, caches them and fills in the price
 * labels. The try button opens a trial dialog for result (request code 9), and that result either
 * buys the chosen SKU through the activity's BillingService or redirects to MainActivity. Purchase
 * outcomes are logged to Firebase Analytics, and a successful purchase closes the activity.
 */
package org.melriria.game.ui

import unnamed.AppUtils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Currency

import org.melriria.game.R
import org.melriria.game.views.PaginationIndicatorView

import unnamed.Analytics
import unnamed.TrackedScreenFragment
import unnamed.BillingService
import unnamed.FeatureFlags
import unnamed.AppUtils.makeLogTag
import androidx.fragment.app.FragmentPagerAdapter
import unnamed.PreferenceStore
import unnamed.PurchaseInfo
import unnamed.PurchaseUpdateListener
import unnamed.Subscriptions
import unnamed.Subscriptions.SubscriptionSku
import unnamed.debug
import unnamed.log
import unnamed.logError
import unnamed.warn

/**
 * Owns the billing connection for its whole lifetime; the fragment reaches billingService by
 * casting its activity, so the fragment only works when attached to this activity type.
 */
class CaddieOnBoardingActivity : DataDroidActivity() {

	/**
	 * Read by BillingCallback.onBillingInitialized to forward SKU loading to the fragment.
	 */
	private lateinit var fragment: CaddieOnBoardingFragment
	private lateinit var billingService: BillingService
	private lateinit var mFirebaseAnalytics: FirebaseAnalytics

	override fun getScreenName(): String {
		return LOG_TAG
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

		// The inner callback gives billing events access to this activity's fragment and
		// analytics; endConnection in onDestroy closes what startConnection opens here.
		billingService = BillingService(this, BillingCallback())
		billingService.startConnection()

		// A bare FrameLayout with id fl_main is the only container, so the fragment supplies the
		// whole UI.
		val root: View = FrameLayout(this)
		root.id = R.id.fl_main
		setContentView(root)

		// After recreation the framework restores the fragment under LOG_TAG, so reusing it by tag
		// avoids adding a second copy on top.
		fragment = supportFragmentManager.findFragmentByTag(LOG_TAG) as? CaddieOnBoardingFragment
				?: CaddieOnBoardingFragment().also {
					supportFragmentManager
							.beginTransaction()
							.add(R.id.fl_main, it, LOG_TAG)
							.commit()
				}
	}

	override fun onDestroy() {
		billingService.endConnection()
		super.onDestroy()
	}

	/**
	 * Every finish, including the ones after a purchase or a redirect, plays the slide-down exit
	 * instead of the default transition.
	 */
	override fun finish() {
		super.finish()
		overridePendingTransition(R.anim.activity_dummy, R.anim.activity_slide_out_down)
	}

	class CaddieOnBoardingFragment : TrackedScreenFragment(), View.OnClickListener, ViewPager.OnPageChangeListener {

		/**
		 * Cached by loadSkuDetails and null until that query succeeds; onClick needs both to be
		 * non-null before it opens the trial dialog.
		 */
		private var monthlySku: SkuDetails? = null
		private var yearlySku: SkuDetails? = null

		private lateinit var txtMonthlyPrice: TextView
		private lateinit var txtYearlyPrice: TextView
		private lateinit var btnTry: AppCompatButton

		private lateinit var viewPager: ViewPager
		private lateinit var paginationIndicator: PaginationIndicatorView

		/**
		 * Read once from PreferenceStore when the fragment is constructed and not refreshed
		 * afterwards; it picks the button label and is passed to the trial dialog.
		 */
		private val totalRounds: Int

		override fun getScreenName(): String = CaddieOnBoardingFragment::class.java.simpleName

		init {
			totalRounds = PreferenceStore.getInstance().getInt("total_rounds")
		}

		override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
			super.onViewCreated(view, savedInstanceState)

			paginationIndicator = view.findViewById(R.id.pagination_indicator_caddie_on_boarding)
			txtMonthlyPrice = view.findViewById(R.id.txt_caddie_on_boarding_monthly_price)
			txtYearlyPrice = view.findViewById(R.id.txt_caddie_on_boarding_yearly_price)
			btnTry = view.findViewById(R.id.btn_caddie_on_boarding_try)

			val txtMonthlyTxt = view.findViewById<TextView>(R.id.txt_caddie_on_boarding_monthly_txt)
			val txtYearlyTxt = view.findViewById<TextView>(R.id.txt_caddie_on_boarding_yearly_txt)

			val rlLegal = view.findViewById<RelativeLayout>(R.id.rl_caddie_on_boarding_terms)
			val llLegal = view.findViewById<LinearLayout>(R.id.ll_caddie_on_boarding_terms)
			val cutView = view.findViewById<View>(R.id.view_caddie_on_boarding_terms)

			// The legal icon slides the terms panel in; tapping the panel itself slides it back
			// out.
			view.findViewById<View>(R.id.img_caddie_on_boarding_legal)
					.setOnClickListener { v -> revealTerms(rlLegal, llLegal, cutView, v) }

			llLegal.setOnClickListener { v -> hideTerms(llLegal, cutView, rlLegal, v) }

			// Placeholders that stay until the matching SKU query returns a price.
			txtMonthlyPrice.text = "-"
			txtYearlyPrice.text = "-"

			txtMonthlyTxt.setText(R.string.caddie_on_boarding_monthly)
			txtYearlyTxt.setText(R.string.caddie_on_boarding_yearly)

			view.findViewById<View>(R.id.img_dialog_ai_loading_close).setOnClickListener(this)
			btnTry.setOnClickListener(this)
			btnTry.setTag(R.id.tag_view, 0)

			val displayMetrics = DisplayMetrics()
			(context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

			viewPager = view.findViewById(R.id.vp_caddie_on_boarding)
			val fragmentManager = childFragmentManager
			// The child fragment manager is used because the slide fragments are nested inside
			// this fragment.
			val pagerAdapter = SlidePagerAdapter(fragmentManager)
			viewPager.adapter = pagerAdapter
			viewPager.addOnPageChangeListener(this)
			// The indicator gets the same page count as the adapter, which is four, so
			// onPageSelected positions always fit it.
			paginationIndicator.setNumberOfPages(pagerAdapter.count)

			val trialRoundsRestriction = resources.getInteger(R.integer.smart_caddie_round_restriction)

			// A used trial wins over the round count: hasUsedTrial true gives the buy label
			// whatever totalRounds is; otherwise totalRounds at or above the resource restriction
			// gives the free-trial label, and anything lower gives the play-rounds label.
			btnTry.setText(when {
				FeatureFlags.getInstance().hasUsedTrial() -> R.string.me_tab_buy_smart_caddie
				totalRounds >= trialRoundsRestriction -> R.string.caddie_on_boarding_start_free_trial
				else -> R.string.me_tab_smart_caddie_play_rounds
			})
		}

		/**
		 * Handles only request code 9 with RESULT_OK, the code onClick uses for the trial dialog.
		 * The "result" extra picks the action: 0 buys monthly, 1 buys yearly, 2 redirects. A
		 * missing extra defaults to 0 and so takes the monthly path, a null intent gives a null
		 * result and does nothing, and a purchase is skipped silently if its SKU was never loaded.
		 */
		override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
			super.onActivityResult(requestCode, resultCode, data)

			log(LOG_TAG, "onActivityResult()2 called with: requestCode[$requestCode], resultCode[$resultCode], data[$data]")
			if (requestCode != 9 || resultCode != Activity.RESULT_OK) {
				return
			}

			val caddieActivity = activity as CaddieOnBoardingActivity

			val result = data?.getIntExtra("result", 0)

			if (result != null && result == 0) {
				Analytics.GLOBAL_TRACKER.trackEvent("smartCaddieButton", "subscribe", "monthly")
				log(LOG_TAG, "onClick:monthly")
				monthlySku?.let {
					caddieActivity.billingService.purchase(it)
				}
			} else if (result != null && result == 1) {
				Analytics.GLOBAL_TRACKER.trackEvent("smartCaddieButton", "subscribe", "yearly")
				log(LOG_TAG, "onClick:yearly")
				yearlySku?.let {
					caddieActivity.billingService.purchase(it)
				}

			} else if (result != null && result == 2) {
				Analytics.GLOBAL_TRACKER.trackEvent("smartCaddieButton", "subscribe", "3<Rounds")
				// The redirect passes the same code 9 to MainActivity and then closes this screen.
				startActivity(MainActivity.createRedirectIntent(caddieActivity, 9))
				caddieActivity.finish()

			}
		}

		override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
			return inflater.inflate(R.layout.activity_caddie_onboarding,
					container,
					false)
		}

		/**
		 * Starts two independent queries whose callbacks may finish in either order; each writes
		 * only its own SKU field and price label. An empty list leaves the "-" placeholder, first
		 * throws if no entry matches the product id, and response codes other than OK and ERROR
		 * are ignored.
		 */
		fun loadSkuDetails(billingService: BillingService) {
			val skuLists = FeatureFlags.getInstance()
			val skuYearly = skuLists.subscriptionYearly
			val monthly = skuLists.subscriptionMonthly

			billingService.querySubscriptionSkuDetails(monthly.productId, object : PurchaseUpdateListener {
				override fun onPurchasesUpdated(billingResult: BillingResult, skuDetailsList: List<SkuDetails>) {
					val responseCode = billingResult.responseCode

					when (responseCode) {
						BillingClient.BillingResponseCode.OK -> {
							if (skuDetailsList.isEmpty()) return

							monthlySku = skuDetailsList.first { skuDetail -> skuDetail.sku == monthly.productId }

							log(LOG_TAG, "onSkuDetailsResponse(monthly) sku02$monthlySku")

							// Falls back to "-" when the loaded SKU has no price string.
							val priceMonthly = if (monthlySku?.price == null) "-" else monthlySku?.price
							txtMonthlyPrice.text = priceMonthly
						}

						BillingClient.BillingResponseCode.ERROR -> warn(LOG_TAG, "ERROR: onSkuDetailsResponse(monthly) sku02$monthlySku")
					}
				}
			})

			billingService.querySubscriptionSkuDetails(skuYearly.productId, object : PurchaseUpdateListener {
				override fun onPurchasesUpdated(billingResult: BillingResult, skuDetailsList: List<SkuDetails>) {
					val responseCode = billingResult.responseCode

					when (responseCode) {
						BillingClient.BillingResponseCode.OK -> {
							if (skuDetailsList.isEmpty()) return

							yearlySku = skuDetailsList.first { skuDetail -> skuDetail.sku == skuYearly.productId }

							log(LOG_TAG, "onSkuDetailsResponse(yearly) sku01$yearlySku")

							val priceYearly = if (yearlySku?.price == null) "-" else yearlySku?.price
							txtYearlyPrice.text = priceYearly
						}

						BillingClient.BillingResponseCode.ERROR -> warn(LOG_TAG, "ERROR: onSkuDetailsResponse(yearly) sku01$yearlySku")
					}
				}
			})
		}

		/**
		 * A null activity means the fragment is detached, so clicks are dropped then. The try
		 * button only proceeds when both SKUs are loaded; otherwise it just logs and nothing
		 * visible happens.
		 */
		override fun onClick(v: View?) {

			if (v == null || activity == null) return
			val caddieActivity = activity as CaddieOnBoardingActivity
			when (v.id) {
				R.id.btn_caddie_on_boarding_try -> {
					log(LOG_TAG, "onClick:try")
					Analytics.GLOBAL_TRACKER.trackEvent("smartCaddieButton", "start_trial", "")
					val skuMonthly = monthlySku
					val skuYearly = yearlySku
					debug(LOG_TAG, "skuMonthly::$monthlySku")
					debug(LOG_TAG, "skuYearly::$yearlySku")
					if (skuMonthly != null && skuYearly != null) {
						Analytics.GLOBAL_TRACKER.trackEvent("smartCaddieButton", "start_trial", "")
						val intent = DialogStartTrialActivity.Companion().createIntent(
								caddieActivity,
								skuMonthly,
								skuYearly,
								totalRounds)
						// Request code 9 has to match the check in onActivityResult, or the
						// dialog's choice is ignored.
						startActivityForResult(intent, 9)
						activity?.overridePendingTransition(R.anim.activity_dummy, R.anim.activity_dummy)
					} else {
						logError(LOG_TAG, "Issue fetching skus")
					}
				}
				// Close goes through onBackPressed, so it follows the same path as the system back
				// button.
				R.id.img_dialog_ai_loading_close -> caddieActivity.onBackPressed()
			}
		}

		override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

		override fun onPageScrollStateChanged(state: Int) {}

		override fun onPageSelected(position: Int) {
			paginationIndicator.setSelected(position)
		}

		companion object {


			/**
			 * Makes the terms container visible, then waits for the next pre-draw so llTerms has a
			 * measured height. The listener removes itself first so the animation runs only once,
			 * and returning true lets the frame draw. For example, with a height of 600 px, the
			 * panel starts 600 px below its place and slides to 0 while fading in over 400 ms.
			 */
			private fun revealTerms(rlTerms: RelativeLayout, llTerms: LinearLayout, cutView: View, v: View) {
				rlTerms.visibility = View.VISIBLE

				llTerms.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
					override fun onPreDraw(): Boolean {
						llTerms.viewTreeObserver.removeOnPreDrawListener(this)

						val animationSet = AnimationSet(true)

						val translateAnimation = TranslateAnimation(0f, 0f, llTerms.height.toFloat(), 0f)
						translateAnimation.duration = 400
						translateAnimation.fillAfter = true

						val fadeInAnimation = AlphaAnimation(0f, 1f)
						fadeInAnimation.duration = 400
						fadeInAnimation.fillAfter = true

						animationSet.addAnimation(fadeInAnimation)
						animationSet.addAnimation(translateAnimation)
						llTerms.startAnimation(animationSet)

						val cutFadeInAnimation = AlphaAnimation(0f, 1f)
						cutFadeInAnimation.duration = 400
						cutFadeInAnimation.fillAfter = true
						cutView.startAnimation(cutFadeInAnimation)

						return true
					}
				})
			}

			/**
			 * Reverses revealTerms: the panel slides down by its own height and fades out. rlTerms
			 * becomes GONE only in onAnimationEnd, so the container stays visible for the 400 ms
			 * the animation runs, and fillAfter holds the faded state until then.
			 */
			private fun hideTerms(llTerms: LinearLayout, cutView: View, rlTerms: RelativeLayout, v: View) {

				val animationSet = AnimationSet(true)

				val translateAnimation = TranslateAnimation(0f, 0f, 0f, llTerms.height.toFloat())
				translateAnimation.duration = 400
				translateAnimation.fillAfter = true

				val fadeOutAnimation = AlphaAnimation(1f, 0f)
				fadeOutAnimation.duration = 400
				fadeOutAnimation.fillAfter = true
				animationSet.addAnimation(translateAnimation)
				animationSet.addAnimation(fadeOutAnimation)

				animationSet.setAnimationListener(object : Animation.AnimationListener {
					override fun onAnimationStart(animation: Animation) {}

					override fun onAnimationEnd(animation: Animation) {
						rlTerms.visibility = View.GONE
					}

					override fun onAnimationRepeat(animation: Animation) {}
				})

				llTerms.startAnimation(animationSet)

				// Despite the name, this fades cutView out, from 1 to 0.
				val fadeInAnimation = AlphaAnimation(1f, 0f)
				fadeInAnimation.duration = 400
				fadeInAnimation.fillAfter = true
				cutView.startAnimation(fadeInAnimation)
			}
		}
	}

	/**
	 * Four pages: position 0 uses slide layout one, and positions 1 to 3 share slide layout two,
	 * which SlideFragment fills in by position.
	 */
	internal class SlidePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

		private val layoutIds = intArrayOf(R.layout.view_caddie_slide_one,
				R.layout.view_caddie_slide_two,
				R.layout.view_caddie_slide_two,
				R.layout.view_caddie_slide_two)

		/**
		 * The ViewPager only asks for positions below getCount, so the index stays inside
		 * layoutIds.
		 */
		override fun getItem(position: Int): Fragment {
			return SlideFragment.newInstance(layoutIds[position], position)
		}

		override fun getCount(): Int {
			return layoutIds.size
		}

	}

	class SlideFragment : Fragment() {

		var layoutId = R.layout.view_caddie_slide_one

		var position = 0

		var screenWidth = 0

		/**
		 * Bundle.getInt returns 0 for a missing key, so the elvis defaults apply only when there
		 * are no arguments at all.
		 */
		override fun onCreate(savedInstanceState: Bundle?) {
			super.onCreate(savedInstanceState)
			layoutId = arguments?.getInt(KEY_LAYOUT_ID) ?: R.layout.view_caddie_slide_one
			position = arguments?.getInt(KEY_POSITION) ?: 0

			val displayMetrics = DisplayMetrics()
			(context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
			screenWidth = displayMetrics.widthPixels
		}

		override fun onCreateView(inflater: LayoutInflater,
								  container: ViewGroup?,
								  savedInstanceState: Bundle?): View? {
			return inflater.inflate(layoutId, container, false)
		}

		override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
			super.onViewCreated(view, savedInstanceState)
			// Only the shared layout gets content set here, chosen by position 1, 2 or 3; position
			// 0 uses layout one with its own static content.
			if (layoutId == R.layout.view_caddie_slide_two) {
				val txtTitle = view.findViewById<TextView>(R.id.txt_caddie_slide_title)
				val imgContent = view.findViewById<ImageView>(R.id.img_caddie_slide)
				val txtHeader = view.findViewById<TextView>(R.id.txt_caddie_slide_header)
				val txtSummary = view.findViewById<TextView>(R.id.txt_caddie_slide_summary)

				if (position == 1) {
					txtTitle.setText(R.string.caddie_on_boarding_title_slide_one)
					imgContent.setImageResource(R.drawable.on_boarding_slide_1)
					txtHeader.setText(R.string.caddie_on_boarding_header_slide_one)
					txtSummary.setText(R.string.caddie_on_boarding_summary_slide_one)
				} else if (position == 2) {
					txtTitle.setText(R.string.caddie_on_boarding_title_slide_two)
					imgContent.setImageResource(R.drawable.on_boarding_slide_2)
					txtHeader.setText(R.string.caddie_on_boarding_header_slide_two)
					txtSummary.setText(R.string.caddie_on_boarding_summary_slide_two)
				} else if (position == 3) {
					txtTitle.setText(R.string.caddie_on_boarding_title_slide_three)
					imgContent.setImageResource(R.drawable.on_boarding_slide_3)
					txtHeader.setText(R.string.caddie_on_boarding_header_slide_three)
					txtSummary.setText(R.string.caddie_on_boarding_summary_slide_three)
				}
			}
		}

		companion object {

			private const val KEY_LAYOUT_ID = "layout_id"
			private const val KEY_POSITION = "position"

			/**
			 * Values go into arguments rather than fields because the framework recreates
			 * fragments with the no-arg constructor and restores only their arguments.
			 */
			fun newInstance(@LayoutRes layoutRes: Int, position: Int): SlideFragment {
				val fragment = SlideFragment()
				val args = Bundle()
				args.putInt(KEY_LAYOUT_ID, layoutRes)
				args.putInt(KEY_POSITION, position)
				fragment.arguments = args
				return fragment
			}
		}
	}

	/**
	 * An inner class, so it can reach the activity's fragment, billing service and analytics
	 * instance.
	 */
	inner class BillingCallback : BillingService.BillingListener {

		override fun onBillingInitialized() {
			log(LOG_TAG, "onBillingInitialized")
			val fragment = this@CaddieOnBoardingActivity.fragment
			val billingService = this@CaddieOnBoardingActivity.billingService
			fragment.loadSkuDetails(billingService)
		}

		/**
		 * Maps the product id to a known SubscriptionSku. An unknown id throws
		 * IllegalArgumentException, which is logged, and the event is still tracked as a success
		 * without item fields. The activity then closes.
		 */
		override fun onProductPurchased(productId: String, m: PurchaseInfo?) {
			var sku: SubscriptionSku? = null
			debug(LOG_TAG, "onProductPurchased:productId = [" + productId + "], details = [" + m + "]")

			try {
				sku = Subscriptions.SkuLists.fromProductId(productId)
			} catch (ignore: IllegalArgumentException) {
				logError(LOG_TAG, "Handled - BillingHandler.onProductPurchased:$ignore", ignore)
				// no sku in list.
			}

			trackPurchase(sku, true)

			this@CaddieOnBoardingActivity.finish()
		}

		override fun onBillingError(errorCode: Int, e: Exception?) {
			log(LOG_TAG, "onBillingError:errorCode = [$errorCode], e = [$e]")
			var sku: SubscriptionSku? = null
			// Only error codes 101 and 103 are tracked, as failures; the product id is taken from
			// the exception message, or an empty string when there is no exception or message. The
			// non-short-circuit or gives the same result as || here.
			if ((errorCode == 101) or
					(errorCode == 103)) {

				try {
					sku = Subscriptions.SkuLists.fromProductId(e?.message ?: "")
				} catch (ignore: IllegalArgumentException) {
					logError(LOG_TAG, "Handled - BillingHandler.onProductPurchased:$ignore", ignore)
					// no sku in list.
				}

				trackPurchase(sku, false)
			}
		}

		/**
		 * Builds the event parameters: content type, a currency code always fixed to USD, and the
		 * success flag. Item id, name and price are added only when the SKU is known, and
		 * everything is logged under "PurchaseEvent".
		 */
		fun trackPurchase(skuDetails: SubscriptionSku?, success: Boolean) {
			val params = Bundle()
			params.putString("content_type", "smartCaddie")
			params.putString(FirebaseAnalytics.Param.CURRENCY, Currency.getInstance("USD").currencyCode)
			params.putBoolean("success", success)
			if (skuDetails != null) {
				params.putString(FirebaseAnalytics.Param.ITEM_ID, skuDetails.productId)
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, skuDetails.name)
				params.putString(FirebaseAnalytics.Param.PRICE, skuDetails.price.toString())
			}
			this@CaddieOnBoardingActivity.mFirebaseAnalytics.logEvent("PurchaseEvent", params)
		}
	}

	companion object {
		/**
		 * Serves as the activity's screen name, the tag for log lines, and the tag that restores
		 * the fragment.
		 */
		private val LOG_TAG = makeLogTag(CaddieOnBoardingActivity::class.java)

		@JvmStatic
		fun createIntent(context: Context): Intent {
			return Intent(context, CaddieOnBoardingActivity::class.java)
		}
	}
}
