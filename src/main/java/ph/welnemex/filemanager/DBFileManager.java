package ph.welnemex.filemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import kr.tj.modcom.util.TjLog;

import ph.welnemex.common.FilePathConst;
import ph.welnemex.db.QueryManager;

/**
 * Makes sure the user database file and its table exist under FilePathConst.DATABASE_PATH.
 */
public class DBFileManager {

	private static DBFileManager _instance;

	public static DBFileManager getInstance() {
		if (_instance == null) {
			_instance = new DBFileManager();
		}
		return _instance;
	}

	/**
	 * Creates the folder, the file dbName and table TB_UserBanjugiInfo where they are missing; an
	 * existing file and table are left as they are. False when that fails (logged).
	 */
	public boolean isCheckDB(Context context, String dbName) {
		SQLiteDatabase db = null;
		try {
			new File(FilePathConst.DATABASE_PATH).mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(FilePathConst.DATABASE_PATH + "/" + dbName, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + QueryManager.TB_USER_USERBANJUGIINFO
					+ " (mode TEXT, ssid TEXT, ssidpwd TEXT, SerialNo TEXT, comVer TEXT, packetpwd TEXT,"
					+ " banSSID TEXT, OnOffflag TEXT, banip TEXT, regdate TEXT)");
			return true;
		} catch (Exception e) {
			TjLog.d("isCheckDB", e.getMessage());
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
