/*
 * Checks under Robolectric that DBFileManager.isCheckDB succeeds twice for the user database, and
 * that SQLiteHandler keeps a single connection-info row, the latest insert replacing earlier ones.
 * The row count is read through a separate read-only connection to the file under DATABASE_PATH.
 */
package ph.welnemex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ph.welnemex.common.FilePathConst;
import ph.welnemex.data.BanConnectInfoData;
import ph.welnemex.db.SQLiteHandler;

@RunWith(RobolectricTestRunner.class)
public class DBFileManagerTest {
    @Test
    public void checkDBCreatesTableAndInsertKeepsOneRow() {
        assertTrue(DBFileManager.getInstance().isCheckDB(RuntimeEnvironment.getApplication(), "TJUserData.db"));
        // A second call on the now existing database must also return true.
        assertTrue(DBFileManager.getInstance().isCheckDB(RuntimeEnvironment.getApplication(), "TJUserData.db"));
        SQLiteHandler h = SQLiteHandler.getInstance(RuntimeEnvironment.getApplication());
        h.insertBanConnectInfo(BanConnectInfoData.getInstanceFromQRCodeData("AP1;pw;TKR306P0001234;1;0;AP1;1;1"));
        h.insertBanConnectInfo(BanConnectInfoData.getInstanceFromQRCodeData("AP2;pw;TKR306P0005678;1;0;AP2;1;1"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FilePathConst.DATABASE_PATH + "/TJUserData.db", null, SQLiteDatabase.OPEN_READONLY);
        // Two inserts leave one row, and selectBanConnectInfo returns the serial from the second
        // insert.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "TB_UserBanjugiInfo"));
        db.close();
        assertEquals("TKR306P0005678", h.selectBanConnectInfo().get_serialno());
    }
}
