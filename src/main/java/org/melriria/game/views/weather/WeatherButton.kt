/*
 * Draws a three-row weather panel (wind speed with a rotated wind arrow, the elevation change from
 * an origin point to a target, and a "More" row) and reports which row a quick tap hit. At
 * construction the view registers as a shot listener on the DatabaseManager instance and
 * unregisters on detach. Each shot change launches a coroutine on the main thread that runs
 * refreshElevations on IO. That step reads the weather sample, picks origin and target from the
 * first AI shot or else the tee and green centres, looks up both elevations by geohash, and sets
 * the elevation icon and heading. The view is then invalidated, and onDraw renders from those
 * shared fields.
 */
package org.melriria.game.views.weather

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.roundToLong
import org.melriria.game.R
import org.melriria.game.data.model.Enums.AiMode
import org.melriria.game.data.model.Enums.GolfUnits
import org.melriria.game.data.room.GygDatabase
import unnamed.TrajectoryModel
import unnamed.Analytics.GLOBAL_TRACKER
import unnamed.DatabaseManager
import unnamed.AppUtils.makeLogTag
import unnamed.Geohash
import unnamed.Logger4
import unnamed.ObjectCache.loadSettings
import unnamed.RoundSessionManager.ShotListener
import unnamed.UnitUtils
import unnamed.WeatherSample
import unnamed.SphericalUtil

class WeatherButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ShotListener {

    private val logTag = makeLogTag(WeatherButton::class.java)

    private var listener: OnWeatherClickListener? = null

    /**
     * Taken from the layout_height attribute, not the measured size, so it can also be one of the
     * negative LayoutParams constants. It sets the panel bottom in onDraw and the row boundaries
     * for taps.
     */
    private var height: Int
    /**
     * Stays 0 until the first onSizeChanged, and onDraw uses it for all horizontal extents.
     */
    private var viewWidth: Int = 0

    private val rect = RectF()
    private val paintT = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintP = Paint(Paint.ANTI_ALIAS_FLAG)
    private val distanceUnits: GolfUnits
    private var aiMode: AiMode = AiMode.AI
    private val shots = DatabaseManager.getInstance()
    /**
     * Null until the first refresh. While null, no text is drawn and the arrow uses a wind
     * direction of 0.
     */
    private var elevationData: WeatherSample? = null
    private var heading: Double = 0.0
    /**
     * Elevations are in metres. The value 0.0 is treated as "not found", and the row then shows a
     * dash.
     */
    private var elevationOri: Double = 0.0
    private var elevationTar: Double = 0.0
    private val arrowIcon = loadIcon(context.resources, R.drawable.ic_wind_direction_indicator_arrow)
    private var elevationIcon = loadIcon(context.resources, R.drawable.ic_elevation_indicator_icon_1_down)
    private val leftIcon = loadIcon(context.resources, R.drawable.ic_format_align_left_black_24dp)

    private var touchDownTime: Long = 0
    private var selectedIndex: Int = 0

    init {
        // Read once, so a later change of units is not picked up by this view.
        distanceUnits = loadSettings().distance_uom
        paintT.color = Color.WHITE
        paintT.textSize = UnitUtils.spToPx(context.resources, 12f)
        paintT.style = Paint.Style.FILL_AND_STROKE
        paintT.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        paintP.style = Paint.Style.FILL_AND_STROKE
        // Pairs with the removal in onDetachedFromWindow.
        shots.addListener(this)

        val a = context.obtainStyledAttributes(
            attrs, intArrayOf(
                android.R.attr.id,
                android.R.attr.background,
                android.R.attr.layout_width,
                android.R.attr.layout_height
            )
        )
        // Index 3 is layout_height's position in the attribute array above, so the two must stay
        // in the same order.
        height = a.getLayoutDimension(3, ViewGroup.LayoutParams.MATCH_PARENT)
        a.recycle()
    }

    /**
     * In TOURNAMENT mode the current layout height is integer-divided by three (300 px becomes
     * 100). This needs layoutParams to be set, so it must be called after the view has a parent.
     */
    fun setAiMode(aiMode: AiMode) {
        this.aiMode = aiMode
        if (aiMode == AiMode.TOURNAMENT) {
            val params = layoutParams
            params.height /= 3
            layoutParams = params
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        if (isInEditMode) return

        // The dark background is a rectangle whose right corners are rounded by pieces: a top and
        // bottom strip, two quarter arcs, and a body between them. Its left edge starts off-canvas
        // at -rectWidthHeight, so the left side shows square.
        paintP.color = Color.parseColor("#090909")
        val rectWidthHeight = UnitUtils.dipToPx(context.resources, 15f)
        val margin = UnitUtils.dipToPx(context.resources, 5f)
        val bottom = height - margin
        // Outside AI mode the background runs down to the bottom of the canvas
        val bot = if (aiMode == AiMode.AI) bottom else canvas.height.toFloat()
        val start = margin
        // Despite the name, this is the usable height. For height 300 and margin 5: bottom 295,
        // top 290, sep1 290*.33+5 = 100.7, sep2 196.4.
        val top = bottom - start
        val right = viewWidth - start
        val sep1 = top * .33f + start
        val sep2 = top * .66f + start
        rect.set(-rectWidthHeight, start, right - rectWidthHeight / 2, start + rectWidthHeight / 2)
        canvas.drawRect(rect, paintP)
        rect.set(
            -rectWidthHeight,
            bot - rectWidthHeight / 2,
            right - rectWidthHeight / 2,
            bot.toFloat()
        )
        canvas.drawRect(rect, paintP)
        rect.set(right - rectWidthHeight, start, right.toFloat(), start + rectWidthHeight)
        canvas.drawArc(rect, 270f, 90f, true, paintP)
        rect.set(
            right - rectWidthHeight,
            bot - rectWidthHeight,
            right.toFloat(),
            bot.toFloat()
        )
        canvas.drawArc(rect, 0f, 90f, true, paintP)

        rect.set(-rectWidthHeight, start + rectWidthHeight / 2, right.toFloat(), bot - rectWidthHeight / 2)
        canvas.drawRect(rect, paintP)

        paintP.color = Color.parseColor("#cccccc")
        canvas.drawLine(0f, sep1, viewWidth - margin, sep1, paintP)
        canvas.drawLine(0f, sep2, viewWidth - margin, sep2, paintP)

        var windDirection = 0.0

        elevationData?.let {
            // Vertical offset of the text inside each of the three rows
            val textOffset = (sep1 - margin)/2 + margin
            windDirection = it.windDirection.toDouble()

            // Speeds are converted with kphToMph only for non-metre units, so the sample's speed
            // is used as kph.
            val windSpeed = (if (distanceUnits === GolfUnits.METER) it.windSpeed else WeatherSample.kphToMph(it.windSpeed)).roundToLong()

            val windSpeedUom: String = if (distanceUnits === GolfUnits.METER) "kph" else "mph"

            canvas.drawText(
                String.format(
                    Locale.US,
                    "%d %s",
                    windSpeed,
                    windSpeedUom
                ), viewWidth * .37f, margin + textOffset, paintT
            )

            val elevationDiffUom: String = if (distanceUnits === GolfUnits.METER) "mtrs" else "ft"
            var elevationDiffS: String
            // If either elevation is missing the row shows "- ft" or "- mtrs". A NaN difference
            // also shows as a dash.
            if (elevationOri == 0.0 || elevationTar == 0.0) {
                elevationDiffS = String.format(Locale.US, "- %s", elevationDiffUom)
            } else {
                var elevationDiff = elevationTar - elevationOri
                if (distanceUnits !== GolfUnits.METER) elevationDiff = UnitUtils.metresToFeet(elevationDiff)
                val elevationDiffStr: String = if (elevationDiff.isNaN()) "-" else elevationDiff.roundToLong().toString()
                elevationDiffS = String.format(Locale.US, "%s %s", elevationDiffStr, elevationDiffUom)
            }
            canvas.drawText(
                elevationDiffS, viewWidth * .37f, sep1 + textOffset, paintT
            )

            canvas.drawText(
                "More", viewWidth * .37f, textOffset + sep2, paintT
            )
        }

        // The arrow angle is relative to the origin-to-target heading. For heading 90 and wind 45
        // the angle is 135. For heading 300 and wind 10 it is -110, which wraps to 250.
        var windRot: Float = (-heading + windDirection + 180.0).toFloat()
        if (windRot < 0) windRot += 360f

        val iconStart = UnitUtils.dipToPx(context.resources, 10f)
        if (arrowIcon != null) {
            canvas.save()
            // Each icon is a square of one third of the usable height minus iconStart, rotated
            // about its own centre.
            val arrowRectWidthHeight = top / 3 - iconStart
            arrowIcon.setBounds(iconStart.toInt(), iconStart.toInt(), (iconStart + arrowRectWidthHeight).toInt(), (iconStart + arrowRectWidthHeight).toInt())

            canvas.rotate(windRot, iconStart + arrowRectWidthHeight/2, iconStart + arrowRectWidthHeight/2)
            arrowIcon.draw(canvas)
            canvas.restore()
        }

        val elevationRectWidth = top / 3 - iconStart
        elevationIcon?.setBounds(iconStart.toInt(), (sep1 + iconStart/2).toInt(), (iconStart + elevationRectWidth).toInt(), (sep1 + iconStart/2 + elevationRectWidth).toInt())
        elevationIcon?.draw(canvas)

        if (leftIcon != null) {
            // The left icon is half a row high and centred vertically in the third row.
            val leftIconWidthHeight = top / 3 / 2
            val leftIconTop = sep2 + (top / 3 - leftIconWidthHeight) / 2

            canvas.save()

            leftIcon.setBounds(
                iconStart.toInt(),
                leftIconTop.toInt(),
                (iconStart + leftIconWidthHeight).toInt(),
                (leftIconTop + leftIconWidthHeight).toInt()
            )
            leftIcon.draw(canvas)
            canvas.restore()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }

        // Only a down-to-up gap under 200 ms counts as a tap. Returning true for every event keeps
        // the view receiving the UP after the DOWN.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                if (System.currentTimeMillis() - touchDownTime < 200) {
                    selectedIndex = when {
                        // The row is chosen from thirds of the attribute height. For height 300, a
                        // tap at y 120 gives index 1.
                        event.y < height * 0.33 -> 0
                        event.y < height * 0.66 -> 1
                        else -> 2
                    }
                    performClick()
                }
            }
        }
        return true
    }

    @Override
    override fun performClick(): Boolean {
        super.performClick()
        listener?.onWeatherClick(selectedIndex)
        GLOBAL_TRACKER.trackEvent("WEATHER", "CLICK", "Weather button: $selectedIndex")
        return true
    }

    override fun setVisibility(visibility: Int) {
        // This early return keeps the slide animation from replaying when the visibility is
        // already the requested value.
        if(super.getVisibility() == visibility)
            return

        super.setVisibility(visibility)
        val animId = if(visibility == View.VISIBLE) R.anim.slide_in_left else R.anim.slide_out_left
        startAnimation(AnimationUtils.loadAnimation(context, animId))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The round's shot listeners outlive the screen: a button gone from it stops listening.
        shots.listeners?.remove(this)
    }

    fun setWeatherClickListener(listener: OnWeatherClickListener) {
        this.listener = listener
    }

    interface OnWeatherClickListener {
        fun onWeatherClick(index: Int)
    }

    companion object {
        /**
         * Returns null if the resource cannot be inflated, and every drawing site checks for that.
         */
        private fun loadIcon(res: Resources, resId: Int): VectorDrawableCompat? {
            return VectorDrawableCompat.create(res, resId, null)
        }

    }

    @Override
    override fun onShotsChanged(aiShots: ArrayList<TrajectoryModel>?) {
        // On the main thread, so invalidate() may touch the view; refreshElevations works on IO.
        GlobalScope.launch(Dispatchers.Main) {
            // async inside the main-thread launch only awaits refreshElevations, which switches to
            // IO itself. invalidate runs back on the main thread and only when the result is true.
            val deferred = async { refreshElevations(aiShots) }
            if (deferred.await()) {
                invalidate()
            }
        }
    }

    /**
     * Returns false only when there is no context. Early exits for missing locations still return
     * true, so the newly read weather sample is drawn.
     */
    private suspend fun refreshElevations(aiShots: ArrayList<TrajectoryModel>?) = withContext(Dispatchers.IO) {

        val res = context?.resources ?: return@withContext false

        // The weather sample is queried with the current time truncated to the hour. It is read
        // before the location checks, so weather updates even when no origin or target can be
        // found.
        elevationData = GygDatabase.getInstance().weatherDao().queryBefore(WeatherSample.truncateToHour(System.currentTimeMillis()))

        val locOri: LatLng
        val locTar: LatLng

        // The first AI shot's location and target take precedence. Without shots, the current
        // hole's tee centre (for the user's gender) and green centre are used.
        if (aiShots != null && aiShots.size >= 1) {
            locOri = aiShots[0].location ?: return@withContext true
            locTar = aiShots[0].targetLocation ?: return@withContext true
        }
        else {
            val centres = shots.currentHolePolygons
            if (centres != null) {
                val teePolygon = centres.getTeePolygon(shots.userGender)
                val greenPolygon = centres.greenPolygon
                // Each polygon's build() is called before its centre is read.
                teePolygon?.build()
                greenPolygon?.build()
                locOri = teePolygon?.centre ?: return@withContext true
                locTar = greenPolygon?.centre ?: return@withContext true
            }
            else {
                return@withContext true
            }
        }

        // The DAO is keyed by the first 9 geohash characters, and substring throws if encode
        // returns fewer.
        val geoHashOri = Geohash.encode(locOri.latitude, locOri.longitude).substring(0, 9)
        val geoHashTar = Geohash.encode(locTar.latitude, locTar.longitude).substring(0, 9)

        // Any lookup failure zeroes both elevations, which the drawing code shows as a dash.
        try {
            elevationOri = GygDatabase.getInstance().elevationDao().getElevation(geoHashOri)
            elevationTar = GygDatabase.getInstance().elevationDao().getElevation(geoHashTar)
        }
        catch (ex: Exception) {
            Logger4.error(logTag, "Handled - $ex:", ex)
            elevationOri = 0.0
            elevationTar = 0.0
        }

        if (elevationOri == 0.0) {
            Logger4.warn(logTag, "Didn't find elevation for geoHashOri: $geoHashOri")
        }

        if (elevationTar == 0.0) {
            Logger4.warn(logTag, "Didn't find elevation for geoHashTar: $geoHashTar")
        }

        val elevationDiff = elevationTar - elevationOri
        // Branches are tried in order, so shared boundaries go to the earlier one: 0.0 gives 1-up,
        // and 1.2192 also gives 1-up. A difference of 2.0 gives 2-up, and -5.0 gives 3-down. A NaN
        // difference matches nothing and keeps the previous icon.
        elevationIcon = when {
            elevationDiff in 0.0..1.2192 -> loadIcon(res, R.drawable.ic_elevation_indicator_icon_1_up)
            elevationDiff in 1.2192..3.9624 -> loadIcon(res, R.drawable.ic_elevation_indicator_icon_2_up)
            elevationDiff > 3.9624 -> loadIcon(res, R.drawable.ic_elevation_indicator_icon_3_up)
            elevationDiff in -1.2192..0.0 -> loadIcon(res, R.drawable.ic_elevation_indicator_icon_1_down)
            elevationDiff in -3.9624..-1.2192 -> loadIcon(res, R.drawable.ic_elevation_indicator_icon_2_down)
            elevationDiff < -3.9624 -> loadIcon(res, R.drawable.ic_elevation_indicator_icon_3_down)
            else -> elevationIcon
        }

        heading = SphericalUtil.computeHeading(locOri, locTar)
        Logger4.debug(logTag, "locOri:  $locOri, locTar: $locTar, elOri: $elevationOri, elTar: $elevationTar, geoHashOri: $geoHashOri, geoHashTar: $geoHashTar")
        // Negative headings are shifted into 0..360, so -90 becomes 270 before onDraw subtracts it
        // from the wind direction.
        if (heading < 0) heading += 360

        return@withContext true
    }
}
