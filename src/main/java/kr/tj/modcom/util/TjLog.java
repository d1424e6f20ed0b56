package kr.tj.modcom.util;

/**
 * Debug log. Lines go to standard output (logcat's System.out tag on a device); any thread may
 * call it, and a null message prints as "null".
 */
public class TjLog {

    public static final String TAG = "TjLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }

    /** A warning line, on standard error. */
    public static void dw(String msg) {
        System.err.println(TAG + ": " + msg);
    }
}
