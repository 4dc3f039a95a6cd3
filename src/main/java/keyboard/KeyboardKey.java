package keyboard;

/**
 * One key of the PIN keypad: a digit 0-9, or DELETE_VALUE for the delete key.
 */
public final class KeyboardKey {
    public static final int DELETE_VALUE = -1;

    public final int value;

    public KeyboardKey(int value) {
        if (value != DELETE_VALUE && (value < 0 || value > 9)) {
            throw new IllegalArgumentException("Not a keypad key: " + value);
        }
        this.value = value;
    }
}
