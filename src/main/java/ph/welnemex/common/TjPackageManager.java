package ph.welnemex.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads this app's own package data.
 */
public class TjPackageManager {
	private static TjPackageManager _instance = null;

	public static TjPackageManager getInstance() {
		if (_instance == null) {
			_instance = new TjPackageManager();
		}
		return _instance;
	}

	/**
	 * The manifest's versionCode, or 0 if the package cannot be read.
	 */
	public int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
