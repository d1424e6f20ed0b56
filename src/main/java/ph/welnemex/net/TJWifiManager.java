package ph.welnemex.net;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * The phone's Wi-Fi as the connect flows see it: station state and joining an AP, the hotspot
 * (soft AP) state and configuration, and the phone's addresses.
 */
public class TJWifiManager {
	/** Hotspot states as in the WIFI_AP_STATE_CHANGED broadcast: 10 disabling .. 13 enabled, 14 failed. */
	private static final int WIFI_AP_STATE_ENABLED = 13, WIFI_AP_STATE_FAILED = 14;

	private Context _context;
	private WifiManager _wifiManager;

	public TJWifiManager(Context context) {
		_context = context;
		_wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The hotspot state from the system's sticky WIFI_AP_STATE_CHANGED broadcast (the one the
	 * activity's receiver reads); 14 (failed) when there is none.
	 */
	public int getWifiApEnabled() {
		Intent state = _context.getApplicationContext().registerReceiver(null, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
		return state == null ? WIFI_AP_STATE_FAILED : state.getIntExtra("wifi_state", WIFI_AP_STATE_FAILED);
	}

	/**
	 * The hotspot configuration through the hidden WifiManager call, or null where the system
	 * refuses it (API 26 on) or has none.
	 */
	public WifiConfiguration getWifiApConfiguration() {
		try {
			return (WifiConfiguration) WifiManager.class.getMethod("getWifiApConfiguration").invoke(_wifiManager);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 0 when the hotspot's SSID is ssid, 1 when it differs, -1 when it cannot be told.
	 */
	public int isMyApWifi(String ssid) {
		WifiConfiguration config = getWifiApConfiguration();
		if (config == null || TextUtils.isEmpty(ssid))
			return -1;
		return ssid.equals(config.SSID.replace("\"", "")) ? 0 : 1;
	}

	/** Wi-Fi station mode is on and the hotspot is not. */
	public boolean isOnlyWifiEnabled() {
		return _wifiManager.isWifiEnabled() && getWifiApEnabled() != WIFI_AP_STATE_ENABLED;
	}

	/** The phone is joined to the AP named ssid. */
	public boolean isMyWifi(String ssid) {
		WifiInfo info = _wifiManager.getConnectionInfo();
		return info != null && info.getSSID().replace("\"", "").equals(ssid);
	}

	public WifiInfo getConnectInfo() {
		return _wifiManager.getConnectionInfo();
	}

	/** Whether ssid is among the last scan results. */
	public boolean getExistWantSSID(String ssid) {
		List<ScanResult> results = _wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult r : results) {
				if (r.SSID != null && r.SSID.equals(ssid))
					return true;
			}
		}
		return false;
	}

	/**
	 * Starts joining the AP ssid (WPA key pwd, open when empty; bssid optional). It does not wait
	 * for the connection. False when the AP is not in the scan results or cannot be added.
	 */
	public boolean setWifiEnabled(String ssid, String bssid, String pwd) {
		if (!getExistWantSSID(ssid))
			return false;
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (!TextUtils.isEmpty(bssid))
			config.BSSID = bssid;
		if (TextUtils.isEmpty(pwd))
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		else
			config.preSharedKey = "\"" + pwd + "\"";
		int netId = _wifiManager.addNetwork(config);
		if (netId == -1)
			return false;
		_wifiManager.disconnect();
		boolean ok = _wifiManager.enableNetwork(netId, true);
		_wifiManager.reconnect();
		return ok;
	}

	public boolean setWifiEnabled(boolean enabled) {
		return _wifiManager.setWifiEnabled(enabled);
	}

	/**
	 * The phone's IPv4 address: the Wi-Fi one, or with the hotspot on (no Wi-Fi address) the
	 * first site-local address of its interfaces.
	 */
	public String getIPAddress() {
		WifiInfo info = _wifiManager.getConnectionInfo();
		if (info != null && info.getIpAddress() != 0)
			return intToIp(info.getIpAddress());
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a instanceof Inet4Address && a.isSiteLocalAddress())
						return a.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return intToIp(0);
	}

	/** The broadcast address of the Wi-Fi subnet, from the DHCP data. */
	public InetAddress getBroadcastAddress() {
		DhcpInfo dhcp = _wifiManager.getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) (broadcast >> (k * 8));
		try {
			return InetAddress.getByAddress(quads);
		} catch (java.net.UnknownHostException e) {
			return null; // not reached: four bytes are always a valid address
		}
	}

	/** The gateway of the Wi-Fi network, dotted. */
	public String getGatewayAddress() {
		return intToIp(_wifiManager.getDhcpInfo().gateway);
	}

	// WifiManager ints hold the address little-endian.
	private static String intToIp(int ip) {
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
