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
	 * Java system property "host[:port]", e.g. -Dwelnemex.host=127.0.0.1:8080, that points every
	 * address the app names at that host (see pointAtHost). Unset, the addresses stay. WebService
	 * reads its addresses when it loads, so the property must be set before that.
	 */
	public static final String HOST_SETTING = "welnemex.host";
	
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
		
		return pointAtHost(ret);
	}

	/**
	 * With HOST_SETTING set: "http(s)://name/path" gives "http://host:port/path", a bare address
	 * the host, and a prefix such as "192.168.43." the host's own ("127.0.0."). Without it, addr.
	 */
	public static String pointAtHost(String addr) {
		String host = System.getProperty(HOST_SETTING);
		if (host == null || addr.length() == 0) return addr;
		if (addr.contains("://")) return addr.replaceFirst("^[a-z]+://[^/]*", "http://" + host);
		String ip = host.split(":")[0];
		return addr.endsWith(".") ? ip.substring(0, ip.lastIndexOf('.') + 1) : ip;
	}

	/**
	 * Port of WebService's reachability probe: 80, or the port given in HOST_SETTING.
	 */
	public static int getPingPort() {
		String host = System.getProperty(HOST_SETTING);
		return host != null && host.contains(":") ? Integer.parseInt(host.substring(host.indexOf(':') + 1)) : 80;
	}

}
