/*
 * Builds the PIN keypad by inflating the key layout into a 3-column GridLayout and giving each
 * digit button and the delete button a click handler. Each tap becomes a KeyboardKey and goes to
 * the KeypadListener set through setKeyboardButtonClickedListener. onPinComplete follows every
 * tap, so the listener decides whether the entry is finished.
 */
package cc.symero.symero.component.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.GridLayout
import cc.symero.symero.R
import keyboard.KeyboardKey
import keypad.KeypadListener

/**
 * The PIN keypad: digits 1-9, 0 and delete in a 3-column grid. Every tap tells the listener the
 * key, then that the entry may be complete.
 */
class KeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridLayout(context, attrs, defStyleAttr) {

    private var listener: KeypadListener? = null

    init {
        columnCount = 3
        LayoutInflater.from(context).inflate(R.layout.view_pin_keyboard, this, true)
        // The index in KEY_IDS is the digit sent, so the button at index 3 sends KeyboardKey(3).
        // The array must stay in order from 0 to 9.
        KEY_IDS.forEachIndexed { digit, id ->
            findViewById<android.view.View>(id)!!.setOnClickListener { press(KeyboardKey(digit)) }
        }
        // The !! makes construction fail if the inflated layout lacks this button.
        findViewById<android.view.View>(R.id.pin_code_button_delete)!!.setOnClickListener {
            press(KeyboardKey(KeyboardKey.DELETE_VALUE))
        }
    }

    fun setKeyboardButtonClickedListener(listener: KeypadListener?) {
        this.listener = listener
    }

    /**
     * Delete also triggers onPinComplete, so the listener has to check the entry's length itself.
     */
    private fun press(key: KeyboardKey) {
        // Taps made before a listener is set are dropped, not queued.
        val target = listener ?: return
        target.onKeyPressed(key)
        target.onPinComplete()
    }

    private companion object {
        /** The button of each digit, by digit. */
        val KEY_IDS = intArrayOf(
            R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
            R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5,
            R.id.pin_code_button_6, R.id.pin_code_button_7, R.id.pin_code_button_8,
            R.id.pin_code_button_9
        )
    }
}
