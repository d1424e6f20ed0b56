/*
 * Fragment dialog for connecting to a karaoke device. Creating the view wires the buttons, draws
 * the current state and asks the host activity to search using the shared connection info in
 * GlobalVar. The activity pushes results back through refreshAPSSID, refreshDeviceConInfo and
 * refreshWifiConfiguration, which store _apSSID or _conInfo and redraw the labels. initView draws
 * from whichever of the two is set. The connect button writes a new connection entry to GlobalVar
 * before asking the activity to pair, and the close button disconnects unless the network status
 * is all off.
 */
package ph.welnemex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;

import kr.tj.modcom.socket.packet.structs.DeviceConInfoNew;
import kr.tj.modcom.util.TjLog;

import ph.welnemex.R;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.data.BanConnectInfoData;
import ph.welnemex.dialog.base.BaseDialogFragment;
import ph.welnemex.net.TJWifiManager;
import ph.welnemex.net.WifiP2pManagerService;

public class KaraokeConnectDialog extends BaseDialogFragment {
	
	Button _btnConnKaraoke;
	Button _btnConnQRCode;
	Button _btnCancelCon;
	Button _btnSetWifi;
	EditText _et_inputpwd;
	
	
	TextView _tv_wifiinfo1;
	TextView _tv_wifiinfo2;
	TextView _tv_conmsg;
	LinearLayout _bottom_layer2;	
	
	
	private String _apSSID;
	private DeviceConInfoNew  _conInfo;
	/**
	 * Reset to 0 on each view creation; otherwise only read and written through the accessors
	 * below.
	 */
	private int _dialogstate = 0;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_wificonnect, container, false);
		_dialogstate = 0;

		_btnConnKaraoke = (Button) rootView.findViewById(R.id.btn_wifibanconnect);
		_btnConnKaraoke.setOnClickListener(_onClickListener);		
		_btnCancelCon = (Button) rootView.findViewById(R.id.btndialog_close);
		_btnCancelCon.setOnClickListener(_onClickListener);		
		_btnConnQRCode = (Button) rootView.findViewById(R.id.btn_qrcode);
		_btnConnQRCode.setOnClickListener(_onClickListener);
		_btnSetWifi = (Button) rootView.findViewById(R.id.btn_setwifi);
		_btnSetWifi.setOnClickListener(_onClickListener);

		_et_inputpwd = (EditText) rootView.findViewById(R.id.et_inputpwd);
		
		_tv_wifiinfo1 = (TextView) rootView.findViewById(R.id.tv_wifiinfo1);
		_tv_wifiinfo2= (TextView) rootView.findViewById(R.id.tv_wifiinfo2);
		_tv_conmsg= (TextView) rootView.findViewById(R.id.tv_conmsg);	
		
		_bottom_layer2 = (LinearLayout)rootView.findViewById(R.id.bottom_layer2);
		
		// Debug button: logs the hotspot state from TJWifiManager, with 13 logged as on, then
		// calls getExistWantSSID with an empty SSID.
		Button btn_1 = (Button)rootView.findViewById(R.id.btn_1);
		btn_1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				TJWifiManager wifiManager = new TJWifiManager(_mainActivity);
				int apstate = wifiManager.getWifiApEnabled();				
				if (apstate == 13) {
					TjLog.d("hotspot info: on");
				} else {					
					TjLog.d("hotspot info: off");
				} 
				
				wifiManager.getExistWantSSID("");				
			}
		});
		
		// Runs before the search so the labels reflect any _apSSID or _conInfo set on the fragment
		// before it was shown.
		initView();
		
		BanConnectInfoData banConnInfo = GlobalVar.getInstance().get_banConnInfo();
		// With no stored info the search runs on an empty AP entry.
		if (banConnInfo == null) GlobalVar.getInstance().set_banConnInfo(banConnInfo = new BanConnectInfoData());
		_mainActivity.searchKaraoke(banConnInfo);
		
		return rootView;
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	public void refreshAPSSID(String apSSID) {
		// Unlike initView, this writes the SSID without the "AP : " prefix, and it leaves _conInfo
		// as it was.
		_apSSID = apSSID;
		// An empty or null SSID picks the notexist_apexist message; a non-empty one picks
		// notexist.
		if(TextUtils.isEmpty(_apSSID)) {
			_tv_conmsg.setText(getResources().getString(R.string.strkaraokeconnect_infomsg_coninfo_notexist_apexist));
		} else {
			_tv_conmsg.setText(getResources().getString(R.string.strkaraokeconnect_infomsg_coninfo_notexist));
		}
		_bottom_layer2.setVisibility(View.INVISIBLE);	
		_et_inputpwd.setVisibility(View.INVISIBLE);
		
		_tv_wifiinfo1.setText(apSSID);
		_tv_wifiinfo2.setText("");
		
	}
	
	public void refreshDeviceConInfo(DeviceConInfoNew conInfo) {
		_conInfo = conInfo;
		initView();
	}
	
	/**
	 * Without device info, shows the AP and hides the pairing row. A null SSID reads "AP : null".
	 * With device info, shows the serial and the pairing row, and the password field when the
	 * device's management type is not 0.
	 */
	public void initView() {
		if (_conInfo == null) {
			if(TextUtils.isEmpty(_apSSID)) {
				_tv_conmsg.setText(getResources().getString(R.string.strkaraokeconnect_infomsg_coninfo_notexist_apexist));
			} else {
				_tv_conmsg.setText(getResources().getString(R.string.strkaraokeconnect_infomsg_coninfo_notexist));
			}			
			_bottom_layer2.setVisibility(View.INVISIBLE);	
			_et_inputpwd.setVisibility(View.INVISIBLE);
			
			_tv_wifiinfo1.setText("AP : " + _apSSID);
			_tv_wifiinfo2.setText("");
		} else {
			_tv_wifiinfo2.setText("SerialNo : " + _conInfo.get_serialno());
			_bottom_layer2.setVisibility(View.VISIBLE);
			_et_inputpwd.setVisibility(_conInfo.get_manType() == 0 ? View.INVISIBLE : View.VISIBLE);
			// Any on/off flag other than 2 stores a hotspot entry tagged "HS" with the serial,
			// get_comver and the flag as strings. It then asks the activity to show its hotspot
			// dialog.
			if(_conInfo.get_onoffflag() != 2) {// store hotspot info and ask for a hotspot change
				BanConnectInfoData hotspotConnInfo = new BanConnectInfoData("HS", "", "", _conInfo.get_serialno(), String.valueOf(_conInfo.get_comver()), "0", "", String.valueOf(_conInfo.get_onoffflag()), "", "");
				GlobalVar.getInstance().set_banConnInfo(hotspotConnInfo);
				_mainActivity.showHotspotDialog();
				_tv_conmsg.setText(getResources().getString(R.string.strcommon_msg_hotspotchange));
			} else {
				_tv_conmsg.setText(getResources().getString(R.string.strkaraokeconnect_infomsg_coninfo_exist));				
			}
		}
	}
	
	/**
	 * wifiConf must not be null. The AP's password is shown next to its SSID.
	 */
	public void refreshWifiConfiguration(BanConnectInfoData wifiConf) {
		_tv_wifiinfo1.setText("AP : " + wifiConf.get_ssid() + " " + wifiConf.get_ssidpwd());
		// _apSSID here is the value last given to refreshAPSSID or set_apSSID.
		_tv_wifiinfo2.setText("My AP : " + _apSSID);
		_tv_conmsg.setText(getResources().getString(R.string.strkaraokeconnect_infomsg_connecting));
		
	}
	
	View.OnClickListener _onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_wifibanconnect:
				if (_conInfo != null) {
					// Management type 0 stores the entry with an empty password; any other type
					// takes the typed password.
					if(_conInfo.get_manType() == 0) {
						GlobalVar.getInstance().set_banConnInfo(new BanConnectInfoData(_apSSID, "", _conInfo.get_serialno(), String.valueOf(_conInfo.get_manType())));				
					} else {
						// On an empty password only a toast is shown and GlobalVar keeps its
						// earlier entry, while pairingKaraoke below still runs with _conInfo.
						if(TextUtils.isEmpty(_et_inputpwd.getText())) {
							Toast.makeText(_mainActivity, getResources().getString(R.string.strtoast_common_not_wifilist), Toast.LENGTH_LONG).show();
						} else {
							GlobalVar.getInstance().set_banConnInfo(new BanConnectInfoData(_apSSID, _et_inputpwd.getText() + "", _conInfo.get_serialno(), String.valueOf(_conInfo.get_manType())));		
						}						
					}
					_mainActivity.pairingKaraoke(_conInfo);
				} else {
					Toast.makeText(_mainActivity, getResources().getString(R.string.strtoast_common_not_wifilist), Toast.LENGTH_LONG).show();	
				}
				break;
				
			case R.id.btn_qrcode:
				try {
					// The integrator is built on _mainActivity, so the scan result goes to that
					// activity rather than this fragment.
					IntentIntegrator integrator = new IntentIntegrator(_mainActivity);
					integrator.setPrompt(getResources().getString(R.string.strdesign_scaning_info));
					integrator.initiateScan();
				} catch (Exception e) {
				}
				break;
			case R.id.btn_setwifi:
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
				break;
			case R.id.btndialog_close:
				// Disconnect is requested only while the network status is not COM_STATUS_ALL_OFF;
				// the dialog closes either way.
				if(_mainActivity.getNetStatus() != WifiP2pManagerService.COM_STATUS_ALL_OFF) {
					_mainActivity.disconnectKaraoke(true);
				} 
				dismiss();
				break;
			}
		}
	};
	
	/**
	 * The setters store state without redrawing; initView or onCreateView draws it.
	 */
	public void set_apSSID(String ssid) {
		_apSSID = ssid;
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
