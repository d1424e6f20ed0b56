/*
 * Holds the table names used in SQL across the db package, plus a page size of 50, behind a lazily
 * created single instance. The instance has no state of its own, so the constants can be read
 * statically without calling getInstance.
 */
package ph.welnemex.db;

public class QueryManager {

	public final static int PAGE_COUNT = 50;
	public final static String TB_FAVORITE = "TB_Favoritesong";
	public final static String TB_SONGDATA = "TB_SongData";
	public final static String TB_USER_MYFAVORITESONG = "TB_MyFavoriteSong";

	public final static String TB_USER_USERDBINFO = "TB_UserDBInfo";
	public final static String TB_USER_USERBANJUGIINFO = "TB_UserBanjugiInfo";
	public final static String TB_USER_USERDISPLAYINFO = "TB_UserDisplayInfo";
    public final static String TB_SONGDATA_CONTENT = "TB_SongData_content";
    public final static String TB_COMMON_NOTICEINFO = "TB_NoticeInfo";
    public final static String TB_COMMON_MODELINFO = "TB_ModelInfo";

	/************************************************* LOG *****************************************/
	public final static String TB_LOG_PLAYLOG = "TB_PlayLog";
	
	//------------------------------------------------------------------------------------------------
	

	public static QueryManager _instance;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static QueryManager getInstance() {

		if (_instance == null) {
			_instance = new QueryManager();
		}
		return _instance;
	}

}
