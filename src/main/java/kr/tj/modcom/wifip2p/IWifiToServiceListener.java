package kr.tj.modcom.wifip2p;

/** Wi-Fi Direct events from WifiDirectMgrThread to the service (called from that thread). */
public interface IWifiToServiceListener {

    void onCallback(int what, Object data);
}
