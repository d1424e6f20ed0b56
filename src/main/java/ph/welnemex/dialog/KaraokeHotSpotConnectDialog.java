/*
 * Shows the phone-hotspot connection screen and starts the hotspot connection. onCreateView reads
 * the device's hotspot configuration through TJWifiManager and shows its SSID and key, or general
 * instructions when none can be read. It then passes the shared connection info from GlobalVar to
 * the main activity's hotspot connect call, so every view creation begins a new attempt. The
 * buttons open system settings, or disconnect and close.
 */
package ph.welnemex.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import kr.tj.modcom.socket.packet.structs.DeviceConInfoNew;

import ph.welnemex.R;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.data.BanConnectInfoData;
import ph.welnemex.dialog.base.BaseDialogFragment;
import ph.welnemex.net.TJWifiManager;
import ph.welnemex.net.WifiP2pManagerService;

public class KaraokeHotSpotConnectDialog extends BaseDialogFragment{

    Button _btnCancelCon;
    TextView _tv_conmsg;

    private DeviceConInfoNew _conInfo;

    private int _dialogstate = 0;

    private String _apSSID;
    BanConnectInfoData _banConnectInfoData;


    /**
     * Close and cancel share one handler path; the hotspot button opens settings.
     */
    Button _btn_sethotspot,_btnClose;

    @SuppressLint("ValidFragment")
    public KaraokeHotSpotConnectDialog() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hotspotconnect, container, false);
        // Reset on every view creation, so a state set before showing is overwritten with 0.
        _dialogstate = 0;

        _btn_sethotspot = (Button) view.findViewById(R.id.btn_sethotspot);
        _btn_sethotspot.setOnClickListener(_onClickListener);

        _btnCancelCon = (Button) view.findViewById(R.id.btn_cancel);
        _btnCancelCon.setOnClickListener(_onClickListener);
        _btnClose = (Button) view.findViewById(R.id.btndialog_close);
        _btnClose.setOnClickListener(_onClickListener);

        _tv_conmsg = (TextView) view.findViewById(R.id.tv_conmsg);

        // Built from _mainActivity, so the base class must have set it before onCreateView runs.
        TJWifiManager tjWifiManager = new TJWifiManager(_mainActivity);
        WifiConfiguration wifiApConfiguration = tjWifiManager.getWifiApConfiguration();

        // With no readable hotspot configuration the user gets the general instruction text
        // instead of a name and key.
        if (wifiApConfiguration == null) {
            _tv_conmsg.setText(_mainActivity.getResources().getString(R.string.strmsgbox_common_hotspot_connectinfo));
        } else {
            // The format string takes the SSID first and the pre-shared key second.
            _tv_conmsg.setText(String.format(_mainActivity.getResources().getString(R.string.strmsgbox_common_hotspotInfo_for_banjugi),
                    wifiApConfiguration.SSID,
                    wifiApConfiguration.preSharedKey));
        }

        BanConnectInfoData banConnInfo = GlobalVar.getInstance().get_banConnInfo();
        // The connection starts as a side effect of building the view, so a recreated view, for
        // example after a configuration change, calls this again.
        _mainActivity.connctMode_hotspot(banConnInfo);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_setwifi:
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
                case R.id.btn_sethotspot:
                    // ACTION_SETTINGS opens the top-level settings screen, not the hotspot page,
                    // so the user navigates from there.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    break;
                case R.id.btndialog_close:
                case R.id.btn_cancel:
                    // 1: network off
                    if(_mainActivity.getNetStatus()!= WifiP2pManagerService.COM_STATUS_ALL_OFF) {
                        _mainActivity.disconnectKaraoke(true);
                    }
                    dismiss();
                    break;

            }
        }
    };

    /**
     * Only stores the name; nothing on screen changes.
     */
    public void set_apSSID(String apSSID) {
        _apSSID = apSSID;
    }

    public void set_conInfo(DeviceConInfoNew conInfo) {
        _conInfo = conInfo;
    }

    public int get_dialogstate() {
        return _dialogstate;
    }

    public void set_dialogstate(int dialogstate) {
        _dialogstate = dialogstate;
    }





}
