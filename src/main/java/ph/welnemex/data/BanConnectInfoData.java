/*
 * Holds the settings used to reach a device: Wi-Fi SSID and password, serial number, packet
 * password, communication version, device SSID, on/off flag, IP and a mode code. Every constructor
 * passes its values on to the ten-argument constructor. That constructor parses the numeric fields
 * from strings and logs the values with both passwords masked. getInstanceFromQRCodeData builds an
 * instance from a semicolon-separated QR payload, and setters change the credentials, mode and IP
 * afterwards.
 */
package ph.welnemex.data;

import android.text.TextUtils;

import kr.tj.modcom.util.TjLog;

import ph.welnemex.common.ServerURLManager;

/**
 * 반주기 접속 정보
 * 
 */
public class BanConnectInfoData {
	/**
	 * Mode codes kept in _mode; every constructor without a mode argument stores COM_MODE_AP.
	 */
	public static final String COM_MODE_AP = "AP";
	public static final String COM_MODE_HS = "HS";
	public static final String COM_MODE_WD = "WD";
	// 와이파이 AP SSID
	private String _ssid;
	// 와이파이 AP 패스워드
	private String _ssidpwd;
	// 시리얼 번호
	private String _serialno;
	// 패킷 비밀번호
	private String _packetpwd;
	// 통신 버전
	private int _comVer;
	// 반주기 AP SSID
	private String _banssid;
	// ON/OFF 플래그
	private int _onoffflag;

	private String _regdate;

	private String _ban_ip;

	private String _mode;

	public BanConnectInfoData() {
		// Defaults are serial "0000000", comVer 1 and packet password "0"; the empty on/off flag
		// parses to 0.
		this("","","0000000","1","0","","","","");
	}

	public BanConnectInfoData(String ssid,String ssidpwd){
		// Only the Wi-Fi credentials are given, so the empty comver and on/off flag both become 0.
		this(ssid,ssidpwd,"","","0","","","","");
	}

	public BanConnectInfoData(String ssid, String ssidpwd, String serialno, String onoffflag) {
		// Fills comVer with 1 and packet password with "0", leaving the device SSID, IP and
		// regdate empty.
		this(ssid, ssidpwd, serialno, "1", "0", "", onoffflag, "", "");
	}

	public BanConnectInfoData(String ssid,String ssidpwd, String serialno, String comver, String packetpwd, String banssid, String onoffflag, String ban_ip, String regdate) {
		this(COM_MODE_AP, ssid, ssidpwd, serialno, comver, packetpwd, banssid, onoffflag, ban_ip, regdate);
	}

	public BanConnectInfoData(String mode, String ssid,String ssidpwd, String serialno, String comver, String packetpwd, String banssid, String onoffflag, String ban_ip, String regdate) {
		_mode = mode;
		_ssid = ssid;
		_ssidpwd = ssidpwd;
		_serialno = serialno;
		_packetpwd = packetpwd;
		// Empty or null numeric text becomes 0; any other non-numeric text makes Integer.parseInt
		// throw NumberFormatException, so callers must pass digits.
		if (TextUtils.isEmpty(comver))
			_comVer = 0;
		else
			_comVer = Integer.parseInt(comver);
		_banssid = banssid;
		if (TextUtils.isEmpty(onoffflag))
			_onoffflag = 0;
		else
			_onoffflag = Integer.parseInt(onoffflag);
		_regdate = regdate;
		_ban_ip = ban_ip;
		// 비밀번호는 로그에 남기지 않음
		TjLog.d(String.format("%s:%s:%s:%s:%s:%d:%s", _ssid, "****", _serialno, "****", _banssid, _onoffflag, _ban_ip));
	}


	/**
	 * Expects exactly eight fields in the order
	 * ssid;ssidpwd;serialno;comver;packetpwd;banssid;onoffflag;host and returns null for any other
	 * count; a null string throws.
	 */
	public static BanConnectInfoData getInstanceFromQRCodeData(String data) {
		String variables[] = data.split(";");

		// String.split drops trailing empty fields, so a payload ending in an empty field yields
		// fewer than eight parts and returns null. Example: "a;b;c;1;p;s;1;5" sets ban_ip to
		// pointAtHost("192.168.43.") + "5" and regdate to "".
		if(variables.length == 8) {
			return new BanConnectInfoData(
					variables[0]				//ssid
					, variables[1]				//ssidpwd
					, variables[2]				//serialno
					, variables[3]				//comver
					, variables[4]				//packetpwd
					, variables[5]				//banssid
					, variables[6]				//onoffflag
					, ServerURLManager.pointAtHost("192.168.43.") + variables[7]
					, ""
			);
		}else
			return null;
	}


	public String get_ssid() {
		return _ssid;
	}

	public String get_ssidpwd() {
		return _ssidpwd;
	}

	public void set_ssid(String _ssid) {
		this._ssid = _ssid;
	}

	public void set_ssidpwd(String _ssidpwd) {
		this._ssidpwd = _ssidpwd;
	}

	public String get_regdate() {
		return _regdate;
	}

	public int get_comVer() {
		return _comVer;
	}

	public String get_banssid() {
		return _banssid;
	}

	public String get_serialno() {
		return _serialno;
	}

	public String get_packetpwd() {
		return _packetpwd;
	}

	public int get_onoffflag() {
		return _onoffflag;
	}

	/**
	 * Each read of the mode is written to the debug log.
	 */
	public String get_mode() {
		TjLog.d("get_mode:" + _mode);
		return _mode;
	}

	public void set_mode(String mode) {
		_mode = mode;
	}

	public String get_ban_ip() {
		return _ban_ip;
	}

	public void set_ban_ip(String _ban_ip) {
		this._ban_ip = _ban_ip;
	}

}
