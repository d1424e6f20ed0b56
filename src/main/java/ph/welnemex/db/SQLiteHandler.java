/*
 * Reads and writes SQLite files through MySQLiteOpenHelper. Each method builds a new helper, opens
 * the database, does its work and closes the database in finally, so no connection is held between
 * calls. excuteQuery runs any statement. selectBanConnectInfo reads the TB_UserBanjugiInfo row
 * into a BanConnectInfoData, and insertBanConnectInfo replaces that row.
 */
package ph.welnemex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.tj.modcom.util.TjLog;

import ph.welnemex.data.BanConnectInfoData;

public class SQLiteHandler {

    private static SQLiteHandler _instance;

    private Context _context;

    public SQLiteHandler(Context context) {
        this._context = context;
    }


    /**
     * Lazily creates one shared handler. The context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static SQLiteHandler getInstance(Context context) {

        if (_instance == null) {
            _instance = new SQLiteHandler(context);
        }
        return _instance;
    }

/**
 * Runs one statement against dbName. A failure is logged and gives false.
 */
public boolean excuteQuery(String qry, String dbName) {
    SQLiteDatabase db = null;
    try {

        // dbName is resolved under FilePathConst.DATABASE_PATH by the helper.
        db = new MySQLiteOpenHelper(_context, dbName).getWritableDatabase();

        db.execSQL(qry);
        return true;

    } catch (SQLiteException e) {

        TjLog.d("excuteQuery", e.getMessage());
        return false;

    }catch(Exception e){
        TjLog.d("excuteQuery", e.getMessage());
        return false;
    }
    finally {
        if (db != null) {
            db.close();
        }

    }

}



    public BanConnectInfoData selectBanConnectInfo(){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        BanConnectInfoData banConnectInfoData = null;
        try {
            db = new MySQLiteOpenHelper(_context, MySQLiteOpenHelper.DB_USERDATA).getReadableDatabase();

            // Columns are read back by position, so this order, from mode at 0 to regdate at 9,
            // must match the getString indexes below.
            String sql = " Select mode, ssid, ssidpwd, SerialNo, comVer,packetpwd,banSSID, OnOffflag, " +
                    " banip, regdate" +
                    " FROM "
                    + QueryManager.TB_USER_USERBANJUGIINFO;

            cursor = db.rawQuery(sql, null);

            // An empty table skips the loop and returns null, and null is also returned when any
            // exception is caught.
            if (cursor != null && cursor.getCount() != 0) {

                if (cursor.moveToFirst()) {

                    // Each row overwrites the result, so if there are several rows the last one
                    // read is returned.
                    do {

                        String mode_s = cursor.getString(0);
                        String ssid_s = cursor.getString(1);
                        String ssidpwd_s = cursor.getString(2);
                        String serialno_s = cursor.getString(3);
                        String comVer_s = cursor.getString(4);
                        String packetpwd_s = cursor.getString(5);
                        String banSSID_s = cursor.getString(6);
                        String onoff_s = cursor.getString(7);
                        String banip_s = cursor.getString(8);
                        String regdate_s = cursor.getString(9);

                        banConnectInfoData = new BanConnectInfoData(mode_s, ssid_s, ssidpwd_s, serialno_s, comVer_s, packetpwd_s, banSSID_s, onoff_s, banip_s, regdate_s);


                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return banConnectInfoData;
    }

    /**
     * Replaces the table contents with a single row by deleting everything and then inserting. The
     * two steps share one transaction, so a failed insert keeps the old row.
     */
    public void insertBanConnectInfo(BanConnectInfoData banConnectInfoData){
        SQLiteDatabase db = null;
        try {

            TjLog.d("insertBanConnectInfo","ssid : " + banConnectInfoData.get_ssid());
            // SQLiteDatabase.OPEN_READWRITE is 0, so passing only NO_LOCALIZED_COLLATORS opens the
            // file read-write. Going through openDatabase skips onCreate, so the table must
            // already exist.
            db = new MySQLiteOpenHelper(_context, MySQLiteOpenHelper.DB_USERDATA).openDatabase(MySQLiteOpenHelper.DB_USERDATA , SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            db.beginTransaction();

            db.delete(QueryManager.TB_USER_USERBANJUGIINFO,
                    null, null);


            ContentValues values = new ContentValues();

            values.put("mode", banConnectInfoData.get_mode());
            values.put("ssid", banConnectInfoData.get_ssid());
            values.put("ssidpwd", banConnectInfoData.get_ssidpwd());
            values.put("SerialNo", banConnectInfoData.get_serialno());
            values.put("packetpwd", banConnectInfoData.get_packetpwd());
            // These four values are stored as text through String.valueOf, whatever type their
            // getters return.
            values.put("banSSID",String.valueOf(banConnectInfoData.get_banssid()));
            values.put("OnOffflag", String.valueOf(banConnectInfoData.get_onoffflag()));
            values.put("comver", String.valueOf(banConnectInfoData.get_comVer()));
            values.put("banip",String.valueOf(banConnectInfoData.get_ban_ip()));

            long curTime = System.currentTimeMillis();
            Date date = new Date(curTime);
            // regdate is always set to the current day as eight digits (year, month, day) in the
            // device's default time zone. Any regdate held in the passed data is not used.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String curDate_s = dateFormat.format(date);


            values.put("regdate", curDate_s);

            // insertOrThrow turns an insert failure into an SQLException, which skips
            // setTransactionSuccessful.
            db.insertOrThrow(QueryManager.TB_USER_USERBANJUGIINFO, null,
                    values);
            db.setTransactionSuccessful();


        } catch (SQLException e) {

            TjLog.d("insertNotice", e.getMessage());

        }catch (Exception e){
            TjLog.d("insertNotice", e.getMessage());

        }
        finally {
            if (db != null) {
                // endTransaction commits only after setTransactionSuccessful has run, and
                // otherwise rolls back. The inTransaction check avoids calling it when
                // beginTransaction never took effect.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }

    }
}
