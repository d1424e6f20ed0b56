package ph.welnemex.data;

import android.text.TextUtils;

import kr.tj.modcom.socket.packet.structs.ResBanjugiInfo;
import kr.tj.modcom.util.TjLog;
import kr.tj.modcom.util.TypeUtil;

import ph.welnemex.common.Utilities;

/**
 * 반주기 접속 정보
 * 
 */
public class ConBanjugiInfo
{
	//시리얼 번호
	protected String _serialNumb;
	//통신 버전
	protected int _comVer;
	//시스템 프로그램 버전
	protected int _progVer;
	//화면이미지 버전
	protected int _imgVer;
	//볼륨 버전
	protected int _volNo;
	//접속가능 볼륨 버전
	protected int _authVol;
	//유저 번호
	protected String _userHDDId;
	//접속 유저 볼륨 버전
	protected String _userSongVer;
	//관리 플래그
	protected byte _manageFlag;
	//ON OFF 설정값
	protected byte _onoffFlag;
	//반주기 AP SSID
	protected String _banssid;


	//반주기 정보
	public ConBanjugiInfo(ResBanjugiInfo res){
		_serialNumb = res.get_serialNumb();
		_comVer = res.get_comVer();
		_progVer = res.get_progVer();
		_imgVer = res.get_imgVer();
		_volNo = res.get_volNo();
		_authVol = res.get_authVol();
		_userHDDId = res.get_serialNumb();
		_userSongVer = res.get_serialNumb();
		_manageFlag = res.get_manageFlag();
		_onoffFlag = res.get_onoffFlag();
		_banssid = res.get_banssid();

	}

	//전체시리얼
	public String get_serialNumb(){
		return _serialNumb;
	}
	/**
	 * Returns everything after the first 7 characters, for example "ABCDEFG123" gives "123". A
	 * serial of 7 characters or fewer gives "".
	 */
	public String get_serialNumbOnly(){
		if(_serialNumb.length() > 7)
			return _serialNumb.substring(7);
		else
			return "";
	}

	//모델명 부분
	public String get_modelname(){
		// Any non-empty serial gives the same fixed model name. An empty or null serial gives "".
		if(TextUtils.isEmpty(_serialNumb)){
 			return "";
		}else{
			return "TKR-306P";
		}
	}
	//Protocol version
	public int get_comVer(){
		return _comVer;
	}
	//program version
	public int get_progVer(){
		return _progVer;
	}
	//image version
	public int get_imgVer(){
		return _imgVer;
	}
	//program version string
	public String get_strProgVer(){
		return TypeUtil.pad(_progVer, "0", 4, 0);
	}
	//image version string
	public String get_strImgVer(){
		return TypeUtil.pad(_imgVer, "0", 4, 0);
	}
	//volume no
	public int get_volNo(){
		return _volNo;
	}
	/**
	 * Keeps the first six digits, for example 20160315 gives 201603. A volume number with fewer
	 * than six characters throws StringIndexOutOfBoundsException.
	 */
	public int get_volNo_int6(){
		return Integer.parseInt(String.valueOf(_volNo).substring(0,6));
	}
	public String get_volNo_Str() { return String.valueOf(_volNo); }
	/**
	 * Passes the six-digit value to Utilities as a "yyyyMM" date string.
	 */
	public String get_volNo_ViewStr(){
		return Utilities.convertStringToDateToStringAddMonth(String.valueOf(get_volNo_int6()),"yyyyMM");
	}
	//authorize volume
	public int get_authVol(){
		return _authVol;
	}
	//authorize volume string
	public String get_authVol_Str(){
		// Every call writes the value to the log.
		TjLog.d( "_authVol : " + String.valueOf(_authVol));
		return String.valueOf(_authVol);
	}
	//authorize volume view string
	public String get_authVol_ViewStr(){
		return Utilities.convertStringToDateToStringAddMonth(get_authVol_Str(), "yyyyMM");
	}
	//UserHDD No
	public String get_userHDDId(){
		return _userHDDId;
	}
	//Current user volume
	public String get_userSongVer(){
		return _userSongVer;
	}
	//manageFlag
	public byte get_manageFlag(){
		return _manageFlag;
	}
	//ON/OFF flag
	public byte get_onoffFlag() {
		return _onoffFlag;
	}

	public void set_onoffFlag(byte flag){
		_onoffFlag = flag;
	}

	public String get_banssid(){
		return _banssid;
	}
}
