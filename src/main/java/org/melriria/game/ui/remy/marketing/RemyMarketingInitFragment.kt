/*
 * Shows a one-off marketing splash drawn entirely on a Canvas by the nested InitView rather than
 * from a layout. newInstance stores the campaign as a Parcelable under "marketing". onCreate reads
 * it back, falling back to an empty campaign, and onViewCreated hands it to the view, which
 * redraws. InitView places every bitmap, label and button at fractions of its measured width and
 * height, decoding a background scaled to that size in onSizeChanged. Touches tint the learn-more
 * button while pressed; on release they either finish the host via the close icon or run
 * performClick. performClick logs analytics and asks the host RemyMarketingActivity to show the
 * marketing screens.
 */
package org.melriria.game.ui.remy.marketing

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import org.melriria.game.R
import org.melriria.game.data.model.MarketingCampaign
import org.melriria.game.views.FontTextView

import unnamed.Analytics
import unnamed.AppUtils
import unnamed.TrackedScreenFragment
import unnamed.BitmapUtils
import androidx.core.content.res.ResourcesCompat
import unnamed.Logger4
import unnamed.TextRenderer
import unnamed.UnitUtils

class RemyMarketingInitFragment : TrackedScreenFragment() {

	private lateinit var marketing: MarketingCampaign

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// A missing argument yields a default campaign instead of null, so the view always
		// receives a campaign.
		marketing = arguments?.getParcelable<MarketingCampaign>("marketing") ?: MarketingCampaign()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return InitView(context!!)
	}

	/**
	 * The cast is valid because onCreateView only ever returns an InitView. Passing the campaign
	 * here is what lets onDraw get past its null-campaign guard.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		(view as InitView).setMarketingCampaign(marketing)
	}

	override fun getScreenName() = logTag

	class InitView @JvmOverloads constructor(context: Context,
	                                         attrs: AttributeSet? = null,
	                                         defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

		/**
		 * Assigned only in onSizeChanged, which also sets a non-zero size. onDraw's size guard
		 * therefore keeps this from being read before it exists.
		 */
		private lateinit var bmpBack: Bitmap

		/**
		 * These mirror the last onSizeChanged values and stay 0 until the first layout, which
		 * makes onDraw a no-op until then.
		 */
		private var width = 0

		private var height: Int = 0

		/**
		 * Scratch rects are reused on every frame so onDraw allocates no objects.
		 */
		private val srcRect = Rect()

		private val dstRect = Rect()

		private val textBounds = Rect()

		private val buttonRect = RectF()

		private val closeButtonSize = UnitUtils.dipToPx(resources, 24f).toFloat()

		/**
		 * The margin is used twice: as the icon's inset from the right edge and as its top offset.
		 */
		private val closeButtonMargin = UnitUtils.dipToPx(resources, 60f).toFloat()

		private val closeIcon = BitmapUtils.loadDrawable(context, R.drawable.ic_close_grey_24dp)

		private val packagingBitmap = BitmapFactory.decodeResource(resources, R.drawable.remy_marketing_packaging)

		private val bannerBitmap = BitmapFactory.decodeResource(resources, R.drawable.remy_marketing_back_banner)

		private val arrowBitmap = BitmapFactory.decodeResource(resources, R.drawable.arrow_prev_white)

		/**
		 * Mutable because onTouchEvent switches it between a pressed colour and the normal colour.
		 */
		private var buttonColor = ResourcesCompat.getColor(resources, R.color.american_red, null)

		private val regularTypeface = FontTextView.loadTypeface(context, FontTextView.FontType.GIBSON_REGULAR)

		private val boldTypeface = FontTextView.loadTypeface(context, FontTextView.FontType.GIBSON_BOLD)

		private val semiBoldTypeface = FontTextView.loadTypeface(context, FontTextView.FontType.GIBSON_SEMI_BOLD)

		private val learnMoreText = resources.getString(R.string.remy_marketing_learn_more)

		private val expiresText = resources.getString(R.string.remy_marketing_expires)

		private val firstToUseText = resources.getString(R.string.remy_marketing_be_the_first_to_use)

		private val proTitleText = resources.getString(R.string.remy_marketing_game_golf_pro)

		private val offerText = resources.getString(R.string.remy_marketing_limited_time_offer_upper)

		private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			style = Paint.Style.FILL_AND_STROKE
		}

		private var campaign: MarketingCampaign? = null

		override fun onDraw(canvas: Canvas?) {
			super.onDraw(canvas)

			if (!(width > 0 && height > 0)
					|| isInEditMode
					|| campaign == null
					|| canvas == null) {
				return
			}

			srcRect.set(0, 0, bmpBack.width, bmpBack.height)
			dstRect.set(0, 0, width, height)
			// A failed background draw is only logged, so the remaining layers of the frame still
			// draw.
			try {
				canvas.drawBitmap(bmpBack, srcRect, dstRect, null)
			} catch (e: RuntimeException) {
				Logger4.exception(logTag, "Handled - onDraw:$e", e)
			}

			closeIcon?.let {
				// Example: width 1080 px at density 3 gives a 180 px margin and a 72 px icon, so
				// dst = (900, 180, 972, 252).
				val left = (width - closeButtonMargin).toInt()
				val top = closeButtonMargin.toInt()
				srcRect.set(0, 0, it.width, it.height)
				dstRect.set(left, top, (left + closeButtonSize).toInt(), (top + closeButtonSize).toInt())
				canvas.drawBitmap(it, srcRect, dstRect, null)
			}

			// The banner spans 21–98% of the width and 68–96% of the height. For a 1000×2000 view
			// this gives dst = (210, 1360, 980, 1920).
			val bannerLeft = (width * 0.21).toInt()
			val bannerTop = (height * 0.68).toInt()
			srcRect.set(0, 0, bannerBitmap.width, bannerBitmap.height)
			dstRect.set(bannerLeft, bannerTop, bannerLeft + (width * 0.77).toInt(), bannerTop + (height * 0.28).toInt())
			canvas.drawBitmap(bannerBitmap, srcRect, dstRect, null)


			val thumbHeight = (height * 0.33).toInt()
			val left = (width * 0.04).toInt()
			// The bottom inset reuses the 4%-of-width left inset. For 1000×2000: thumb 660, left
			// 40, top 2000−40−660 = 1300, dst = (40, 1300, 310, 1960).
			val top = height - left - thumbHeight
			srcRect.set(0, 0, packagingBitmap.width, packagingBitmap.height)
			dstRect.set(left, top, left + (width * 0.27).toInt(), top + thumbHeight)
			canvas.drawBitmap(packagingBitmap, srcRect, dstRect, null)

			paint.color = Color.WHITE
			paint.typeface = regularTypeface
			paint.textSize = UnitUtils.spToPx(resources, 14f).toFloat()
			// All labels share x = 60% of the width and stack downward by y fraction. Colour,
			// typeface and size on the shared paint carry over until the next reassignment.
			TextRenderer.drawText(canvas, paint, expiresText, width * 0.6f, height * 0.74f, textBounds)

			TextRenderer.drawText(canvas, paint, firstToUseText, width * 0.6f, height * 0.76f, textBounds)

			paint.typeface = boldTypeface
			paint.textSize = UnitUtils.spToPx(resources, 19f).toFloat()
			TextRenderer.drawText(canvas, paint, proTitleText, width * 0.6f, height * 0.79f, textBounds)

			paint.color = Color.parseColor("#152d25")
			// A filled bar with 30 px corners, drawn behind the offer label placed later at 82%
			// height.
			buttonRect.set(width * 0.34f, height * 0.805f, width * 0.85f, height * 0.835f)
			canvas.drawRoundRect(buttonRect, 30f, 30f, paint)

			paint.color = Color.parseColor("#0d3d2b")

			paint.color = Color.parseColor("#00b475")
			paint.textSize = UnitUtils.spToPx(resources, 8f).toFloat()

			paint.color = Color.WHITE
			paint.textSize = UnitUtils.spToPx(resources, 8f).toFloat()
			paint.typeface = semiBoldTypeface
			TextRenderer.drawText(canvas, paint, offerText, width * 0.6f, height * 0.82f, textBounds)

			paint.color = buttonColor
			// The learn-more button covers 41–77% of the width and 84–90% of the height, and is
			// filled with the touch-controlled buttonColor.
			canvas.drawRoundRect((0.41f * width), (height * 0.84f), (0.77f * width), (height * 0.90f), 20f, 20f, paint)

			paint.typeface = semiBoldTypeface
			paint.color = Color.WHITE
			// The label is fitted to 23% of the width starting at 45%, so it stays inside the
			// button whatever the string length.
			drawText(canvas, learnMoreText, (0.45f * width), height * 0.88f, width * 0.23f, textBounds, paint)

			canvas.save()
			// The pivot (72%, 87%) is the centre of the arrow's dst rect (71–73%, 86–88%). The
			// arrow is flipped to point the other way in place, and restore clears the rotation.
			canvas.rotate(180f, width * 0.72f, height * 0.87f)
			srcRect.set(0, 0, arrowBitmap.width, arrowBitmap.height)
			dstRect.set((width * 0.71f).toInt(), (height * 0.86f).toInt(), (width * 0.73f).toInt(), (height * 0.88f).toInt())
			canvas.drawBitmap(arrowBitmap, srcRect, dstRect, null)
			canvas.restore()
		}

		/**
		 * Changing the size re-decodes the background at the new dimensions, which keeps the
		 * scaled copy matched to dstRect in onDraw.
		 */
		override fun onSizeChanged(newWidth: Int, newHeight: Int, oldw: Int, oldh: Int) {
			super.onSizeChanged(newWidth, newHeight, oldw, oldh)

			width = newWidth
			height = newHeight

			bmpBack = BitmapUtils.decodeScaledResource(resources, R.drawable.remy_marketing_init_background,
					width, height)
		}

		override fun onTouchEvent(event: MotionEvent?): Boolean {
			if (event != null) {
				when (event.action) {
					MotionEvent.ACTION_DOWN -> {
						// A press inside 41–73% x and 86–88% y shows the pressed colour. post
						// defers the redraw to the UI thread's queue.
						if (event.x >= (0.41f * width) &&
								event.y >= height * 0.86f &&
								event.x <= (0.73f * width) &&
								event.y <= height * 0.88f) {
							buttonColor = ResourcesCompat.getColor(resources, R.color.fuseOrange_semi_transparent, null)
							post { invalidate() }
						}
					}
					MotionEvent.ACTION_UP -> {
						// The close hit area starts at the icon's drawn top-left and extends by
						// the icon bitmap's own pixel size. Finishing requires the context to be
						// an Activity.
						val left = width - closeButtonMargin
						closeIcon?.let { drawable ->
							if (event.x >= left &&
									event.y >= closeButtonMargin &&
									event.x <= left + drawable.width &&
									event.y <= closeButtonMargin + drawable.height) {
								(context as Activity).finish()
							}
						}
						// Every release restores the normal colour. Only a release inside the
						// button area counts as a click.
						buttonColor = ResourcesCompat.getColor(resources, R.color.american_red, null)
						post { invalidate() }
						if (event.x >= (0.41f * width) &&
								event.y >= height * 0.86f &&
								event.x <= (0.73f * width) &&
								event.y <= height * 0.88f) {
							performClick()
						}
					}
				}
				// Every non-null event is consumed, so this view receives the whole gesture
				// through ACTION_UP.
				return true
			}
			return super.onTouchEvent(event)
		}

		/**
		 * super.performClick runs any click listener and accessibility handling. The navigation
		 * cast requires the host context to be a RemyMarketingActivity, and nothing happens before
		 * a campaign is set.
		 */
		override fun performClick(): Boolean {
			super.performClick()
			Analytics.GLOBAL_TRACKER.trackEvent("marketing_PRO", "one_time_notification", "learn_more")
			context?.let { campaign?.let { marketingCampaign -> (it as RemyMarketingActivity).showMarketingScreens(marketingCampaign) } }
			return true
		}

		fun setMarketingCampaign(marketing: MarketingCampaign) {
			campaign = marketing

			invalidate()
		}

		companion object {
			/**
			 * x and y are the text start and baseline, since the paint's alignment is never
			 * changed from its default. Sizing is delegated to TextRenderer.fitTextSize with the
			 * target width.
			 */
			fun drawText(canvas: Canvas, text: String, x: Float, y: Float, width: Float, textBounds: Rect, paint: Paint) {
				TextRenderer.fitTextSize(canvas, paint, width, text, textBounds)
				canvas.drawText(text, x, y, paint)
			}
		}
	}

	companion object {
		/**
		 * The "marketing" key must match the one read in onCreate.
		 */
		fun newInstance(marketing: MarketingCampaign): RemyMarketingInitFragment {
			val args = Bundle().apply {
				putParcelable("marketing", marketing)
			}
			return RemyMarketingInitFragment().apply {
				arguments = args
			}
		}

		private val logTag = AppUtils.makeLogTag(RemyMarketingInitFragment::class.java)
	}
}
