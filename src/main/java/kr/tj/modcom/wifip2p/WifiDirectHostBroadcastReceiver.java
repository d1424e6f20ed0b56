package kr.tj.modcom.wifip2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Moves WifiDirectMgrThread on the P2P broadcasts: P2P enabled while the channel is ready (1)
 * starts discovery (4); peers changed while discovering (14) goes to
 * 21 (fetch peers); a connection goes to 41 (fetch connection info), its loss to 49; this
 * device's change is stored with set_myDevice.
 */
public class WifiDirectHostBroadcastReceiver extends BroadcastReceiver {

    WifiDirectMgrThread _mgr;

    public WifiDirectHostBroadcastReceiver(WifiDirectMgrThread mgr) {
        _mgr = mgr;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            if (_mgr.getStatus() == 1 && intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, 0) == WifiP2pManager.WIFI_P2P_STATE_ENABLED) _mgr.setStatus(4);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            if (_mgr.getStatus() == 14) _mgr.setStatus(21);
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                if (!_mgr.is_bfConnState()) _mgr.setStatus(41);
            } else if (_mgr.is_bfConnState()) _mgr.setStatus(49);
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            _mgr.set_myDevice((WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE));
        }
    }
}
