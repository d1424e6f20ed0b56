package ph.welnemex.common;

/**
 * Base addresses per server type. The type is read from GlobalVar on every call.
 */
public class ServerURLManager {
	public static final int KIND_WEBSERVER = 0;
	public static final int KIND_CDN = 1;
	public static final int KIND_KARAOKE_SERVER = 2;
	public static final int KIND_NAMESPACE = 3;
	public static final int KIND_PORT = 4;
	public static final int KIND_FTP = 5;
	public static final int KIND_DOWN = 6;
	public static final int KIND_PING_IP = 7;
	public static final int KIND_WEBSERVER_HTTPS = 9;
	
	/**
	 * 서버 종류별 주소를 가져온다.
	 */
	public static String getURL(int _kind) {
		// Any server type other than "R" or "B", including "T", uses the last branch.
		// KIND_KARAOKE_SERVER, KIND_FTP and any undefined kind, such as 8, return an empty string.
		String ret = "";
		String _serverType = GlobalVar.getInstance().get_serverType();
		if (_serverType.equals("R")) {
			switch (_kind) {
				case KIND_WEBSERVER :
					ret = "http://r-web.service.example";
					break;
				case KIND_CDN :
					ret = "http://real-cdn.service.example";
					break;
				case KIND_KARAOKE_SERVER :
					break;
				case KIND_NAMESPACE :
					ret = "http://r-web.service.example/";
					break;
				case KIND_PORT :
					ret = "203.0.113.10";
					break;
				case KIND_FTP :
					ret = "";
					break;
				case KIND_DOWN :
					ret = "http://files.service.example/web_common_file";
					break;
				case KIND_PING_IP :
					ret = "203.0.113.20";
					break;
				case KIND_WEBSERVER_HTTPS :
					ret = "https://r-web.service.example";
					break;
			}

		} else if (_serverType.equals("B")) {
			switch (_kind) {
				case KIND_WEBSERVER :
					ret = "http://r-web.service.example";
					break;
				case KIND_CDN :
					ret = "http://beta-cdn.service.example";
					break;
				case KIND_KARAOKE_SERVER :
					break;
				case KIND_NAMESPACE :
					ret = "http://r-web.service.example/";
					break;
				case KIND_PORT :
					ret = "203.0.113.10";
					break;
				case KIND_FTP :
					ret = "";
					break;
				case KIND_DOWN :
					ret = "http://b-files.service.example/web_common_file";
					break;
				case KIND_PING_IP :
					ret = "203.0.113.20";
					break;
				case KIND_WEBSERVER_HTTPS :
					ret = "https://r-web.service.example";
					break;
			}
		} else {
			switch (_kind) {
				case KIND_WEBSERVER :
					ret = "http://t-web.service.example";
					break;
				case KIND_CDN :
					ret = "http://beta-cdn.service.example";
					break;
				case KIND_KARAOKE_SERVER :
					break;
				case KIND_NAMESPACE :
					ret = "http://t-web.service.example/";
					break;
				case KIND_PORT :
					ret = "203.0.113.30";
					break;
				case KIND_FTP :
					ret = "";
					break;
				case KIND_DOWN :
					ret = "http://b-files.service.example/web_common_file";
					break;
				case KIND_PING_IP :
					ret = "203.0.113.20";
					break;
				case KIND_WEBSERVER_HTTPS :
					ret = "http://t-web.service.example";
					break;
			}
		}
		
		return ret;
	}

}
