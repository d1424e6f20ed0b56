/*
 * Base activity that binds to WifiP2pManagerService and handles the link between the phone and a
 * karaoke device for its subclasses. onCreate binds the service; once the binder arrives, a
 * listener is registered so service and socket events reach the abstract receiverFromService and
 * receiverFromSocket hooks. The connect entry points store a BanConnectInfoData in the GlobalVar
 * singleton and then either pair at once or change the Wi-Fi or hotspot state. In that second
 * case, the broadcast receiver reads the stored info and finishes pairing when the network comes
 * up. The shared _pairing flag stops a pairing from starting twice, and the requestToKaraoke
 * overloads send commands only when the service reports Wi-Fi or better and is not busy; otherwise
 * they open a disconnect dialog.
 */
package ph.welnemex.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.tj.modcom.socket.AbsSocketClientManager;
import kr.tj.modcom.socket.packet.structs.DeviceConInfoNew;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.struct.SocketUserData;
import kr.tj.modcom.socket.struct.UploadFileInfo;
import kr.tj.modcom.util.TjLog;

import ph.welnemex.R;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.data.BanConnectInfoData;
import ph.welnemex.db.SQLiteHandler;
import ph.welnemex.dialog.AlertObjectDialog;
import ph.welnemex.dialog.CustomBanConncetDialog;
import ph.welnemex.dialog.CustomProgressDialog;
import ph.welnemex.net.IWifiP2pManagerToActivityListener;
import ph.welnemex.net.TJWifiManager;
import ph.welnemex.net.WifiP2pManagerService;

/**
 * Subclasses supply the four abstract hooks and call registBroadCastReciever and
 * unRegistBroadCastReciever from their own lifecycle, because this class never registers the
 * receiver itself.
 */
public abstract class AbsWifiP2pActivity extends BaseActivity {

	private static final String TAG = AbsWifiP2pActivity.class.getSimpleName();



	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. The wrapper methods
	 * check it for null, but checkBusy, the requestToKaraoke overloads and the upload and server
	 * requests read it directly, so they need a bound service.
	 */
	protected WifiP2pManagerService.WifiP2pManagerServiceBinder _wifiP2pServiceBinder = null;
	// 다이얼로그 중첩 방지 플래그
	boolean alertFlag = true;
	/**
	 * One dialog instance is reused by showDialog; its button handler sets alertFlag back to true
	 * so the dialog can be shown again.
	 */
	AlertObjectDialog _alertDialog;
	// 반주기 페어링 진행 여부 체크 값
	protected AtomicBoolean _pairing = new AtomicBoolean();
	/**
	 * Set to true by the user-started paths connectMode and connectMode_Ap, but not by
	 * autoConnectMode or the hotspot paths.
	 */
	public boolean _blbanconnectclick = false;
	// context 값
	private Context _con;
	// onStop 이후 true, 이때는 다이얼로그 대신 토스트로 안내
	private boolean _saveInstanceState;

	// Connection dialog
	public CustomBanConncetDialog _banConnectDialog;
	public CustomProgressDialog _banConnectProgress;
	// Timer Handler
	private Handler _timerHandler = null;
	/**
	 * Wi-Fi and hotspot helper used for every state query in this class; it is created in onCreate
	 * before binding starts.
	 */
	protected TJWifiManager _wifiManager = null;

	/**
	 * bindService returns at once and the binder arrives later on the main thread, so _wifiManager
	 * and the dialogs are set up here before any service callback can use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_wifiManager = new TJWifiManager(this);

		_saveInstanceState = false;
		_con = this;
		//WifiP2pService 연결
		Intent intent = new Intent(this, WifiP2pManagerService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; onDestroy pairs this with
		// unbindService.
		bindService(intent, _WifiP2pServiceConnection, BIND_AUTO_CREATE);
		// Connect
		_banConnectDialog = new CustomBanConncetDialog(_con, 1);

		// Common Dialog
		_alertDialog = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener() {
			@Override
			public void onClick(View view, Object data) {
				/*
				 * 다이얼로그 버튼들 클릭시 발생 이벤트를 처리한다.
				 */
				switch (view.getId()) {
				// The left button is labelled "yes" by showDialog; it re-arms the dialog and asks
				// the subclass to recheck communication, passing 2000.
				case R.id.commonpopup_leftbtn:
					alertFlag = true;
					refreshAfterComCheck(2000);
					break;
				case R.id.commonpopup_midbtn:
					alertFlag = true;
					break;
				case R.id.commonpopup_rightbtn:
					alertFlag = true;
					break;
				// The default branch leaves alertFlag false, so showDialog stays blocked until one
				// of the three known buttons is pressed.
				default:
					break;
				}
			}
		}, 0);

	}

	/**
	 * Listens for connectivity, Wi-Fi network, Wi-Fi state, hotspot state, supplicant and
	 * scan-result broadcasts; only connectivity, hotspot and network-state changes drive pairing
	 * in _wifiStateReceiver.
	 */
	protected void registBroadCastReciever() {
		IntentFilter filter;
		filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		// ACTION_WIFI_AP_STATE_CHANGED
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// The hotspot state action is given as a literal string.
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(_wifiStateReceiver, filter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
	 * and the null check does not guard against that, so call this only after
	 * registBroadCastReciever.
	 */
	protected void unRegistBroadCastReciever() {
		if (_wifiStateReceiver != null) {
			unregisterReceiver(_wifiStateReceiver);
		}
	}

	/**
	 * Activity background로 내려갔을때 때 반주기접속 AP 연결 등의 wifi 작업을 대비하기 위한 timer
	 */
	protected void startCheckAPState() {
		// Any pending timer is cancelled first, so repeated calls keep only one countdown. If
		// stopCheckAPState is not called within 10 seconds, the user is told to switch to the
		// hotspot.
		TjLog.d( "startCheckAPState");
		if (_timerHandler != null) {
			_timerHandler.removeMessages(1);
			_timerHandler = null;
		}
		_timerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// After onStop, showing a DialogFragment would commit a fragment transaction after
				// the state is saved and throw IllegalStateException, so a toast with the same
				// text is used instead.
				if (!_saveInstanceState) {
					AlertObjectDialog dialog = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener() {
						@Override
						public void onClick(View view, Object data) {

							switch (view.getId()) {
								case R.id.commonpopup_leftbtn:
									// The left button opens the system Settings screen so the user
									// can turn on the hotspot.
									startActivity(new Intent(Settings.ACTION_SETTINGS));
									break;
								default:
									break;
							}
						}
					}, 0);

					dialog.setLeftBtn(View.VISIBLE, getResources().getString(R.string.strmsg_btn_gotodevice));
					dialog.setMidBtn(View.GONE, "");
					dialog.setRightBtn(View.GONE, "");
					dialog.setMsgText(getResources().getString(R.string.strtoast_common_Hotspot_jump));
					// Not cancelable, so the prompt can only be closed with its one button.
					dialog.setCancelable(false);
					dialog.show(getSupportFragmentManager(), "start");

				} else {
					Toast.makeText(_con, getResources().getString(R.string.strtoast_common_Hotspot_jump), Toast.LENGTH_LONG).show();
				}
			}
		};
		// Message 1 fires after 10000 ms; stopCheckAPState removes the same message id.
		_timerHandler.sendEmptyMessageDelayed(1, 10000);
	}

	@Override
	protected void onStop() {
		TjLog.d( "MainActivity", "onStop");
		// Set before super.onStop so the timer handler switches to toasts as soon as the activity
		// leaves the foreground.
		_saveInstanceState = true;
		super.onStop();
	}

	@Override
	protected void onStart() {
		TjLog.d( "MainActivity", "onStart");
		// Cleared on every restart so dialogs are allowed again.
		_saveInstanceState = false;
		super.onStart();
	}

	/**
	 * The hotspot branch of the receiver calls this once the hotspot is on, so the 10-second
	 * prompt never appears.
	 */
	protected void stopCheckAPState() {
		TjLog.d( "stopCheckAPState");
		if (_timerHandler != null) {
			_timerHandler.removeMessages(1);
			_timerHandler = null;
		}
	}

	@Override
	protected void onDestroy() {
		TjLog.d("ABSActivity onDestroy");
		// The listener is removed before unbinding so the service stops calling hooks on a
		// destroyed activity; the null check covers a bind that never completed or a service that
		// already disconnected.
		if (_wifiP2pServiceBinder != null) {
			_wifiP2pServiceBinder.unregisterCallBack(_fromServiceListener);
		}
		unbindService(_WifiP2pServiceConnection);
		super.onDestroy();
	}

	/***************************************************************************
	 * Service
	 ***************************************************************************/
	protected ServiceConnection _WifiP2pServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With the binder null, the null-checked wrappers do nothing and getNetStatus returns
			// 0.
			_wifiP2pServiceBinder = null;
			callBackServiceConStatus (false);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TjLog.d("is connected");
			// The cast to the service's own Binder subclass only works because the service runs in
			// this process.
			_wifiP2pServiceBinder = (WifiP2pManagerService.WifiP2pManagerServiceBinder) service;
			// The listener is registered before the subclass is told, so any call the subclass
			// makes in callBackServiceConStatus(true) already has its callbacks routed.
			_wifiP2pServiceBinder.registerCallBack(_fromServiceListener);
			callBackServiceConStatus (true);
		}
	};

	/**
	 * Asks the service whether the (mode, key) pair is already in progress; if so it shows a busy
	 * toast and returns true so the caller drops the request.
	 */
	private boolean checkBusy(int mode, int key) {
		if (_wifiP2pServiceBinder.isBusy(mode, key)) {
			TjLog.d( "AbsWifiP2pActivity", "isBusy");
			Toast.makeText(this, getResources().getString(R.string.strtoast_common_busyerror), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private IWifiP2pManagerToActivityListener _fromServiceListener = new IWifiP2pManagerToActivityListener() {

		@Override
		public void callBackFromService(int what, Object arg) {
			receiverFromService(what, arg);
		}

		@Override
		public void callBackFromSocket(int what, AbsSocketClientManager.CallBackData data) {
			// Socket events are dropped once the status falls to COM_STATUS_ALL_OFF or below, so
			// late socket callbacks after shutdown never reach the subclass.
			if (_wifiP2pServiceBinder.getNetStatus() > WifiP2pManagerService.COM_STATUS_ALL_OFF) {
				receiverFromSocket(what, data);
			}
		}
	};

	/**
	 * Called with true after the binder is stored and the listener registered, and with false
	 * after the binder is cleared.
	 */
	protected abstract void callBackServiceConStatus(boolean connected);

	/**
	 * Besides service callbacks, the receiver calls this with what 6 and the current SSID on
	 * connect, or an empty string on disconnect.
	 */
	protected abstract void receiverFromService(int what, Object arg);

	protected abstract void receiverFromSocket(int what, AbsSocketClientManager.CallBackData data);

	/**
	 * Called by the disconnect dialog's left button with 2000.
	 */
	public abstract void refreshAfterComCheck(int comType);

	/***************************************************************************
	 * 반주기 접속 템플릿
	 ***************************************************************************/
	// 네트워크 연결 끊김 팝업 설정
	public void showDialog() {
		// alertFlag stops dialogs from stacking: it is cleared here and set back only by a button
		// press, so repeated failed requests open one dialog.
		if (!alertFlag) {
			return;
		}

		alertFlag = false;

		_alertDialog.setLeftBtn(View.VISIBLE, getResources().getString(R.string.strmsgbox_common_yes));
		_alertDialog.setMidBtn(View.GONE, "");
		_alertDialog.setRightBtn(View.VISIBLE, getResources().getString(R.string.strmsgbox_common_no));
		_alertDialog.setMsgText(getResources().getString(R.string.strmsgbox_common_disban_connect));
		_alertDialog.setCancelable(false);
		// The same "start" tag is used for every dialog in this class.
		_alertDialog.show(getSupportFragmentManager(), "start");
	}

	/**
	 *
	 * @param data
	 * 핫스팟 변경 팝업에서 AP 방식으로 1:1 접속 시 사용함
	 */
	private void connectMode_Ap(BanConnectInfoData data) {
		// Reached from the hotspot-change dialog. If Wi-Fi is on and already joined to the target
		// SSID, it pairs by serial. If Wi-Fi is on but on another network, it asks to join the
		// target SSID. If Wi-Fi is off, it only turns Wi-Fi on, and the receiver continues pairing
		// from the stored GlobalVar info.
		_blbanconnectclick = true;
		_pairing.set(false);
		if(_wifiManager.isOnlyWifiEnabled()) {
			if (_wifiManager.isMyWifi(data.get_ssid())) {
				if (_pairing.getAndSet(true)) {
					return;
				}
				pairingKaraoke(data.get_serialno());
			} else {
				TjLog.d("setMyWifiEnabled");
				boolean status = _wifiManager.setWifiEnabled(data.get_ssid(), "", data.get_ssidpwd());
				if (!status) {
					Toast.makeText(this, "Not found AP, Try again", Toast.LENGTH_LONG).show();
					// Clearing the stored info also makes _wifiStateReceiver ignore every later
					// broadcast.
					GlobalVar.getInstance().set_banConnInfo(null);
				}

			}
		}else{
			TjLog.d("setWifiEnabled");
			Toast.makeText(this, "Wifi is Enabling", Toast.LENGTH_LONG).show();
			_wifiManager.setWifiEnabled(true);
		}
	}
	/**
	 *
	 * 로컬 반주기 자동 접속 시도 하기 위한 함수
	 */
	public void autoConnectMode(BanConnectInfoData data) {
		// Silent reconnect: it acts only in "AP" mode when Wi-Fi is already on and joined to the
		// stored SSID. In every other case it clears the stored info so the receiver stays idle;
		// it never turns Wi-Fi on and shows no toast.
		GlobalVar.getInstance().set_connectmodeflag(GlobalVar.GO_DIRECT_BANAP);
		TjLog.d("autoConnectMode");

		GlobalVar.getInstance().set_banConnInfo(data);

		_pairing.set(false);

		if (data.get_mode().equals("AP")) {

			// 와이파이가 활성화 되어 있는 지 여부 확인 함.
			if(_wifiManager.isOnlyWifiEnabled()) {
				// 활성화 되어 잇다면, 와이파이의 SSID가 무엇인지 파악함.
				if (_wifiManager.isMyWifi(data.get_ssid())) {
					if (_pairing.getAndSet(true)) {
						return;
					}
					// Unlike the user-started paths, this pairs with closemode and connectmode
					// both true.
					pairingKaraoke(data.get_serialno(), true, true);
				} else {
					// 와이파이의 SSID가 다르다면, 접속 정보를 초기화 함.
					GlobalVar.getInstance().set_banConnInfo(null);
				}
			} else {
				// 와이파이가 비활성화 상태 -> 접속이 안된 것임
				GlobalVar.getInstance().set_banConnInfo(null);
			}
		}else{
			//현재 apmode에서 접속되었을 때만 접속함.
			GlobalVar.getInstance().set_banConnInfo(null);
		}
	}

	/**
	 *
	 * @param data
	 * 핫스팟이 켜진 상태에서 핫스팟으로 접속 시도 하기 위한 코드
	 *
	 */
	public void connctMode_hotspot(BanConnectInfoData data) {
		// Picks the hotspot pairing call from isMyApWifi: 0 or 1 calls the no-argument
		// pairingKaraoke, and any other value pairs by serial with the "HS" tag.
		TjLog.d( "AbsWifiP2pActivity", "connctMode_hotspot");
		GlobalVar.getInstance().set_banConnInfo(data);

		GlobalVar.getInstance().set_connectmodeflag(GlobalVar.CHANGE_HOTSPOT_OK);
		_pairing.set(false);

		// 13: 핫스팟 활성화 상태
		if (_wifiManager.getWifiApEnabled() == 13) {
			// Here _pairing is claimed before the SSID check, so every branch below counts as a
			// pairing already started.
			if (_pairing.getAndSet(true)) {
				return;
			}
			if (_wifiManager.isMyApWifi(data.get_ssid()) == 0) {
				pairingKaraoke();
			} else if (_wifiManager.isMyApWifi(data.get_ssid()) == 1) {
				TjLog.d( "WIFI_AP_CHECK_FALSE");
				pairingKaraoke();
			} else {
				pairingKaraoke_hotspot(data.get_serialno());
			}
		} else {
			// The result is discarded; when the hotspot later reports state 13, the receiver's
			// hotspot branch does the pairing with the stored info.
			_wifiManager.getWifiApEnabled();
		}
	}

	/**
	 * WD/AP 모드에 따라 반주기 접속 시도를 진행하도록 하기 위한 코드
	 * @param data
	 */
	public void connectMode(BanConnectInfoData data) {

		// The info is stored first so the receiver can finish an "AP" connection after Wi-Fi comes
		// up. A mode other than "WD" or "AP" only stores the info and the flag.
		GlobalVar.getInstance().set_banConnInfo(data);
		_blbanconnectclick = true;
		_pairing.set(false);

		GlobalVar.getInstance().set_connectmodeflag(GlobalVar.GO_DIRECT_BANAP);
		if (data.get_mode().equals("WD")) {
			// The stored SSID is passed as the device address for the Wi-Fi P2P connect.
			connectKaraoke(data.get_ssid());
		} else if (data.get_mode().equals("AP")) {
			if(_wifiManager.isOnlyWifiEnabled()) {
				if (_wifiManager.isMyWifi(data.get_ssid())) {
					if (_pairing.getAndSet(true)) {
						return;
					}
					pairingKaraoke(data.get_serialno());
				} else {
					// On success, joining continues asynchronously and the receiver pairs once the
					// network is connected; on failure the stored info is cleared.
					boolean status = _wifiManager.setWifiEnabled(data.get_ssid(), "", data.get_ssidpwd());
					if (!status) {
							Toast.makeText(this, "Not found AP, Try again", Toast.LENGTH_LONG).show();
							GlobalVar.getInstance().set_banConnInfo(null);
					}

				}
			}else{
				TjLog.d("setWifiEnabled");
				Toast.makeText(this, "Wifi is Enabling", Toast.LENGTH_LONG).show();
				_wifiManager.setWifiEnabled(true);
			}
		}
	}
	// 터미널이 Hotspot 모드로 변경되었음을 알림 (모바일에서 모드 변경에 따라 단말기 네트워크 변경이 필요)
	public void showHotspotDialog(BanConnectInfoData data) {
		// The BanConnectInfoData passed to the dialog comes back as onClick's data argument. Only
		// the left "yes" button acts; the other buttons reach the default branch.
		AlertObjectDialog dialog = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener() {
			@Override
			public void onClick(View view, Object data) {
				switch (view.getId()) {
					case R.id.commonpopup_leftbtn:
						BanConnectInfoData banInfo = (BanConnectInfoData)data;
						// The CHANGE_HOTSPOT flag is set before connectMode_Ap.
						GlobalVar.getInstance().set_connectmodeflag(GlobalVar.CHANGE_HOTSPOT);
						TjLog.d( "AbsWifiP2pActivity", "CHANGE_HOTSPOT");
						connectMode_Ap(banInfo);
						break;
					default:
						break;
				}
			}
		}, data);

		dialog.setLeftBtn(View.VISIBLE, getResources().getString(R.string.strmsgbox_common_yes));
		dialog.setMidBtn(View.GONE, "");
		dialog.setRightBtn(View.VISIBLE, getResources().getString(R.string.strmsgbox_common_no));
		dialog.setMsgText(getResources().getString(R.string.strcommon_msg_hotspotchange));
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "start");
	}

	/*
		악기 검색은 단말기의 WIFI가 켜짐이 확인 된 상태에서만 동작 함.
	 */
	public void searchKaraoke(BanConnectInfoData data) {
		TjLog.d( "searchKaraoke");

		_pairing.set(false);

		// Only "AP" mode is searched. Pairing starts by serial with both flags false and no SSID
		// check, and the info is not stored in GlobalVar, so turning Wi-Fi on here leads to no
		// automatic retry from the receiver.
		if (data.get_mode().equals("AP")) {
			if(_wifiManager.isOnlyWifiEnabled()) {
				pairingKaraoke(data.get_serialno(), false, false);
			}else{
				TjLog.d("setWifiEnabled");
				Toast.makeText(this, "Wifi is Enabling", Toast.LENGTH_LONG).show();
				_wifiManager.setWifiEnabled(true);
			}
		}
	}

	/***************************************************************************
	 * 반주기 접속 시도 함수, Template 함수들의 실행을 담당.
	 ***************************************************************************/
	public void connectKaraoke() {
		// Each connect, pair and close wrapper below does nothing while unbound and catches any
		// exception from the binder, printing its stack trace, so failures never reach the caller.
		try {
			if (_wifiP2pServiceBinder != null) {
				_wifiP2pServiceBinder.connectWifiP2p();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void connectKaraoke(String deviceAddress) {
		try {
			if (_wifiP2pServiceBinder != null) {
				_wifiP2pServiceBinder.connectWifiP2p(deviceAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 이미 네트워크가 접속된 상태
	public void pairingKaraoke() {
		try {
			if (_wifiP2pServiceBinder != null) {
				_wifiP2pServiceBinder.pairingKaraoke();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 해당 serial number에 접속 시도 함.
	public void pairingKaraoke(String serial) {
		try {
			if (_wifiP2pServiceBinder != null) {
				_wifiP2pServiceBinder.pairingKaraoke(serial);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pairingKaraoke(String serial, boolean closemode, boolean connectmode) {
		try {
			if (_wifiP2pServiceBinder != null) {
				_wifiP2pServiceBinder.pairingKaraoke(serial, closemode, connectmode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 장치 정보로 접속 시도
	public void pairingKaraoke(DeviceConInfoNew info) {
		try {
			// The flag is set even when the binder is null and the call is skipped.
			GlobalVar.getInstance().set_connectmodeflag(GlobalVar.GO_DIRECT_BANAP);
			if (_wifiP2pServiceBinder != null) {
				_wifiP2pServiceBinder.pairingKaraoke(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 해당 serial number에 접속 시도 함.
	// 핫스팟으로 접속 시도
	public void pairingKaraoke_hotspot(String serial) {
		try {
			if (_wifiP2pServiceBinder != null) {
				// The "HS" tag selects the service's hotspot pairing path.
				_wifiP2pServiceBinder.pairingKaraoke(serial, "HS");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// [AP_MODE] 현재 접속 되어 있는 네트워크가 핫스팟이면서 반주기 검색을 시도해야 함.

	public void directConnect_With_HS(){

		try {
			if (_wifiP2pServiceBinder != null) {
				// Starts a device connection on a network that is already a hotspot, without a
				// serial number.
				_wifiP2pServiceBinder.directKaraoke();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disconnectKaraoke(boolean closemode) {
		// This comparison assumes the status constants rise with connection level, and an unbound
		// service counts as 0. With a socket up, a mode 0, key 3900 request is sent through
		// requestToKaraoke, which has its own Wi-Fi and busy checks. Otherwise pairing is closed
		// only if connect info is stored.
		if (getNetStatus() >= WifiP2pManagerService.COM_STATUS_SOCKET_ON) {
			TjLog.d( "requestToKaraoke()");
			requestToKaraoke(0, 3900);
		} else {
			TjLog.d( "disconnectKaraoke");
			if (GlobalVar.getInstance().get_banConnInfo() != null ) {
				TjLog.d( "closeWifiPairing");
				closeWifiPairing(closemode);
			}
		}
	}

	public void disconnectKaraoke() {
		if (getNetStatus() >= WifiP2pManagerService.COM_STATUS_SOCKET_ON) {
			// Same decision as disconnectKaraoke(boolean), but the close uses the service's
			// no-argument default.
			requestToKaraoke(0, 3900);
		} else {
			if (GlobalVar.getInstance().get_banConnInfo() != null ) {
				closeWifiPairing();
			}
		}

	}

	public void closeMode(boolean closemode) {

		// Unlike disconnectKaraoke, this closes pairing without checking the socket status.
		if (GlobalVar.getInstance().get_banConnInfo() != null) {
			TjLog.d( "closeWifiPairing");
			closeWifiPairing(closemode);
		}

	}

	public void closeWifiP2p() {
		try {
			if (_wifiP2pServiceBinder != null) {
				_wifiP2pServiceBinder.closeWifiP2p();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeWifiP2p(boolean bfullstop) {
		try {
			if (_wifiP2pServiceBinder != null) {
				_wifiP2pServiceBinder.closeWifiP2p(bfullstop);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeWifiPairing() {
		try {
			if (_wifiP2pServiceBinder != null) {
				_wifiP2pServiceBinder.closeWifiPairing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeWifiPairing(boolean bLater) {
		try {

			if (_wifiP2pServiceBinder != null) {
				_wifiP2pServiceBinder.closeWifiPairing(bLater);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reconCtrSocket() {
		try {
			if (_wifiP2pServiceBinder != null) {
				// Asks the service to reconnect its control socket.
				_wifiP2pServiceBinder.reconCtrlSocket();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelFileThread() {
		try {
			if (_wifiP2pServiceBinder != null) {
				// Cancels the service's file-transfer thread, if any.
				_wifiP2pServiceBinder.cancelFileThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * COM_STATUS_UNKNOWN (0) while unbound, so every status check treats the service as not connected.
	 */
	public int getNetStatus() {
		if (_wifiP2pServiceBinder != null) {
			return _wifiP2pServiceBinder.getNetStatus();
		} else {
			return 0;
		}
	}

	public void setNetStatus(int status) {
		// On reaching COM_STATUS_BANJUGI_ON with stored info, the info is saved through
		// SQLiteHandler before the status is forwarded. For "HS" mode, Wi-Fi is turned off. Any
		// other status is only forwarded.
		if (status == WifiP2pManagerService.COM_STATUS_BANJUGI_ON) {
			if (GlobalVar.getInstance().get_banConnInfo() != null) {
				// 연결 성공하면, 연결 이전 정보를 저장 한다.
				TjLog.d( "connection 정보 저장");
				BanConnectInfoData data = GlobalVar.getInstance().get_banConnInfo();
				SQLiteHandler.getInstance(this).insertBanConnectInfo(data);
				if("HS".equals(data.get_mode())) {
					_wifiManager.setWifiEnabled(false);
				}
			}
		}
		if (_wifiP2pServiceBinder != null) {
			_wifiP2pServiceBinder.setNetStatus(status);
		}
	}

	// 단말기가 보낸 명령어 필수서비스
	public void callToService(int mode, Object arg) {
		try {
			if (_wifiP2pServiceBinder != null) {
				// The receiver calls this with mode 0 and null when Wi-Fi drops while the status
				// is COM_STATUS_BANJUGI_ON.
				_wifiP2pServiceBinder.callToService(mode, arg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 외부로 command 날릴때 사용함 *
	public void requestToKaraoke(int mode, int key) {
		// Every requestToKaraoke overload follows the same gate. A status below COM_STATUS_WIFI_ON
		// opens the disconnect dialog, which stays silent if one is already showing. Otherwise,
		// checkBusy on (mode, key) may drop the request with a toast. If neither applies, the
		// arguments are forwarded unchanged.
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(mode, key)) {
				return;
			}
			// No SocketUserData is attached, so the service receives null for it.
			_wifiP2pServiceBinder.requestToKaraoke(mode, key, null);
		} else {
			showDialog();
		}
	}
	public void requestToKaraoke(int mode, int key, int data) {

		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(mode, key)) {
				return;
			}
			_wifiP2pServiceBinder.requestToKaraoke(mode, key, data, null);
		} else {
			showDialog();
		}
	}

	public void requestToKaraoke(int mode, int key, byte subKey, int data) {
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(mode, key)) {
				return;
			}
			_wifiP2pServiceBinder.requestToKaraoke(mode, key, subKey, data, null);
		} else {
			showDialog();
		}
	}

	public void requestToKaraoke(int mode, int key, IRequestPacket data) {

		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {

			TjLog.d("AbsWifiP2pActivity", "don't send reason comstatus is row value");
			if (checkBusy(mode, key)) {
				return;
			}
			_wifiP2pServiceBinder.requestToKaraoke(mode, key, data, null);
		} else {
			showDialog();
		}
	}

	public void requestToKaraoke(int mode, int key, SocketUserData data) {
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(mode, key)) {
				return;
			}
			_wifiP2pServiceBinder.requestToKaraoke(mode, key, data);
		} else {
			showDialog();
		}
	}
    // 반주기의 Socket Buffer에 쓰고자 하는 패킷 전송
	public void requestToKaraoke(int mode, int key, byte subKey, SocketUserData data) {
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(mode, key)) {
				return;
			}
			_wifiP2pServiceBinder.requestToKaraoke(mode, key, subKey, data);
		} else {
			showDialog();
		}
	}

	public void requestToKaraoke(int mode, int key, int data, SocketUserData socketData) {
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(mode, key)) {
				return;
			}
			_wifiP2pServiceBinder.requestToKaraoke(mode, key, data, socketData);
		} else {
			showDialog();
		}
	}

	public void requestToKaraoke(int mode, int key, byte subKey, int data, SocketUserData socketData) {
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(mode, key)) {
				return;
			}
			_wifiP2pServiceBinder.requestToKaraoke(mode, key, subKey, data, socketData);
		} else {
			showDialog();
		}
	}

	public void requestToKaraoke(int mode, int key, byte subKey, byte subSubKey, int data, SocketUserData socketData) {
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(mode, key)) {
				return;
			}
			_wifiP2pServiceBinder.requestToKaraoke(mode, key, subKey, subSubKey, data, socketData);
		} else {
			showDialog();
		}
	}

	public void requestToKaraoke(int mode, int key, IRequestPacket data, SocketUserData socketData) {
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(mode, key)) {
				return;
			}
			_wifiP2pServiceBinder.requestToKaraoke(mode, key, data, socketData);
		} else {
			showDialog();
		}
	}

	public void requestUploadFileToKaraoke(int mode, List<UploadFileInfo> fileList, SocketUserData socketData) {
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			// Upload and server requests check busy state with a fixed mode of 1 and their own
			// mode as the key, so they share that busy slot with (1, key) command requests.
			if (checkBusy(1, mode)) {
				return;
			}
			_wifiP2pServiceBinder.reqUploadFilesToKaraoke(mode, fileList, socketData);
		} else {
			showDialog();
		}
	}

	public void requestUploadFileToKaraoke(int mode, int cmd, List<UploadFileInfo> fileList, SocketUserData socketData) {
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(1, mode)) {
				return;
			}
			_wifiP2pServiceBinder.reqUploadFilesToKaraoke(mode, cmd, fileList, socketData);
		} else {
			showDialog();
		}
	}

	/**
     * 공용 업로드 서버에 데이터 전송 함수.
	 * @param mode
	 * @param data
	 * @param socketData
	 */
	public void requestToBanjugiServer(int mode, IRequestPacket data, SocketUserData socketData) {
		if (_wifiP2pServiceBinder.getNetStatus() >= WifiP2pManagerService.COM_STATUS_WIFI_ON) {
			if (checkBusy(1, mode)) {
				return;
			}
			_wifiP2pServiceBinder.reqToBanjugiServer(mode, data, socketData);
		} else {
			// 네트워크 연결이 끊어졌다고 팝업 보여야 함.
			showDialog();
		}
	}

	public void alarmToKaraoke(IRequestPacket data) {

	}

	/**************** WIFI Connection Activity ****************************
	 * AP방식으로 역 동작 수행을 위한 코드 블럭
	 */
	private BroadcastReceiver _wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			TjLog.d( "Wifi reciever Action :" + action);
			// 서버 접속 이력이 아무것도 없으면 수행 안함.
			if(GlobalVar.getInstance().get_banConnInfo() == null) {
				return;
			}
			// Read once per broadcast but used only by the connectivity branch.
			NetworkInfo wifiNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				// Connectivity changes drive pairing only for "AP" mode connections.
				if (!GlobalVar.getInstance().get_banConnInfo().get_mode().equals("AP")) {
					return;
				}
				WifiInfo wifiInfo = _wifiManager.getConnectInfo();

				if (wifiInfo != null) {
					// Pairing waits until the supplicant has finished and the Wi-Fi network
					// reports itself connected.
					if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED && wifiNetwork != null && wifiNetwork.isConnected()) {

						// Connectivity broadcasts can repeat; the first one that pairs sets
						// _pairing, and later ones return here until an entry point resets it to
						// false.
						if (_pairing.get()) {
							return;
						}
						// 접속 정보 브로드 캐스팅
						receiverFromService(6, wifiInfo.getSSID().replace("\"", ""));
						// Android wraps UTF-8 SSIDs in quotes, which are stripped before the SSID
						// is sent on. An empty stored SSID means any network will do, so pairing
						// starts by serial with both flags false.
						if (GlobalVar.getInstance().get_banConnInfo().get_ssid().equals("")) {
							_pairing.set(true);
							TjLog.d("wifi paring in network_changed_action 1");
							pairingKaraoke(GlobalVar.getInstance().get_banConnInfo().get_serialno(), false, false);
						} else {
							if (_wifiManager.isMyWifi(GlobalVar.getInstance().get_banConnInfo().get_ssid())) {

								_pairing.set(true);
								TjLog.d("wifi paring in network_changed_action 2");
								pairingKaraoke(GlobalVar.getInstance().get_banConnInfo().get_serialno());
							} else {
								// After a successful join request, a later connectivity broadcast
								// re-enters this branch with the new network.
								boolean status = _wifiManager.setWifiEnabled(GlobalVar.getInstance().get_banConnInfo().get_ssid(), "", GlobalVar.getInstance().get_banConnInfo().get_ssidpwd());
								if (!status) {
									Toast.makeText(AbsWifiP2pActivity.this, "Not found AP, Try again", Toast.LENGTH_LONG).show();
									GlobalVar.getInstance().set_banConnInfo(null);
								}
							}
						}
					}
				}
			} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

			} else if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
				// 핫스팟이 켜졌다고 방송된 경우 접속 백그라운드 접속 시도 동작.
				if(!GlobalVar.getInstance().get_banConnInfo().get_mode().equals("AP")) {
					// Hotspot events matter only for modes other than "AP". A missing extra gives
					// 14, which fails the check for 13 below, so nothing happens.
					int hotSpotState = intent.getIntExtra("wifi_state", 14);
					TjLog.d("AbsWifiP2pActivity","hotSpotState:"+hotSpotState);
					// 13: 핫스팟 활성화 완료
					if (hotSpotState ==13){
						// The hotspot is on, so the 10-second "switch to hotspot" prompt is
						// cancelled before pairing.
						stopCheckAPState();
						TJWifiManager wifimanager = new TJWifiManager(AbsWifiP2pActivity.this);
						BanConnectInfoData data = GlobalVar.getInstance().get_banConnInfo();


						// The same choice as connctMode_hotspot, but without a _pairing guard, so
						// each broadcast with state 13 starts a pairing call.
						if (wifimanager.isMyApWifi(data.get_ssid()) == 0) {
							pairingKaraoke();
						} else if (wifimanager.isMyApWifi(data.get_ssid()) == 1) {
							pairingKaraoke();
						} else {
							pairingKaraoke_hotspot(data.get_serialno());
						}
					}
				}
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				if (!GlobalVar.getInstance().get_banConnInfo().get_mode().equals("AP")) {
					return;
				}
				// Uses the NetworkInfo carried by this broadcast rather than the one queried
				// above.
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if(info != null) {
					TjLog.d("networkinfo getDetailedState:"+info.getDetailedState());
					if(info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
						// An empty SSID tells the subclass that the Wi-Fi network is gone.
						receiverFromService(6, "");

						// The service is notified with mode 0 only if the device link was fully
						// up, so a drop during pairing does not trigger it.
						if(AbsWifiP2pActivity.this.getNetStatus() == WifiP2pManagerService.COM_STATUS_BANJUGI_ON) {
							TjLog.d("AbsWifiP2pActivity", "CALLBACK_MSG_WIFIP2P_STATUS_OFF");
							callToService(0, null);
						}
					}
				}
			} else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// Wi-Fi state changes are only logged; 0 is logged when the extra is missing.
				TjLog.d("AbsWifiP2pActivity","wifi state:"+intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0));
			}
		}
	};
}
