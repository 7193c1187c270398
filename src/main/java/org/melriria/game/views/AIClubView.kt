/*
 * Draws a round club button that expands sideways into a pill listing up to three recommended
 * clubs. A touch inside the circle toggles the expansion, and a touch on a listed club selects it
 * and collapses the pill. The view widens its layout to 195dp before expanding and shrinks back to
 * a square 300 ms after collapsing. A ValueAnimator drives animFraction, which draw uses to set
 * the pill length and to reveal labels at staged thresholds. setAiHoleIndex supplies the club
 * names and the club count, and setAIClubListener receives the selected slot.
 */
package org.melriria.game.views

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import unnamed.Analytics
import unnamed.AppUtils.makeLogTag
import unnamed.DrawUtils
import unnamed.Logger4
import unnamed.PinState
import unnamed.UnitUtils
import unnamed.UserSession

class AIClubView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
): View(context, attrs, defStyle), View.OnTouchListener {

    private val resources: Resources
    /**
     * Holds the last value passed to setAiHoleIndex; its three values are 1-based club codes.
     */
    var aiHoleIndex: PinState = PinState()
        private set
    private var onClubSelectedListener: OnClubSelectedListener? = null
    /**
     * Starts as three empty strings so draw can index slots 0 to 2 before setAiHoleIndex is
     * called.
     */
    private var clubsText: Array<String>? = null
    /**
     * Used to index clubsText in draw, so it must stay within 0 to 2.
     */
    private var selectedIndex = 0
    /**
     * Only 1 or 3 are assigned. With 1, only slot 0 is drawn when expanded, and the pill length is
     * capped.
     */
    private var clubCount = 3
    /**
     * Float copies of the current size, set in onSizeChanged; draw and onTouch base all geometry
     * on them.
     */
    private var width = 0f
    private var height = 0f
    private val clipRect: Rect
    /**
     * Toggled on each ACTION_UP the view accepts. It selects the interpolator and whether
     * animFraction rises or falls.
     */
    private var expanded = false
    /**
     * Ranges from 0 (collapsed circle only) to 1 (fully expanded pill).
     */
    private var animFraction = 0f
    private val greenPaint: Paint
    private val blackPaint: Paint
    private val strokePaint: Paint
    private val linePaint: Paint
    private val whiteTextPaint: Paint
    private val greenTextPaint: Paint
    private val grayTextPaint: Paint
    private val smallTextPaint: Paint
    /**
     * Scratch rect reused by every drawCenteredText call, so draw does not allocate per frame.
     */
    private val textBounds: Rect
    private var animator: ValueAnimator = ValueAnimator()

    interface OnClubSelectedListener {
        fun onClubSelected(index: Int)
    }

    init {
        textBounds = Rect()
        clipRect = Rect()
        resources = context.resources
        greenPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        greenPaint.setColor(Color.parseColor("#20A565"))
        greenPaint.setStyle(Paint.Style.FILL_AND_STROKE)
        blackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        blackPaint.setColor(Color.BLACK)
        blackPaint.setStyle(Paint.Style.FILL)
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint.setColor(Color.parseColor("#4F4F4F"))
        strokePaint.setStyle(Paint.Style.STROKE)
        strokePaint.setStrokeWidth(UnitUtils.dipToPx(resources, 1f))
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.setColor(Color.parseColor("#4F4F4F"))
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE)
        linePaint.setStrokeWidth(UnitUtils.dipToPx(resources, 1.5f))
        whiteTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        whiteTextPaint.setColor(Color.WHITE)
        whiteTextPaint.setStyle(Paint.Style.FILL_AND_STROKE)
        whiteTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
        whiteTextPaint.setTextSize(UnitUtils.spToPx(resources, 18f))
        greenTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        greenTextPaint.setColor(Color.parseColor("#20A565"))
        greenTextPaint.setStyle(Paint.Style.FILL_AND_STROKE)
        greenTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
        greenTextPaint.setTextSize(UnitUtils.spToPx(resources, 18f))
        grayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        grayTextPaint.setColor(Color.parseColor("#4F4F4F"))
        grayTextPaint.setStyle(Paint.Style.FILL_AND_STROKE)
        grayTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
        grayTextPaint.setTextSize(UnitUtils.spToPx(resources, 18f))
        smallTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        smallTextPaint.setStyle(Paint.Style.FILL_AND_STROKE)
        smallTextPaint.setTextSize(UnitUtils.spToPx(resources, 12f))
        this.clubsText = arrayOf("", "", "")
        setOnTouchListener(this)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        this.width = width.toFloat()
        this.height = height.toFloat()
    }

    /**
     * Makes the view square by setting its width to its height; it is run after the collapse
     * animation.
     */
    private fun applyWidth() {
        getLayoutParams().width = height.toInt()
        setLayoutParams(getLayoutParams())
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (isInEditMode()) {
            return
        }
        if (canvas == null) {
            return
        }
        // The view's height is the circle's diameter, and its centre sits at (d/2, d/2).
        val d = height
        val center = d / 2


        if (animFraction > 0) {
            // The right end circle slides from the left circle to the far edge. With d=100 and
            // width=400, fraction 1 gives end=350, so that circle's radius of 50 reaches x=400.
            val end = center + (width - d) * animFraction
            val safeEnd = d * 1.1f + UnitUtils.dipToPx(resources, 45f)
            // With one club the pill stops just past the first slot (1.1·d + 45dp) instead of
            // spanning the full width.
            val effectiveEnd = if (clubCount == 1) Math.min(end, safeEnd) else end
            canvas.drawCircle(center, center, center, blackPaint)
            canvas.drawCircle(center, center, center, strokePaint)
            canvas.drawCircle(effectiveEnd, center, center, blackPaint)
            canvas.drawCircle(effectiveEnd, center, center, strokePaint)
            // The black rect fills the gap between the two circles. The top and bottom lines then
            // complete the pill outline, which each circle's stroke only partly draws.
            clipRect.set(center.toInt(), 0, effectiveEnd.toInt(), canvas.getHeight())
            canvas.drawRect(clipRect, blackPaint)
            canvas.drawLine(center, 0f, effectiveEnd, 0f, linePaint)
            canvas.drawLine(center, height, effectiveEnd, height, linePaint)
            val topInset = d / 2.5f
            val spWidth =
                UnitUtils.dipToPx(resources, 45f)
            val textLevitating0 = d * 0.7f
            // Labels are revealed one by one as the pill opens: slot 0 past 0.3, slot 1 past 0.6,
            // and slot 2 past 0.8.
            if (animFraction > 0.3) {
                // Each slot's centre is d + (i + 0.5) · 45dp.
                val posX = spWidth / 2 + d
                // The selected slot gets a white caption and green name text; the others get a
                // translucent white caption and gray name text.
                smallTextPaint.setColor(if (selectedIndex == 0) Color.WHITE else Color.parseColor("#B3FFFFFF"))
                DrawUtils.drawCenteredText(
                    canvas,
                    if (selectedIndex == 0) greenTextPaint else grayTextPaint,
                    clubsText!![0],
                    posX,
                    topInset,
                    textBounds
                )
                DrawUtils.drawCenteredText(
                    canvas,
                    smallTextPaint,
                    if (clubCount == 1) "OPTIMAL" else "SAFE",
                    posX,
                    textLevitating0,
                    textBounds
                )
            }
            if (clubCount == 3) {
                if (animFraction > 0.6) {
                    val posX = spWidth + spWidth / 2 + d
                    smallTextPaint.setColor(if (selectedIndex == 1) Color.WHITE else Color.parseColor("#B3FFFFFF"))
                    DrawUtils.drawCenteredText(
                        canvas,
                        if (selectedIndex == 1) greenTextPaint else grayTextPaint,
                        clubsText!![1],
                        posX,
                        topInset,
                        textBounds
                    )
                    DrawUtils.drawCenteredText(
                        canvas,
                        smallTextPaint,
                        "OPTIMAL",
                        posX,
                        textLevitating0,
                        textBounds
                    )
                }
                if (animFraction > 0.8) {
                    val posX = 2 * spWidth + spWidth / 2 + d
                    smallTextPaint.setColor(if (selectedIndex == 2) Color.WHITE else Color.parseColor("#B3FFFFFF"))
                    DrawUtils.drawCenteredText(
                        canvas,
                        if (selectedIndex == 2) greenTextPaint else grayTextPaint,
                        clubsText!![2],
                        posX,
                        topInset,
                        textBounds
                    )
                    DrawUtils.drawCenteredText(
                        canvas,
                        smallTextPaint,
                        "BOLD",
                        posX,
                        textLevitating0,
                        textBounds
                    )
                }
            }
        }
        // The green button is always drawn on top, inset 3dp, and shows the name of the selected
        // club.
        canvas.drawCircle(
            center,
            center,
            center - UnitUtils.dipToPx(resources, 3f),
            greenPaint
        )
        DrawUtils.drawCenteredText(
            canvas,
            whiteTextPaint,
            clubsText!![selectedIndex],
            center,
            center,
            textBounds
        )
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        val d = height
        // Splits the space right of the circle into three touch slots. With d=100 and width=400,
        // spWidth is about 83.3, so x=150 is slot 0, x=250 is slot 1 and x=300 is slot 2.
        val spWidth = (width - d / 2 - d) / 3f
        // The action codes are MotionEvent's ACTION_DOWN (0), ACTION_UP (1) and ACTION_MOVE (2).
        when (event.getAction()) {
            0 -> {
                // Cancels any running animation so that animFraction stops where it is before the
                // next toggle starts a new animator.
                animator.cancel()
                // While collapsed, a touch right of the circle returns false, which lets the touch
                // fall through to whatever lies beneath.
                if (!expanded && event.getX() > d) {
                    return false
                }
                return true
            }

            1 -> {
                if (!expanded && event.getX() > d) {
                    return false
                }

                var clubIndex = -1
                // A touch on the circle itself leaves clubIndex at -1. It only toggles expansion
                // and does not change the selection.
                if (event.getX() < d) {
                } else if (event.getX() < d + spWidth) {
                    clubIndex = 0
                } else if (event.getX() < d + 2 * spWidth) {
                    clubIndex = 1
                } else {
                    clubIndex = 2
                }
                if (clubIndex != -1) {
                    selectedIndex = clubIndex
                    onClubSelectedListener?.onClubSelected(clubIndex)
                }
                var analyticsLabel: String = "";
                expanded = !expanded;
                if (expanded) {
                    // The view widens before the animation runs so that the pill has room to grow
                    // into.
                    getLayoutParams().width = UnitUtils.dipToPx(resources, 195.0f).toInt();
                    setLayoutParams(getLayoutParams());
                    analyticsLabel = "show_recommendations";
                } else {
                    // On collapse, a tap on a slot records that slot's label. A tap on the circle
                    // leaves the label empty, so no analytics event is sent.
                    when(clubIndex) {
                        0 -> {
                            analyticsLabel = "safe";
                        }
                        1 -> {
                            analyticsLabel = "optimal";
                        }
                        2 -> {
                            analyticsLabel = "bold";
                        }
                    }
                    // The view shrinks back only after the 300 ms collapse animation, so the
                    // closing pill is not clipped mid-animation.
                    postDelayed({ applyWidth() }, 300);
                }
                // A new animator is built on every toggle. Its 0 to 1 values are not read; only
                // the animated fraction is used.
                animator = ValueAnimator();
                animator.setInterpolator(if (expanded) DecelerateInterpolator() else AccelerateInterpolator());
                animator.setIntValues(0, 1);
                animator.setDuration(300);
                animator.addUpdateListener { updateAnimation(it) };
                animator.start();
                if (!TextUtils.isEmpty(analyticsLabel)) {
                    Analytics.GLOBAL_TRACKER.trackEvent("smartCaddie", "Club_Recommendations", analyticsLabel);
                }
                return true;
            }
            2 -> {
                if (!expanded && event.getX() > d) return false;
                return true;
            }
            else -> return true;
        }
    }

    /**
     * Maps the animator's progress onto animFraction: rising while expanding, falling from 1 while
     * collapsing. It then redraws the view.
     */
    private fun updateAnimation(animation: ValueAnimator) {
        if (expanded) {
            animFraction = animator.getAnimatedFraction()
        } else {
            animFraction = 1 - animator.getAnimatedFraction()
        }
        invalidate()
    }

    fun setAIClubListener(listener: OnClubSelectedListener) {
        onClubSelectedListener = listener
    }

    fun setAiHoleIndex(aiHoleIndex: PinState, selectedIndex: Int) {
        Logger4.debug(TAG, "AiHoleIndex:$aiHoleIndex")
        this.aiHoleIndex = aiHoleIndex
        // Slots 1 and 2 fall back to the first club's name when their codes are not positive or
        // are beyond CLUB_CODES.
        val firstClubText = getClubName(aiHoleIndex.value0, "")
        val secondClubText = getClubName(aiHoleIndex.value1, firstClubText)
        val thirdClubText = getClubName(aiHoleIndex.value2, firstClubText)
        Logger4.debug(TAG, "clubsText:[$firstClubText,$secondClubText,$thirdClubText]")
        clubsText = arrayOf(firstClubText, secondClubText, thirdClubText)
        // Three slots are shown only when both the second and third codes are positive; otherwise
        // the view shows a single club.
        clubCount = if (aiHoleIndex.value2 > 0 && aiHoleIndex.value1 > 0) 3 else 1
        this.selectedIndex = selectedIndex
        (getContext() as Activity).runOnUiThread { invalidate() }
    }

    /**
     * clubIndex is 1-based: 1 maps to CLUB_CODES[0]. Zero, negative values or values above
     * CLUB_CODES.size return fallback.
     */
    fun getClubName(clubIndex: Int, fallback: String): String {
        var text = fallback
        if (clubIndex > 0) {
            val clubs = UserSession.CLUB_CODES
            if (clubIndex <= clubs.size) {
                text = clubs[clubIndex - 1]
            }
        }
        return text
    }

    companion object {
        private val TAG: String = makeLogTag(AIClubView::class.java)
    }
}
