/*
 * Builds an accept/decline dialog in code from the builder's settings. onCreate drops the window
 * title and sets the view from buildContent, which stacks the title, message, divider and button
 * row in a white rounded column. When showCloseButton is set, buildContent wraps that column in a
 * frame with a close mark in the top-right corner. text, button, buttonParams and dp apply the
 * builder's typeface, sizes, colours, styles and width mode to each child. Each button tells
 * listener, if set, and then dismisses, while the close mark cancels without calling listener.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * An accept/decline dialog laid out from an [AcceptDialogBuilder]: title, message, an optional
 * divider and close button, and the two buttons, which tell [listener] and close the dialog.
 */
class DialogHelper(private val builder: AcceptDialogBuilder) : Dialog(builder.activity) {
    /**
     * May stay null, in which case the buttons only dismiss the dialog.
     */
    var listener: DialogListener? = null

    interface DialogListener {
        fun onAccept(dialog: DialogHelper)
        fun onDecline(dialog: DialogHelper)
    }

    /**
     * The fields are read when onCreate first builds the view, so changes made after the dialog is
     * shown do not appear.
     */
    class AcceptDialogBuilder(val activity: Activity, val title: String?, val positiveText: String) {
        var message: String? = null
        /** No decline button when null. */
        var negativeText: String? = null
        /**
         * Adds a 1 px light grey line between the text and the buttons.
         */
        var showDivider: Boolean = true
        /**
         * With null, setTypeface falls back to the default family but still applies the bold or
         * normal style.
         */
        var typeface: Typeface? = null
        /**
         * With STYLE_FILLED this colour fills the button and the text turns white.
         */
        var positiveTextColor: Int = Color.BLACK
        var negativeTextColor: Int = Color.BLACK
        var showCloseButton: Boolean = false
        /** One of [STYLE_FILLED], [STYLE_OUTLINED], [STYLE_TEXT]. */
        var positiveButtonStyle: Int = STYLE_FILLED
        var negativeButtonStyle: Int = STYLE_TEXT
        /** Buttons share the whole width instead of sitting at the end. */
        var fullWidth: Boolean = false
        /** Text sizes in px; 0 keeps the default size. */
        var titleSize: Int = 0
        var contentSize: Int = 0
        var positiveButtonSize: Int = 0
        var negativeButtonSize: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because the window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(buildContent())
    }

    private fun buildContent(): View {
        val context = builder.activity
        val padding = dp(20)
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The bottom padding is smaller than the 20 dp on the other sides, because the buttons
            // bring their own height.
            setPadding(padding, padding, padding, dp(8))
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = dp(8).toFloat()
            }
        }
        builder.title?.let {
            column.addView(text(it, builder.titleSize, Typeface.BOLD))
        }
        builder.message?.let {
            column.addView(text(it, builder.contentSize, Typeface.NORMAL).apply { setPadding(0, dp(12), 0, dp(12)) })
        }
        if (builder.showDivider) {
            // The height is 1 raw pixel, not dp, so the line stays thin on every density.
            column.addView(View(context).apply { setBackgroundColor(Color.LTGRAY) },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        }
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // Without fullWidth, the buttons sit at the end of the row; with it, their weights
            // fill the row and this gravity has no visible effect.
            gravity = Gravity.END
        }
        // The decline button is added first, so it sits before the accept button.
        builder.negativeText?.let {
            buttons.addView(button(it, builder.negativeTextColor, builder.negativeButtonStyle, builder.negativeButtonSize) {
                // The listener is called before dismiss, so it still sees the dialog while it is
                // showing.
                listener?.onDecline(this)
                dismiss()
            }, buttonParams())
        }
        buttons.addView(button(builder.positiveText, builder.positiveTextColor, builder.positiveButtonStyle, builder.positiveButtonSize) {
            listener?.onAccept(this)
            dismiss()
        }, buttonParams())
        column.addView(buttons)

        if (!builder.showCloseButton) return column
        val frame = FrameLayout(context)
        frame.addView(column)
        frame.addView(TextView(context).apply {
            text = "\u00D7"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            setPadding(dp(12), dp(4), dp(12), dp(4))
            // Uses cancel instead of dismiss, so neither listener method runs.
            setOnClickListener { cancel() }
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        return frame
    }

    private fun text(value: String, sizePx: Int, style: Int) = TextView(builder.activity).apply {
        text = value
        setTextColor(Color.BLACK)
        setTypeface(builder.typeface, style)
        // A size of 0 or below keeps the theme's default text size.
        if (sizePx > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx.toFloat())
    }

    private fun button(label: String, color: Int, style: Int, sizePx: Int, onClick: () -> Unit) =
        Button(builder.activity).apply {
            text = label
            isAllCaps = false
            typeface = builder.typeface
            if (sizePx > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx.toFloat())
            // Any style value other than FILLED or OUTLINED, including STYLE_TEXT, gives a
            // transparent background with coloured text.
            when (style) {
                STYLE_FILLED -> {
                    setTextColor(Color.WHITE)
                    background = GradientDrawable().apply { setColor(color); cornerRadius = dp(4).toFloat() }
                }
                STYLE_OUTLINED -> {
                    setTextColor(color)
                    background = GradientDrawable().apply { setStroke(dp(1), color); cornerRadius = dp(4).toFloat() }
                }
                else -> {
                    setTextColor(color)
                    setBackgroundColor(Color.TRANSPARENT)
                }
            }
            setOnClickListener { onClick() }
        }

    /**
     * With fullWidth, each button gets width 0 and weight 1, so two buttons each take half the
     * row.
     */
    private fun buttonParams() = if (builder.fullWidth) {
        LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
    } else {
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Multiplies by the display density and truncates; for example, dp(8) at density 2.75 gives 22
     * px.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), builder.activity.resources.displayMetrics).toInt()

    companion object {
        const val STYLE_FILLED = 0
        const val STYLE_OUTLINED = 1
        const val STYLE_TEXT = 2
    }
}
