package ph.welnemex.common;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Small helpers for dates, file Uris and the app typeface.
 */
public class Utilities {

	/** The app typeface: the system sans-serif family (the app ships no font file). */
	private static final String FONT_FAMILY = "sans-serif";

	/**
	 * value read with inPattern, one month later, as MM/yyyy: "201603" with "yyyyMM" and "03/2016"
	 * with "MM/yyyy" both give "04/2016". Never throws: value itself ("" for null) when it does
	 * not parse.
	 */
	public static String convertStringToDateToStringAddMonth(String value, String inPattern) {
		try {
			SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.US);
			in.setLenient(false);
			Calendar cal = Calendar.getInstance();
			cal.setTime(in.parse(value));
			cal.add(Calendar.MONTH, 1);
			return new SimpleDateFormat("MM/yyyy", Locale.US).format(cal.getTime());
		} catch (Exception e) {
			return value == null ? "" : value;
		}
	}

	/**
	 * A file Uri for path, to hand to another app. From API 24 the default VM policy refuses a file
	 * Uri that leaves the app, and the app has no FileProvider, so that policy is cleared first.
	 */
	public static Uri changeUri(Context context, String path) {
		if (Build.VERSION.SDK_INT >= 24) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		return Uri.fromFile(new File(path));
	}

	/**
	 * Sets the app typeface on every TextView (and so Button) under root, keeping each one's style.
	 */
	public static void setGlobalFont(View root) {
		if (root instanceof TextView) {
			TextView tv = (TextView) root;
			tv.setTypeface(Typeface.create(FONT_FAMILY, tv.getTypeface() == null ? Typeface.NORMAL : tv.getTypeface().getStyle()));
		} else if (root instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) root;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setGlobalFont(vg.getChildAt(i));
			}
		}
	}
}
