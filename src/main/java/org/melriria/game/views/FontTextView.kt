/*
 * A text view that picks a bundled font from a styled attribute, loads it on a background thread
 * and applies it on the main thread. Construction reads two attributes: an integer code that maps
 * to a FontType, and a flag that sends all text through ClubNameFormatter as spannable text.
 * setFont records a FontTask as the view's pending task and starts a new thread running
 * FontRunnable. That thread loads the typeface, switching to a bold or italic file where one
 * exists, then posts the task to a main-looper Handler. The handler applies the typeface only if
 * that task is still pending, so a later setFont call wins over slower earlier loads.
 */
package org.melriria.game.views

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import org.melriria.game.R
import unnamed.ClubNameFormatter
import androidx.core.content.res.ResourcesCompat


open class FontTextView : AppCompatTextView {

    // Loads typefaces on a background thread and applies them on the main thread.
    object FontLoader {
        /**
         * Each start call overwrites this with the newest thread, while earlier threads keep
         * running.
         */
        var thread: Thread? = null

        val handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val task = msg.obj as FontTask
                val view = task.view
                if (msg.what == 1) {
                    // Identity check against the view's latest task: after setFont(A) then
                    // setFont(B), a result for A that arrives last is dropped.
                    if (view.pendingFontTask === task)
                        view.setTypeface(task.typeface, task.style)
                } else
                    super.handleMessage(msg)
            }
        }

        fun start(fontRunnable: FontRunnable) {
            thread = Thread(fontRunnable)
            thread!!.start()
        }

        fun postFontTask(fontTask: FontTask, what: Int) {
            // Only code 1 is forwarded; any other value is dropped, and the view keeps its current
            // typeface.
            if (what == 1)
                handler.obtainMessage(what, fontTask).sendToTarget()
        }
    }

    /**
     * fontId is a font resource id that loadTypeface passes to ResourcesCompat.getFont.
     */
    enum class FontType(val fontId: Int) {
        GIBSON_REGULAR(R.font.gibson_regular),
        GIBSON_BOLD(R.font.gibson_bold),
        GIBSON_SEMI_BOLD(R.font.gibson_semi_bold),
        GIBSON_ITALIC(R.font.gibson_italic),
        CLOCKOPIA(R.font.clockopia),
        ROBOTO_BOLD(R.font.roboto_bold),
        ROBOTO_REGULAR(R.font.roboto_regular),
        ROBOTO_CONDENSED_BOLD(R.font.roboto_condensed_bold),
        OPEN_SANS_CON_BOLD(R.font.open_sans_cond_bold),
        ROBOTO_MEDIUM(R.font.roboto_medium),
        PROXIMA_NOVA_REGULAR(R.font.proxima_nova_regular),
        PROXIMA_NOVA_MEDIUM(R.font.proxima_nova_medium),
        PROXIMA_NOVA_LIGHT(R.font.proxima_nova_light),
        PROXIMA_NOVA_BOLD(R.font.proxima_nova_bold),
        PROXIMA_NOVA_SEMI_BOLD(R.font.proxima_nova_semi_bold),
        POPPINS_REGULAR(R.font.poppins_regular),
        POPPINS_MEDIUM(R.font.poppins_medium),
        POPPINS_BOLD(R.font.poppins_bold),
        POPPINS_SEMI_BOLD(R.font.poppins_semibold);
    }

    var useSpans = false

    private var pendingFontTask: FontTask? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs, defStyleAttr)
    }

    fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val theme = context.theme
        val styleable = R.styleable.FontTextView

        val a = theme.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0)

        // Indices 0 and 1 follow the attribute order in R.styleable.FontTextView.
        val fontType = a.getInt(0, -1)
        // A missing font attribute gives -1, which matches no code below and ends in
        // Typeface.DEFAULT.
        useSpans = a.getBoolean(1, false)

        a.recycle()

        var style = 0
        // Keeps the style already set by the superclass (for example, bold from textStyle), so the
        // new font carries it too.
        if (super.getTypeface() != null) {
            style = super.getTypeface()!!.style
        }

        if (useSpans) {
            // Text set during the superclass constructor went through setText before useSpans was
            // read, so reassigning it runs it through the formatter.
            text = text
        }

        // Codes 1001–1018 map to fonts; ROBOTO_BOLD has no code and is reached only through
        // loadStyledTypeface.
        val font = when (fontType) {
            1001 -> FontType.GIBSON_REGULAR
            1002 -> FontType.CLOCKOPIA
            1003 -> FontType.ROBOTO_REGULAR
            1004 -> FontType.ROBOTO_CONDENSED_BOLD
            1005 -> FontType.OPEN_SANS_CON_BOLD
            1006 -> FontType.ROBOTO_MEDIUM
            1007 -> FontType.PROXIMA_NOVA_REGULAR
            1008 -> FontType.PROXIMA_NOVA_MEDIUM
            1009 -> FontType.PROXIMA_NOVA_LIGHT
            1010 -> FontType.PROXIMA_NOVA_BOLD
            1011 -> FontType.GIBSON_BOLD
            1012 -> FontType.GIBSON_SEMI_BOLD
            1013 -> FontType.PROXIMA_NOVA_SEMI_BOLD
            1014 -> FontType.GIBSON_ITALIC
            1015 -> FontType.POPPINS_REGULAR
            1016 -> FontType.POPPINS_MEDIUM
            1017 -> FontType.POPPINS_BOLD
            1018 -> FontType.POPPINS_SEMI_BOLD
            else -> null
        }

        if (font == null) {
            // Unknown codes set the typeface synchronously, with no background thread.
            super.setTypeface(Typeface.DEFAULT, style)
        } else {
            setFont(font, style)
        }
    }

    class FontRunnable(private val fontTask: FontTask) : Runnable {
        override fun run() {
            val context = fontTask.view.context
            // Runs on the worker thread; the lateinit typeface is assigned before posting, so the
            // handler reads an initialized value.
            fontTask.typeface = loadStyledTypeface(context, fontTask.typeFont, fontTask.style)
            fontTask.postResult(1)
        }
    }

    class FontTask(val view: FontTextView, val typeFont: FontType, val style: Int) {
        lateinit var typeface: Typeface

        fun postResult(result: Int) {
            FontLoader.postFontTask(this, result)
        }
    }

    @JvmOverloads
    fun setFont(typeFont: FontType, style: Int = 0) {
        val task = FontTask(this, typeFont, style)
        // Set before the thread starts, so the handler's identity check can already match this
        // task.
        pendingFontTask = task
        FontLoader.start(FontRunnable(task))
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        if (useSpans) {
            // Null text is formatted as an empty string, and the requested buffer type is replaced
            // by SPANNABLE.
            val formatted = ClubNameFormatter(context, (text ?: "").toString())
                .format()
                .build()
            super.setText(
                formatted,
                TextView.BufferType.SPANNABLE
            )
        } else {
            super.setText(text, type)
        }
    }

    companion object {

        @JvmStatic
        fun loadTypeface(context: Context, typeFont: FontType): Typeface {
            var typeface = ResourcesCompat.getFont(context, typeFont.fontId)
            // getFont can return null, and then the platform default is used.
            if (typeface == null) {
                typeface = Typeface.DEFAULT
            }
            return typeface
        }

        @JvmStatic
        fun loadStyledTypeface(context: Context, typeFont: FontType, style: Int): Typeface {
            var fontIdentifier = typeFont
            // Examples: GIBSON_REGULAR with ITALIC becomes GIBSON_ITALIC; GIBSON_REGULAR with BOLD
            // or BOLD_ITALIC becomes GIBSON_BOLD; ROBOTO_REGULAR with bold becomes ROBOTO_BOLD;
            // all other fonts stay as given.
            if (style == Typeface.ITALIC && fontIdentifier == FontType.GIBSON_REGULAR)
                fontIdentifier = FontType.GIBSON_ITALIC
            else if (style == Typeface.BOLD || style == Typeface.BOLD_ITALIC) {
                when (fontIdentifier) {
                    FontType.GIBSON_REGULAR -> fontIdentifier = FontType.GIBSON_BOLD
                    FontType.ROBOTO_REGULAR -> fontIdentifier = FontType.ROBOTO_BOLD
                    else -> {
                    }
                }
            }
            return loadTypeface(context, fontIdentifier)
        }
    }
}
