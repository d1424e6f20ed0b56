package ph.welnemex.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Network state, the phone's own number and installed-app checks.
 */
public class NetworkUtil {
	public static final int TYPE_NOT_CONNECTED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	/**
	 * TYPE_WIFI or TYPE_MOBILE for the active connected network, else TYPE_NOT_CONNECTED.
	 */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return TYPE_NOT_CONNECTED;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
	}

	/**
	 * The phone's line number; without one (or without the permission) the stable device number
	 * of PhoneInfo. Never null.
	 */
	public static String getPhonNumber(Context context) {
		String number = null;
		try {
			number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
		}
		if (TextUtils.isEmpty(number))
			number = PhoneInfo.getInstance().getDeviceNumber(context);
		return number == null ? "" : number;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
