/*
 * Shows the karaoke Wi-Fi connection screen. onCreateView inflates the layout, wires the three
 * buttons to one click listener and caches the shared connection info from GlobalVar.
 * refreshAPSSID and refreshWifiConfiguration write the target AP name and password and the phone's
 * current AP name into the labels, and show the Wi-Fi settings button only while the two names
 * differ. Both refresh methods use views set in onCreateView, so they must run after it. Closing
 * ends any live link and dismisses the dialog.
 */
package ph.welnemex.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import ph.welnemex.net.WifiP2pManagerService;

@SuppressLint("ValidFragment")
public class KaraokeConnectionDialog extends BaseDialogFragment {

    Button _btnCancelCon;
    TextView _tv_wifiinfo1;
    TextView _tv_wifiinfo2;
    TextView _tv_wifiinfo3;
    TextView _tv_conmsg;

    private String _apSSID;
    private DeviceConInfoNew _conInfo;
    /**
     * Loaded from GlobalVar in onCreateView and replaced by refreshWifiConfiguration;
     * refreshAPSSID redraws from it, so it is null until the view has been created.
     */
    BanConnectInfoData _banConInfo;

    private int _dialogstate = 0;


    Button _btnSetWifi;
    Button _btn_disban;


    @SuppressLint("ValidFragment")
    public KaraokeConnectionDialog(){
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wificonnection, container, false);
        // Reset on every view creation, so a state set through set_dialogstate before the dialog
        // is shown is overwritten with 0.
        _dialogstate = 0;

        _btnCancelCon = (Button) view.findViewById(R.id.btndialog_close);
        _btnCancelCon.setOnClickListener(_onClickListener);
        _btnSetWifi = (Button) view.findViewById(R.id.btn_setwifi);
        _btnSetWifi.setOnClickListener(_onClickListener);
        _btn_disban = (Button) view.findViewById(R.id.btn_disban);
        _btn_disban.setOnClickListener(_onClickListener);

        _tv_wifiinfo1 = (TextView) view.findViewById(R.id.tv_wifiinfo1);
        _tv_wifiinfo2 = (TextView) view.findViewById(R.id.tv_wifiinfo2);
        _tv_wifiinfo3 = (TextView) view.findViewById(R.id.tv_wifiinfo3);
        _tv_conmsg = (TextView) view.findViewById(R.id.tv_conmsg);

        _banConInfo = GlobalVar.getInstance().get_banConnInfo();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Stores the phone's current AP and redraws with the cached target config; needs onCreateView
     * done, since the redraw writes to its TextViews and dereferences _banConInfo.
     */
    public void refreshAPSSID(String ssid){
        _apSSID = ssid;
        refreshWifiConfiguration(_banConInfo);
    }


    public void refreshDeviceConInfo(DeviceConInfoNew conInfo){
        _conInfo = conInfo;
    }

    public void refreshWifiConfiguration(BanConnectInfoData wifiConfig) {
        _banConInfo = wifiConfig;

        _tv_wifiinfo1.setText("AP : "+wifiConfig.get_ssid());
        _tv_wifiinfo2.setText("AP Password: "+wifiConfig.get_ssidpwd());
        // String concatenation turns a null _apSSID into the text "null" here rather than
        // throwing.
        _tv_wifiinfo3.setText("AP : "+_apSSID);
        // Every refresh resets the message to the connecting text, whatever it showed before.
        _tv_conmsg.setText(getResources().getString(R.string.strkaraokeconnect_infomsg_connecting));

        // equals is called on the target SSID, so a null _apSSID just compares false and leaves
        // the settings button visible; a null target SSID would throw. If both names match, the
        // phone is already on the right AP and the button is hidden.
        if(wifiConfig.get_ssid().equals(_apSSID)) {
            _btnSetWifi.setVisibility(View.GONE);
        }else {
            _btnSetWifi.setVisibility(View.VISIBLE);
        }
    }

    View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Both buttons take the same path: drop the connection if one is up, then close.
                case R.id.btndialog_close: case R.id.btn_disban:
                    // 1: network off
                    if(_mainActivity.getNetStatus()!= WifiP2pManagerService.COM_STATUS_ALL_OFF) {
                        _mainActivity.disconnectKaraoke(true);
                    }
                    dismiss();
                    break;

                case R.id.btn_setwifi:
                    // The dialog stays open behind system Wi-Fi settings; its AP label changes
                    // only when a caller next runs refreshAPSSID.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;

            }
        }
    };

    /**
     * Unlike refreshAPSSID this only stores the name and redraws nothing, so it can be called
     * before the view exists.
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
