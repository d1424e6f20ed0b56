/*
 * Opens SQLite files by full path under FilePathConst.DATABASE_PATH rather than the app's default
 * database folder, and checks whether a table has a given column. onCreate and onUpgrade do
 * nothing, so each file opened here must already hold its schema.
 */
package ph.welnemex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import ph.welnemex.common.FilePathConst;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	private Context _context;
	private String _nowDBName = "";

	public static final int DATABASE_VERSION = 1;

	public static final String DB_USERDATA = "TJUserData.db";

	
	public MySQLiteOpenHelper(Context context, String databaseName) {
		this(context, databaseName, DATABASE_VERSION);

	}

	
	public MySQLiteOpenHelper(Context context, String databaseName, int version) {
		// The name is joined to the folder, so "TJUserData.db" opens DATABASE_PATH +
		// "/TJUserData.db".
		super(context, FilePathConst.DATABASE_PATH + "/" + databaseName, null, version);

		_context = context;
		_nowDBName = databaseName;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public SQLiteDatabase openDatabase(String dbName, int openMode) {
		// Opens the file directly and skips onCreate and onUpgrade; openMode takes SQLiteDatabase
		// open flags.
		return SQLiteDatabase.openDatabase(FilePathConst.DATABASE_PATH + "/" + dbName, null, openMode);
	}

	
    public boolean columnExistsInTable(SQLiteDatabase db, String table, String columnToCheck) {
        Cursor cursor = null;
        
        try{
           // LIMIT 0 returns no rows, but the cursor still lists the table's column names, which
           // getColumnIndex searches. A missing table throws SQLiteException, which gives false.
           cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);         
           if (cursor.getColumnIndex(columnToCheck) != -1)
              return true;
           else
              return false;
        }catch(SQLiteException e){
           return false;
        }
        finally{
           if (cursor != null) cursor.close();
        }
    }
}
