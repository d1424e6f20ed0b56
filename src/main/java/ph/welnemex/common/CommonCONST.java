/*
 * Constants shared across the app: song authorization letters, song category codes kept as
 * strings, activity result codes, dialog, gesture and header states, a page size, two connection
 * state sets, privacy file names and enums for volume file comparison and download.
 */
package ph.welnemex.common;

public final class CommonCONST {


    public static final String _AUTH_ALL      = "A"; //전곡
    public static final String _AUTH_COMPLETE = "C"; //완곡
    public static final String _AUTH_POSIBLE  = "P"; //부분
    public static final String _AUTH_ADDVOL   = "V"; //추가된 곡

    public static final String korNo          = "0";  // 가요
    public static final String popNo          = "1";  // 팝송
    public static final String ostNo          = "2";  // OST
    /**
     * Same value as ostNo, so a comparison against either code also matches the other.
     */
    public static final String chnNo          = "2";
    public static final String jpopNo         = "3";  // 일본 노래
    public static final String indiaNo        = "4";  // 인도 노래
    public static final String vtnNo          = "5";  // 베트남
    public static final String phlNo          = "7";  // 필리핀
    public static final String gasaNO         = "G";  // 가사만
    public static final String nkorNo         = "B";

    public static final String APP_GUBUN      = "ANDROID_SNS";

    /**
     * Result codes 0 to 2 are distinct only within this group; other groups below reuse the same
     * numbers.
     */
    public static final  int RESULT_CODE_MULTI        = 0;
    public static final  int RESULT_CODE_SONG_SEARCH  = 1;
    public static final  int RESULT_CODE_MULTI_MP3    = 2;

    public static final int DIALOG_STATE_NONE      = 0;
    public static final int DIALOG_STATE_SHOW      = 1;
    public static final int DIALOG_STATE_DISMISS   = 2;

    /**
     * 999 keeps "no motion" outside the 0 to 5 range of the real motions.
     */
    public static final int MOTION_NONE           = 999;
    public static final int MOTION_LEFT           = 0;
    public static final int MOTION_RIGHT          = 1;
    public static final int MOTION_UP             = 2;
    public static final int MOTION_DOWN           = 3;
    public static final int MOTION_SCALE_UP       = 4;
    public static final int MOTION_SCALE_DOWN     = 5;

    public static final int HEADER_VISIBLE        = 0;
    public static final int HEADER_INVISIBLE      = 1;

    public static final int PAGE_COUNT         = 50;

    /**
     * BAN_CONNECT_SEARCH and BAN_CONNECT_OFF are both 0, and ON and ING are both 1, so values
     * should be compared only within one pair.
     */
    public static final int BAN_CONNECT_SEARCH    = 0;
    public static final int BAN_CONNECT_ON        = 1;

    public static final int BAN_CONNECT_OFF       = 0;
    public static final int BAN_CONNECT_ING       = 1;

    /**
     * -1 stays clear of any valid zero-based index.
     */
    public static final int POINT_NONE       = -1;

    //프라이버시 파일 명

    public static final String CONINFO_PRIVATENO = "uuid_tjsmartnewsong";
    /**
     * Key under which the private number is stored, separate from the file name above.
     */
    public static final String KEY_PRIVATENO     = "tjsmartnewsong_private_no";


    public static final String APP_DIVICE_TYPE  = "AA"; //A: ANDROID    P: PHONE    A: App


    //볼륨파일 조건
    public enum VolFileOption {
        _EXIST,  //동일
        _HALFEXIST,  //일부 동일
        _NOTEXIST
    }

    public enum VolDownOption {
        _NONE,
        _UPDATE,
        _DOWN
    }


    public static final String GCM_START = "GCM";

}
