package keypad;

import keyboard.KeyboardKey;

/**
 * Told about every key tap of the PIN keypad: first the key, then that the entry may be complete.
 */
public interface KeypadListener {
    void onKeyPressed(KeyboardKey key);

    void onPinComplete();
}
