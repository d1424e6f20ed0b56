/*
 * Holds the fixed sizes used to lay out file and song packets, and the external-storage folder
 * paths that the socket packet code builds on. The storage paths are computed once, when the class
 * is first loaded, from the external storage directory at that moment.
 */
package kr.tj.modcom.socket.packet;

import android.os.Environment;

public class FilePacketConstants {

	public static String APP_PACKAGE_NAME = "ph.teldelor";
	
    public static final int FILE_DATA_SIZE = 1048576;

    public static final int FILE_PACKET_FILE_COUNT_SIZE = 4;

    public static final int FILE_PACKET_FILE_VOL_NO_SIZE = 4;

    public static final int SONG_TITLE_SIZE = 128;
    
    public static final int SONG_FILENAME_SIZE = 128;			

    public static final int FILE_PACKET_HEADER_SIZE = 140;

    public static final int FILE_PACKET_HEADER_SIZE_VOL = 141;
    
    public static final int FILE_PACKET_HEADER_SIZE_IMG = 144;

    /**
     * Equals FILE_DATA_SIZE plus 4, i.e. 1048576 + 4.
     */
    public static final int FILE_PACKET_BODY_SIZE = 1048580;

	public static final int SONG_NUMB_SIZE = 4;		// Song No Byte Size
	
	public static final int SONG_FILESIZE_NUM = 4;

	public static final int FILE_DEFAULT_BLOCK_SIZE = 4096;

    /**
     * Has no trailing slash, so getAPPFolderPath adds one before the package name.
     */
    public static final String APP_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data";
    public static final String APP_FOLDER_PATH_COMM = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TELDELOR/";
    /**
     * The folder names below have no slashes, so a base path joined to them needs its own trailing
     * slash, which getAPPFolderPath and getMyAPPFolderPath both provide.
     */
    public static final String TEMP_FOLDER_PATH = "temp";
    public static final String TELOP_FOLDER_PATH = "telopfiles";
    public static final String DATABASE_FOLDER_PATH = "databases";
    public static final String CAPTURE_FOLDER_PATH = "capturefiles";
    public static final String RECORDING_FOLDER_PATH = "recordfiles";
    public static final String TJLOG_FOLDER_PATH = "logs";

    /**
     * APP_PACKAGE_NAME is not final, so this uses its value at call time. The result ends with a
     * slash, e.g. "<storage>/android/data/ph.teldelor/".
     */
    public static String getAPPFolderPath() {
        return String.format("%s/%s/", APP_FOLDER_PATH, APP_PACKAGE_NAME);
    }
    
    /**
     * Returns a fixed path that, unlike getAPPFolderPath, does not depend on APP_PACKAGE_NAME.
     */
    public static String getMyAPPFolderPath() {
        return APP_FOLDER_PATH_COMM;
    }
}
