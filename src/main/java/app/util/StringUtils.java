package app.util;

/**
 * Checks and conversions for numbers given as text.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for one or more ASCII digits only; false for null or empty text.
     */
    public static boolean isNumeric(final String str) {
        // The whole string must match, so "+1", " 7" and "1.5" are false. Text too long for an int
        // is still true.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * Throws NumberFormatException for text that is not an int.
     */
    public static int parseInt(final String str) {
        // Accepts a leading sign, so "-5" parses although isNumeric rejects it.
        return Integer.parseInt(str);
    }

    /**
     * True for digits followed by one '%', for example "25%".
     */
    public static boolean isPercentage(final String str) {
        // "%" alone and "25%%" are false.
        return str != null && str.matches("[0-9]+%");
    }

}
