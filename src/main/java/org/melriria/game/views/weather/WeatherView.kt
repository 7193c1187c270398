/*
 * Shows one weather sample as a slide-up panel: temperature, summary, a background image and four
 * expandable WeatherDataView rows. Each constructor calls initViews, so every lateinit view is
 * bound before any other method runs. show() makes the parent visible, opens one row, resets the
 * time tab to 0 and calls BlobCache.requestTimeStatus, passing this view as its ResultListener;
 * showWeather, that interface's method, fills in the text, picks a background drawable decoded on
 * a worker thread, and forwards the sample to the four rows. Tab clicks change selectedTab and
 * re-request, while bgResId and iconSize are shared with the background decode.
 */
package org.melriria.game.views.weather

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.Locale
import org.melriria.game.R
import org.melriria.game.data.model.Enums
import org.melriria.game.views.FontTextView
import unnamed.Analytics
import unnamed.BitmapUtils
import unnamed.BlobCache
import unnamed.Logger4
import unnamed.ObjectCache
import unnamed.ResultListener
import unnamed.WeatherSample
import unnamed.makeLogTag

class WeatherView : RelativeLayout, View.OnClickListener, ResultListener {

    companion object {
        val LOG_TAG: String = makeLogTag(WeatherView::class.java)

        // Decodes the background bitmap off the main thread and hands it to the main looper.
        fun loadIcon(view: WeatherView, resId: Int) {
            val resources: Resources = view.context.resources
            // iconSize is half the view width, set in onSizeChanged, and stays 0 until the first
            // size change; a 720 px wide view decodes at 360x360.
            val w: Int = view.iconSize
            val h: Int = w
            val bmpIcon: Bitmap = BitmapUtils.decodeScaledResource(resources, resId, w, h)
            Handler(view.context.mainLooper).post {
                // showWeather may have switched bgResId to another drawable while this decode ran,
                // so a stale bitmap is dropped rather than overwriting the newer one.
                if (view.bgResId == resId) {
                    applyIcon(view, bmpIcon)
                }
            }
        }

        fun applyIcon(view: WeatherView, bmpIcon: Bitmap) {
            view.imgIcon.setImageBitmap(bmpIcon)
        }

        /**
         * Hides the view as INVISIBLE, not GONE, once the slide-out ends, so it keeps its layout
         * space; hide() attaches it to the parent view.
         */
        class HideOnAnimationEnd(val view: View) : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {

                view.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationStart(animation: Animation) {

            }
        }
    }

    lateinit var toAnimate: View
    lateinit var txtTemperature: TextView
    lateinit var txtDegrees: TextView
    lateinit var txtSummary: TextView
    lateinit var imgIcon: ImageView
    lateinit var txtNow: FontTextView
    lateinit var txt2Hours: FontTextView
    lateinit var txt4Hours: FontTextView
    lateinit var wdvWind: WeatherDataView
    lateinit var wdvPressure: WeatherDataView
    lateinit var wdvElevation: WeatherDataView
    lateinit var wdvHumidity: WeatherDataView
    var iconSize: Int = 0
    var bgResId: Int = 0
    /**
     * Read once per instance; METER shows Celsius, and any other unit converts to Fahrenheit in
     * showWeather.
     */
    val distanceUnits: Enums.GolfUnits
    /**
     * Set at the start of show() and hide(), before their animations finish.
     */
    var shown: Boolean = false
    /**
     * 0, 1 and 2 match the now, 2-hour and 4-hour labels, and the value is passed to
     * BlobCache.requestTimeStatus.
     */
    var selectedTab: Int = 0

    constructor(context: Context) : super(context) {

        distanceUnits = ObjectCache.loadSettings().distance_uom

        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        distanceUnits = ObjectCache.loadSettings().distance_uom

        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        distanceUnits = ObjectCache.loadSettings().distance_uom

        initViews()
    }

    fun initViews() {

        // Attaches the layout to this view, so the following findViewById calls find its children.
        LayoutInflater.from(context).inflate(R.layout.view_weather, this, true)

        toAnimate = findViewById<View>(R.id.ll_weather_to_animate)
        txtTemperature = findViewById<TextView>(R.id.txt_weather_temperature)
        txtDegrees = findViewById<TextView>(R.id.txt_weather_degrees)
        txtSummary = findViewById<TextView>(R.id.txt_weather_summary)
        imgIcon = findViewById<ImageView>(R.id.img_weather_bg)
        txtNow = findViewById<FontTextView>(R.id.txt_weather_now)
        txt2Hours = findViewById<FontTextView>(R.id.txt_weather_2_hours)
        txt4Hours = findViewById<FontTextView>(R.id.txt_weather_4_hours)
        wdvWind = findViewById<WeatherDataView>(R.id.wdv_wind)
        wdvPressure = findViewById<WeatherDataView>(R.id.wdv_air_pressure)
        wdvElevation = findViewById<WeatherDataView>(R.id.wdv_elevation)
        wdvHumidity = findViewById<WeatherDataView>(R.id.wdv_humidity)

        txtNow.setOnClickListener(this)
        txt2Hours.setOnClickListener(this)
        txt4Hours.setOnClickListener(this)

        wdvWind.setStatusListener(this)
        wdvPressure.setStatusListener(this)
        wdvElevation.setStatusListener(this)
        wdvHumidity.setStatusListener(this)
    }

    fun show(btnPressed: Int) {

        Logger4.debug(LOG_TAG, "show - btnPressed: $btnPressed")

        shown = true

        (parent as View).visibility = View.VISIBLE

        // The parent is made visible before the slide-in starts; hide() makes it invisible again
        // only after its slide-out ends.
        val animIn: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up)
        toAnimate.startAnimation(animIn)

        // Every show starts on the now tab, whatever was selected before it was last hidden.
        selectedTab = 0

        // A btnPressed of 1 opens elevation; any other value, such as 0, opens wind.
        val toOpen: WeatherDataView = if (btnPressed == 1) wdvElevation else wdvWind

        toOpen.open()
        updateSelection(toOpen)
        updateFonts()

        BlobCache.requestTimeStatus(this, selectedTab)

        Analytics.GLOBAL_TRACKER.sendEvent("smartCaddie", "weather_btn", "show")
    }

    fun hide() {

        Logger4.debug(LOG_TAG, "hide")

        shown = false

        val animOut: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_down)
        val parentView = parent as View

        // The animation runs on toAnimate, but the listener hides the whole parent when it ends.
        animOut.setAnimationListener(HideOnAnimationEnd(parentView))

        toAnimate.startAnimation(animOut)
    }

    fun updateFonts() {
        // The selected label is bold and the other two are light; any other selectedTab value
        // leaves the fonts as they are.
        when (selectedTab) {
            0 -> {
                txtNow.setFont(FontTextView.FontType.PROXIMA_NOVA_BOLD)
                txt2Hours.setFont(FontTextView.FontType.PROXIMA_NOVA_LIGHT)
                txt4Hours.setFont(FontTextView.FontType.PROXIMA_NOVA_LIGHT)
            }
            1 -> {
                txtNow.setFont(FontTextView.FontType.PROXIMA_NOVA_LIGHT)
                txt2Hours.setFont(FontTextView.FontType.PROXIMA_NOVA_BOLD)
                txt4Hours.setFont(FontTextView.FontType.PROXIMA_NOVA_LIGHT)
            }
            2 -> {
                txtNow.setFont(FontTextView.FontType.PROXIMA_NOVA_LIGHT)
                txt2Hours.setFont(FontTextView.FontType.PROXIMA_NOVA_LIGHT)
                txt4Hours.setFont(FontTextView.FontType.PROXIMA_NOVA_BOLD)
            }
        }
    }

    /**
     * Closes every row except wdv, giving an accordion effect; opening wdv is left to the caller,
     * as show() does.
     */
    fun updateSelection(wdv: WeatherDataView) {

        if (wdv != wdvWind) {
            wdvWind.close()
        }
        if (wdv != wdvPressure) {
            wdvPressure.close()
        }
        if (wdv != wdvElevation) {
            wdvElevation.close()
        }
        if (wdv != wdvHumidity) {
            wdvHumidity.close()
        }
    }


    override fun onClick(v: View?) {

        if (v == null) {
            return
        }

        val oldTab: Int = selectedTab

        // Clicks on any other id keep the current tab, so the check below skips the refetch.
        selectedTab = when (v.id) {
            txtNow.id -> 0
            txt2Hours.id -> 1
            txt4Hours.id -> 2
            else -> selectedTab
        }

        // Tapping the tab that is already selected sends no new request.
        if (selectedTab != oldTab) {
            updateFonts()
            BlobCache.requestTimeStatus(this, selectedTab)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The image is made a square as wide as the view, while the bitmap is decoded at half that
        // size; w=720 gives 720x720 params and a 360 iconSize.
        iconSize = w / 2

        val imgParams: ViewGroup.LayoutParams = imgIcon.layoutParams
        imgParams.width = w
        imgParams.height = w

        imgIcon.layoutParams = imgParams
    }

    fun isShowing(): Boolean {

        return shown
    }

    override fun showWeather(weatherSample: WeatherSample?) {

        // A null sample is ignored, and the previous values stay on screen.
        if (weatherSample == null) {
            return
        }

        val temp: Double = if (distanceUnits == Enums.GolfUnits.METER) {
            weatherSample.temperature
        } else {
            WeatherSample.celsiusToFahrenheit(weatherSample.temperature)
        }

        // Math.round on a Double gives a Long, so %d prints a whole number: 21.5 becomes "22" and
        // -0.4 becomes "0".
        txtTemperature.text = "%d".format(Locale.US, Math.round(temp))
        txtSummary.text = weatherSample.summary

        // Any icon string not listed, including an unknown one, falls back to the sunny
        // background.
        val newResId: Int = when (weatherSample.icon) {
            "clear-day", "clear-night" -> R.drawable.weather_sunny_bg
            "rain" -> R.drawable.weather_raining_bg
            "snow" -> R.drawable.weather_snowing_bg
            "sleet" -> R.drawable.weather_sleeting_bg
            "wind" -> R.drawable.weather_windy_bg
            "fog" -> R.drawable.weather_foggy_bg
            "cloudy" -> R.drawable.weather_cloudy_bg
            "partly-cloudy-day", "partly-cloudy-night" -> R.drawable.weather_partly_sunny_bg
            else -> R.drawable.weather_sunny_bg
        }

        // A decode only starts when the drawable changes; storing newResId lets loadIcon's posted
        // check reject this result if a later sample picks another drawable.
        if (bgResId != newResId) {
            object : Thread() {
                override fun run() {
                    loadIcon(this@WeatherView, newResId)
                }
            }.start()

            bgResId = newResId
        }

        // Every row gets each sample, whether it is open or closed.
        wdvWind.updateWeather(weatherSample)
        wdvPressure.updateWeather(weatherSample)
        wdvElevation.updateWeather(weatherSample)
        wdvHumidity.updateWeather(weatherSample)
    }
}
