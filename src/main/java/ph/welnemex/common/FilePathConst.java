/*
 * Holds the app's storage folder paths, all built under the external storage root, plus server
 * endpoints for three environments marked by the suffixes R, T and B. Every path is computed once,
 * when the class loads.
 */
package ph.welnemex.common;

import android.os.Environment;

/**
 * 상수 클래스
 */
public final class FilePathConst {

    // 폴더 이름을 변수로 정의
    public static final String PACKAGE_NAME = "ph.welnemex";
    /**
     * Each folder name is a single segment joined under APP_FOLDER_PATH.
     */
    public static final String CAPTURE_FOLDER_PATH = "capturefiles";
    public static final String RECORDING_FOLDER_PATH = "recordfiles";
    public static final String DATABASE_FOLDER_PATH = "databases";
    public static final String MULTIMEDIA_IMAGE_PATH = "imgfiles";
    public static final String PDF_FOLDER_PATH = "pdf";
    public static final String VOLUME_PATH = "volums";

    /**
     * FILE_PATH has no trailing slash, so each path built below adds "/" itself.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data";

    /**
     * For a storage root R, MY_PHOTO_PATH is R/android/data/ph.welnemex/imgfiles; changing
     * PACKAGE_NAME moves all these folders.
     */
    public static final String APP_FOLDER_PATH    = FILE_PATH      + "/" + PACKAGE_NAME;
    public static final String DATABASE_PATH      = APP_FOLDER_PATH + "/" + DATABASE_FOLDER_PATH;
    public static final String SUPPLY_VOL_PATH    = APP_FOLDER_PATH + "/" + VOLUME_PATH;

    public static final String MY_PHOTO_PATH = APP_FOLDER_PATH + "/" + MULTIMEDIA_IMAGE_PATH;
    public static final String MY_CAPTURE_PATH    = APP_FOLDER_PATH + "/" + CAPTURE_FOLDER_PATH;
    public static final String MY_RECORDING_PATH  = APP_FOLDER_PATH + "/" + RECORDING_FOLDER_PATH;
    public static final String MY_PDF_PATH        = APP_FOLDER_PATH + "/" + PDF_FOLDER_PATH;

    /**
     * This is a bare file name with no folder.
     */
    public static final String COMMON_PDF       = "TKR-373MP_Quickguide_v1.pdf"; // 매뉴얼 Pdf


    // 정식 //
    public static final String HTTP_WEBSERVICE_NAMESPACE_R = "http://api-r.example/"; //http
    /**
     * The R HTTP and HTTPS URLs differ only in scheme.
     */
    public static final String HTTP_WEBSERVICE_URL_R       = "http://api-r.example";
    public static final String HTTPS_WEBSERVICE_URL_R       = "https://api-r.example";

    public static final String HTTP_URL_R         = "http://files.example/web_common_file";

    /**
     * The FTP port and host are shared by all environments; only the path constant varies by
     * suffix, and each of those paths is empty.
     */
    public static final int    FTP_URL_PORT       = 21;
    public static final String FTP_URL            = "ftp.example";
    public static final String FTP_URL_PATH_R     = "";

    public static final String HTTP_CDN_URL_R     = "http://cdn-r.example";
    public static final String HTTP_LISTDB_SUB_URL    = "DownFiles";
    /**
     * The query ends in "FileName=", so the file name is appended directly after it.
     */
    public static final String HTTP_AD_SUB_URL    = "Vendor_AD.asp?FileName=";


    /**
     * Holds an IPv4 address string.
     */
    public static final String PORT_URL_R         = "203.0.113.20";

    /**
     * All three environments use the same ping address.
     */
    public static final String PING_IP_R          = "203.0.113.10"; // ping 전송한 서버 IP


    // 반영 //
    public static final String HTTP_WEBSERVICE_NAMESPACE_T = "http://api-t.example/"; //http
    public static final String HTTP_WEBSERVICE_URL_T       = "http://api-t.example";
    public static final String HTTPS_WEBSERVICE_URL_T       = "http://api-t.example";

    public static final String HTTP_URL_T         = "http://files-b.example/web_common_file";

    public static final String FTP_URL_PATH_T     = "";

    public static final String HTTP_CDN_URL_T     = "http://cdn-b.example";

    public static final String PORT_URL_T         = "203.0.113.30";

    public static final String PING_IP_T          = "203.0.113.10"; // ping 전송한 서버 IP



    // 개발 //
    public static final String HTTP_WEBSERVICE_NAMESPACE_B = "http://api-r.example/"; //http
    public static final String HTTP_WEBSERVICE_URL_B       = "http://api-r.example";
    public static final String HTTPS_WEBSERVICE_URL_B       = "https://api-r.example";

    public static final String HTTP_URL_B         = "http://files-b.example/web_common_file";

    public static final String FTP_URL_PATH_B     = "";

    public static final String HTTP_CDN_URL_B     = "http://cdn-b.example";

    public static final String PORT_URL_B         = "203.0.113.20";

    public static final String PING_IP_B          = "203.0.113.10"; // ping 전송한 서버 IP
}
