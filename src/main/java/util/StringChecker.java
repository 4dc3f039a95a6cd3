package util;

/**
 * Reads the numeric settings that are stored as text.
 */
public final class StringChecker {
    private StringChecker() {
    }

    /**
     * The decimal int the text holds, ignoring surrounding blanks; 0 for null, blank or anything
     * that is not a decimal int.
     */
    public static int parse(String value) {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
