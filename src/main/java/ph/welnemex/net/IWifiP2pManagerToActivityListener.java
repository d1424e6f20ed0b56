/*
 * Carries commands and data from the Wi-Fi P2P service and its socket client to the activity.
 */
package ph.welnemex.net;

import kr.tj.modcom.socket.AbsSocketClientManager;

public interface IWifiP2pManagerToActivityListener{
 	public void callBackFromService(int nCMD, Object ob);
 	public void callBackFromSocket(int nCMD, AbsSocketClientManager.CallBackData cbData);
}
