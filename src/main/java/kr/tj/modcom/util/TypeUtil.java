package kr.tj.modcom.util;

public class TypeUtil {

    /** The number in the string, or 0 for null, empty or non-numeric text (never throws). */
    public static int StringToInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Pads value to width with padChar: mode 0 on the left (pad(12, "0", 4, 0) is "0012"), any
     * other mode on the right. Longer values are returned whole.
     */
    public static String pad(int value, String padChar, int width, int mode) {
        StringBuilder sb = new StringBuilder(String.valueOf(value));
        while (sb.length() < width) {
            if (mode == 0) sb.insert(0, padChar);
            else sb.append(padChar);
        }
        return sb.toString();
    }
}
