/*
 * Hosts the app's menu fragments and connects the phone to a karaoke device, handling each message
 * from the background connection service and the socket client and passing many of them on to the
 * current menu, its dialog and three connection dialogs. A connection starts at the connection
 * icon: showConnectDialog leads to showBanConnectDialog, which makes fresh dialogs and opens a QR
 * scan. onActivityResult parses the scan into connect info held in GlobalVar, then chooses a
 * hotspot or connect path. Service status codes and socket replies then update that shared
 * GlobalVar state, the icon and the dialogs. Between onStop and onStart the _saveInstanceState
 * flag is set, so dialog changes are recorded as dialog states (1 show, 2 close) for onResume to
 * apply. DownLoadThread separately downloads volume files and posts its progress through a handler
 * to the song download menu.
 */
package ph.welnemex;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.AbsSocketClientManager;
import kr.tj.modcom.socket.TCPSocketServer;
import kr.tj.modcom.socket.packet.codemsg.CodeMsgManager;
import kr.tj.modcom.socket.packet.structs.DeviceConInfoNew;
import kr.tj.modcom.socket.packet.structs.ReqDeviceInfo_U;
import kr.tj.modcom.socket.packet.structs.ResBanjugiInfo;
import kr.tj.modcom.socket.struct.SocketUserData;
import kr.tj.modcom.socket.struct.SocketUserObjectData;
import kr.tj.modcom.util.TjLog;

import ph.welnemex.base.SlidingMenuActivity;
import ph.welnemex.common.FilePathConst;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.common.NetworkUtil;
import ph.welnemex.common.ServerURLManager;
import ph.welnemex.customview.CustomProgressBar;
import ph.welnemex.customview.CustomToast;
import ph.welnemex.data.BanConnectInfoData;
import ph.welnemex.data.ConBanjugiInfo;
import ph.welnemex.data.RemoconPackageUserData;
import ph.welnemex.data.VolumeData;
import ph.welnemex.dialog.AlertCloseDialog;
import ph.welnemex.dialog.AlertInputDialog;
import ph.welnemex.dialog.AlertObjectDialog;
import ph.welnemex.dialog.KaraokeConnectDialog;
import ph.welnemex.dialog.KaraokeConnectionDialog;
import ph.welnemex.dialog.KaraokeHotSpotConnectDialog;
import ph.welnemex.dialog.base.AbsMenuBaseDialogFragment;
import ph.welnemex.fragment.base.AbsMenuBaseFragment;
import ph.welnemex.fragment.menu.ITabManager;
import ph.welnemex.fragment.menu.MainMenuFragment;
import ph.welnemex.fragment.menu.SongAuthAuthFragment;
import ph.welnemex.fragment.menu.SongAuthDownFragment;
import ph.welnemex.listener.OnSingleClickListener;
import ph.welnemex.net.MsgManager;
import ph.welnemex.net.TJWifiManager;
import ph.welnemex.net.WifiP2pManagerService;
import ph.welnemex.webcom.AbsDownloadUtility;
import ph.welnemex.webcom.HttpDownloadUtility;
import ph.welnemex.webcom.IDownloadCallBack;

/**
 * Members such as _pairing, _wifiManager, _banConnectDialog, getNetStatus, setNetStatus,
 * requestToKaraoke, closeWifiPairing, connectMode, connctMode_hotspot, directConnect_With_HS,
 * disconnectKaraoke and closeMode are not declared here and come from SlidingMenuActivity or its
 * ancestors.
 */
public class MainActivity extends SlidingMenuActivity
{
	private static final String TAG = "MainActivity";

	/*** view ***/
	private Button _btn_title;
	private ImageButton _img_connection;
	/**
	 * True from onStop until the next onStart. Most paths that show or dismiss the connection
	 * dialogs check it first and, while it is true, record a dialog state instead, because a
	 * fragment transaction committed after the state is saved throws IllegalStateException.
	 */
	private boolean _saveInstanceState;

	/**
	 * Target for most service and socket messages; setCurrentMenu replaces it and selectMenu
	 * compares against its get_menu(). It must be set before service or socket messages arrive,
	 * since both receivers call it without a null check.
	 */
	private AbsMenuBaseFragment _currentMenu = null;
	/**
	 * Receives forwarded messages only while it is non-null and added.
	 */
	private AbsMenuBaseDialogFragment _currentMenuDialog = null;

	CustomToast _customToast;
	CustomProgressBar _customProgressBar;
	/**
	 * At most one download runs: downVolumeFile returns false while this thread is alive, and
	 * onDestroy and cancelVolumeFile stop it.
	 */
	DownLoadThread _downVolThread = null;
	/**
	 * These three connection dialogs are recreated on each showBanConnectDialog call; each keeps a
	 * dialog state, 1 for show and 2 for close, that onResume applies.
	 */
	KaraokeConnectDialog _karaokeConDlg;
	KaraokeHotSpotConnectDialog _karaokeHotDlg;
	KaraokeConnectionDialog _karaokeConingDlg;

	/**
	 * Only stored through set_gcmMsg and logged by onNewIntent.
	 */
	private String _gcmMsg = "";
	/**
	 * Kept as a field so onDestroy can unregister this same listener with LISTEN_NONE.
	 */
	private PhoneStateListener _phoneStateListener;

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Paired with unRegistBroadCastReciever in onDestroy.
		super.registBroadCastReciever();

		// Cleared here as well as in onStart, so the flag is false before any dialog code runs.
		_saveInstanceState = false;

		// Lists every running task and logs its base and top activity class names; the result is
		// used for logging only.
		final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> recentTasks;

		recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for(ActivityManager.RunningTaskInfo info:recentTasks) {
			TjLog.d(TAG, "base:"+info.baseActivity.getClassName());
			TjLog.d(TAG, "Top:"+info.topActivity.getClassName());
		}

		_btn_title = (Button)findViewById(  R.id.btn_title );
		_customToast = new CustomToast(this);

		_img_connection = (ImageButton)findViewById(R.id.img_connection);
		// The selected state marks a live connection; connectIcon toggles it from the status
		// callbacks.
		_img_connection.setSelected( false );
		_img_connection.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick( View v )
			{
				TjLog.d( "showConnectDialog()" );
				showConnectDialog();
			}
		});

		// The listener built below is registered for call-state events and unregistered in
		// onDestroy.
		TelephonyManager telMgr = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );

		_phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					break;
				}
			}
		};

		telMgr.listen(_phoneStateListener , PhoneStateListener.LISTEN_CALL_STATE );

		// Builds the progress bar and loads MAIN into the content frame.
		initViewInfo();
	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		if(intent == null) return;

		// The intent's extras are not read; only the stored message is logged.
		TjLog.d( TAG, "gcm:" + _gcmMsg );
	}

	@Override
	public void onBackPressed()
	{
		FragmentManager fmanager = getSupportFragmentManager();
		// With nothing on the fragment back stack, Back asks before finishing; otherwise the
		// default handling pops the top entry, such as a SONGDOWN or SONGAUTH menu pushed by
		// selectMenu.
		if (fmanager.getBackStackEntryCount() <= 0) {
			AlertObjectDialog dlg = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener()
			{

				@Override
				public void onClick( View v, Object obj )
				{
					// Only the right button finishes; the cancel button leaves the activity
					// running.
					switch(v.getId()) {
					case R.id.commonpopup_rightbtn:
						MainActivity.this.finish();
						break;
					}
				}
			}, Integer.valueOf( 0 ));
			if (dlg.isVisible()) return;

			dlg.setLeftBtn( View.VISIBLE, getResources().getString( R.string.strcommon_cancel ) );
			dlg.setMidBtn( View.GONE, "" );
			dlg.setRightBtn( View.VISIBLE, getResources().getString( R.string.strcommon_finish ) );
			dlg.setMsgText( getResources().getString( R.string.alertdlg_msg_app_finish ) );
			dlg.setCancelable( false );
			dlg.show( getSupportFragmentManager(), TAG );
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// Only the barcode scanner result started by showBanConnectDialog or showReConnectDialog
		// is handled here.
		switch(requestCode) {
		case IntentIntegrator.REQUEST_CODE:
			if(resultCode == RESULT_OK) {
				IntentResult scanResult = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, data);
				TjLog.d("onActivityResult::result.getContents()=" + scanResult.getContents());
				TjLog.d("onActivityResult::result.getFormatName()=" + scanResult.getFormatName());

				// A null result means the scanned text could not be turned into connect info.
				BanConnectInfoData banInfo = BanConnectInfoData.getInstanceFromQRCodeData(scanResult.getContents());
				if(banInfo == null) {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.strtoast_common_qrcode_parseerr), Toast.LENGTH_SHORT).show();
				}
				else if(banInfo.get_onoffflag() != 1){ //hotspot
					banInfo.set_mode("HS");
					GlobalVar.getInstance().set_banConnInfo(banInfo);
					showHotspotDialog();
				}
				else if( (new TJWifiManager( this ).getWifiApEnabled() == 13) && (banInfo != null) ) //AP가 On상태
				{
					banInfo.set_mode("HS");
					TjLog.d("directConnect_With_HS()");
					GlobalVar.getInstance().set_banConnInfo(banInfo);
					directConnect_With_HS();
				}else{
					// While stopped, the connecting dialog is marked to be shown and the connect
					// dialog to be closed, so onResume performs both.
					if(!_saveInstanceState){
						if(_karaokeConingDlg != null && !_karaokeConingDlg.isAdded()){
							_karaokeConingDlg.show(getSupportFragmentManager(), "callFromShowBaConnectDialog");
							if( _karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
								_karaokeConDlg.dismiss();
							}
						}
					}else{
						if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
							_karaokeConDlg.set_dialogstate(2);
						}
						if(_karaokeConingDlg != null && !_karaokeConingDlg.isAdded()){
							_karaokeConingDlg.set_dialogstate(1);
						}
					}
					// connectMode runs in both cases, so the connection attempt does not wait for
					// the activity to come back.
					connectMode(banInfo);
				}
			}
			else {
				// A cancelled or failed scan closes the ban connect dialog if it is up.
				if(_banConnectDialog.isShowing()) _banConnectDialog.dismiss();
			}
		}
	}

	@Override
	public void onSaveInstanceState( Bundle outState, PersistableBundle outPersistentState )
	{
		TjLog.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState( outState, outPersistentState );
	}
	@Override
	protected void onStop()
	{
		TjLog.d(TAG, "onStop");
		// Set before super.onStop so callbacks arriving from now on record dialog states instead
		// of committing transactions.
		_saveInstanceState = true;
		super.onStop();
	}
	@Override
	protected void onStart()
	{
		TjLog.d(TAG, "onStart");
		// Cleared before super.onStart; onResume then applies any dialog states recorded
		// meanwhile.
		_saveInstanceState = false;
		super.onStart();
	}
	@Override
	protected void onResume()
	{
		// apply the dialog states recorded while the activity was stopped (1: show, 2: close);
		// a shown dialog clears its state when its view is created, a closed one here
		if(!_saveInstanceState){
			if(_karaokeHotDlg != null){
				if(_karaokeHotDlg.get_dialogstate() == 1)
				{
					_karaokeHotDlg.show(getSupportFragmentManager(), "_karaokeHotDlg");
				}else if(_karaokeHotDlg.get_dialogstate() == 2){
					_karaokeHotDlg.dismiss();
					_karaokeHotDlg.set_dialogstate(0);
				}
			}
			if(_karaokeConDlg != null){
				if(_karaokeConDlg.get_dialogstate() == 1){
					_karaokeConDlg.show(getSupportFragmentManager(), "_karaokeHotDlg");
				}else if(_karaokeConDlg.get_dialogstate() == 2){
					_karaokeConDlg.dismiss();
					_karaokeConDlg.set_dialogstate(0);
				}
			}
			if(_karaokeConingDlg != null){
				if(_karaokeConingDlg.get_dialogstate() == 1){
					_karaokeConingDlg.show(getSupportFragmentManager(), "_karaokeHotDlg");
				}else if(_karaokeConingDlg.get_dialogstate() == 2){
					_karaokeConingDlg.dismiss();
					_karaokeConingDlg.set_dialogstate(0);
				}
			}
		}
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{
		// A download still running is asked to stop through downStop, which both interrupts it and
		// sets the flag its isStop reports.
		if(_downVolThread != null && _downVolThread.isAlive()) {
			_downVolThread.downStop();
		}
		super.unRegistBroadCastReciever();
		((TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE )).listen( _phoneStateListener, PhoneStateListener.LISTEN_NONE );
		super.onDestroy();
	}

	@Override
	protected void receiverFromService( int what, Object obj )
	{
		// The superclass handles the message first.
		super.receiverFromService( what, obj );

		// Every service message with a status or code is passed to the ban connect dialog first,
		// whenever it is showing.
		if(_banConnectDialog.isShowing() && obj instanceof Integer) {
			_banConnectDialog.receiverFromService( what, (Integer)obj );
		}

		// what selects the message kind: 0 carries a connection status, 1 an Integer id, 2 a
		// socket error status, 3 a request code, 6 an SSID string, 7 device info or null, 8 an IP
		// string; 4 and unlisted kinds are only forwarded. The casts below fail if obj has another
		// type.
		switch(what)
		{
		case 0:
		{
			// ALL_OFF turns the icon off and drops the device info, BANJUGI_ING asks for a
			// password, and BANJUGI_ON closes the connection dialogs; any other status is only
			// forwarded.
			int conStatus = (Integer)obj;
			Log.d( TAG, "conStatus:" + conStatus );
			if(conStatus == WifiP2pManagerService.COM_STATUS_ALL_OFF) {
				connectIcon( false );
				GlobalVar.getInstance().set_banjugiInfo( null );
			}
			else if(conStatus == WifiP2pManagerService.COM_STATUS_BANJUGI_ING) {
				// The connect mode flag is set to BANGUGI_CONNECT before the password prompt
				// appears.
				GlobalVar.getInstance().set_connectmodeflag( GlobalVar.BANGUGI_CONNECT );
				AlertInputDialog dlg = new AlertInputDialog( new AlertInputDialog.ObjectCallBackListener() {
					@Override
					public void onClick( View v, Object inputObj )
					{
						switch(v.getId()) {
						case R.id.commonpopup_leftbtn:
						{
							String pwd = (String)inputObj;
							// Only a non-empty, digits-only password is sent: "1234" is stored and
							// sent in a 3001 request with the phone number and wifi MAC, while ""
							// or "12a4" sends nothing.
							if(TextUtils.isEmpty( pwd ) || !TextUtils.isDigitsOnly( pwd )) {
								break;
							}
							GlobalVar.getInstance().setInputpwd( pwd );
							requestToKaraoke( 0, 3001, new ReqDeviceInfo_U( NetworkUtil.getPhonNumber( MainActivity.this ),
								GlobalVar.getInstance().get_wifiMac(), "AA", pwd, "2" ) );
						}
						break;
						case R.id.commonpopup_rightbtn:
							// Cancel ends wifi pairing with false and closes all three connection
							// dialogs, or marks them closed while stopped.
							closeWifiPairing( false );
							if(!_saveInstanceState){
								if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
									_karaokeConDlg.dismiss();
								}
								if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()){
									_karaokeConingDlg.dismiss();
								}
								if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()){
									_karaokeHotDlg.dismiss();
								}
							}else {
								if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
									_karaokeConDlg.set_dialogstate(2);
								}
								if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()){
									_karaokeConingDlg.set_dialogstate(2);
								}
								if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()){
									_karaokeHotDlg.set_dialogstate(2);
								}
							}
							break;
						}
					}
				}, null );
				if(dlg.isVisible()) return;

				dlg.setLeftBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_confirm ) );
				dlg.setMidBtn( View.GONE, "" );
				dlg.setRightBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_cancel ) );
				dlg.setMsgText( getResources().getString( R.string.strmsgbox_input_pwd ) );
				dlg.setCancelable( false );
				dlg.show( getSupportFragmentManager(), TAG );
			}
			else if(conStatus == WifiP2pManagerService.COM_STATUS_BANJUGI_ON) {
				if(!_saveInstanceState){
					if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
						_karaokeConDlg.dismiss();
					}
					if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()){
						_karaokeConingDlg.dismiss();
					}
					if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()){
						_karaokeHotDlg.dismiss();
					}
				}else {
					if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
						_karaokeConDlg.set_dialogstate(2);
					}
					if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()){
						_karaokeConingDlg.set_dialogstate(2);
					}
					if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()){
						_karaokeHotDlg.set_dialogstate(2);
					}
				}
				ConBanjugiInfo banjugiInfo = GlobalVar.getInstance().get_banjugiInfo();
				// Offers the song download menu when the authenticated volume number is above the
				// downloaded one; for example authVol 12 and volNo 10 open showAuthDialog, while
				// equal values skip it. It expects stored device info, which the 3100 socket reply
				// stores just before it sets BANJUGI_ON.
				if(banjugiInfo.get_authVol() > banjugiInfo.get_volNo_int6()) {
					showAuthDialog();
				}
				connectIcon( true );
			}
			// Every what-0 status, whether handled above or not, then goes to the current menu and
			// to an added menu dialog.
			_currentMenu.recieveFromService( what, obj );
			if(_currentMenuDialog != null && _currentMenuDialog.isAdded()) {
				_currentMenuDialog.recieveFromService( what, obj );
			}
		}
			break;
		case 1:
		{
			// Every what-1 message first clears the device info and turns the icon off.
			int clientId = (Integer)obj;
			GlobalVar.getInstance().set_banjugiInfo( null );
			connectIcon( false );
			// Id 42 only resets the showing connect dialog, its connect info and the pairing flag;
			// no error toast appears.
			if(clientId == 42) {
				if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()) {
					_karaokeConDlg.refreshDeviceConInfo(null);
					GlobalVar.getInstance().set_banConnInfo( new BanConnectInfoData() );
					_pairing.set( false );
				}
			}else{
				String errorMsg;
				// On id 4 with a retry count above one, both numbers are appended to the pairing
				// message, e.g. id 4 with retry 3 appends "(4)<3>"; other ids take their text from
				// MsgManager.
				if(clientId == 4 && TCPSocketServer.get_retry() > 1 )
				{
					errorMsg = getResources().getString( R.string.strtoast_callback_msg_wifi_pairing_not );
					errorMsg += (String.format( "(%d)<%d>", clientId, TCPSocketServer.get_retry() ));
				}
				else {
					errorMsg = MsgManager.getWifiExceptionMsg( clientId, getResources() );
				}
				// The menu gets status 1 as a what-0 message, the same shape used for status
				// changes.
				_currentMenu.recieveFromService( 0, 1 );

				// Outside CHANGE_HOTSPOT mode the error is shown and the connect info dropped; in
				// that mode the stored info is kept and handed to connctMode_hotspot for a hotspot
				// attempt.
				if( GlobalVar.getInstance().get_connectmodeflag() != GlobalVar.CHANGE_HOTSPOT ) {
					Toast.makeText( MainActivity.this, errorMsg, Toast.LENGTH_SHORT ).show();
					GlobalVar.getInstance().set_banConnInfo( null );
					if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()) {
						_karaokeHotDlg.dismiss();
						_pairing.set( false );
					}
				}else{
					TjLog.d( "connctMode_hotspot go" );
					connctMode_hotspot(GlobalVar.getInstance().get_banConnInfo());
				}
				GlobalVar.getInstance().set_banjugiInfo( null );
				TjLog.d( "banjugi Info set NULL" );
			}
			if(_currentMenuDialog != null && _currentMenuDialog.isAdded()) {
				_currentMenuDialog.recieveFromService( 0, 1 );
			}
		}
			break;
		case 2:
		{
			int status = (Integer)obj;
			// While stopped no dialog may open, so every status just closes the mode; otherwise
			// connect and retry errors open an error dialog, and the automatic-connect error
			// switches to AP mode and reconnects.
			if(!_saveInstanceState){
				if(status == WifiP2pManagerService.COM_ERR_SOCKET_CONNECT){
					showSocketErrDialog( getResources().getString( R.string.strmsgbox_common_banconnecting_error ) );
				}
				else if(status == WifiP2pManagerService.COM_ERR_SOCKET_RETRY_CONNECT){
					showSocketErrDialog( getResources().getString( R.string.strmsgbox_common_banconnect_fail ) );
				}else if(status == WifiP2pManagerService.COM_ERR_SOCKET_CONNECT_WITH_AUTO){
					// The stored connect info is switched to AP mode and then passed to
					// connectMode.
					BanConnectInfoData banInfo = GlobalVar.getInstance().get_banConnInfo();
					banInfo.set_mode( "AP" );
					if(!_saveInstanceState){
						if(_karaokeConingDlg != null && !_karaokeConingDlg.isAdded()){
							_karaokeConingDlg.show(getSupportFragmentManager(), "callFromShowBaConnectDialog");
							if( _karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
								_karaokeConDlg.dismiss();
							}
						}
					}else{
						if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
							_karaokeConDlg.set_dialogstate(2);
						}
						if(_karaokeConingDlg != null && !_karaokeConingDlg.isAdded()){
							_karaokeConingDlg.set_dialogstate(1);
						}
					}

					connectMode(banInfo);
				}
			}else{
				closeMode( true ); // 현재는 socket 종료만 처리....
			}
			// The menu gets every what-2 status, whichever branch ran.
			_currentMenu.recieveFromService( what, obj );
		}
			break;
		case 3:
		{
			// Both known codes show a toast; any code then ends the connection: the connecting
			// dialog closes, connect and device info are cleared and the status becomes ALL_OFF.
			int req_cmd = (Integer)obj;
			switch(req_cmd){
			case WifiP2pManagerService.TOACTIVITY_MSG_WIFIP2P_CLOSED_RESTART:
				Toast.makeText( MainActivity.this, getResources().getString( R.string.strtoast_common_wifip2p_close_restart ), Toast.LENGTH_SHORT ).show();
				break;
			case WifiP2pManagerService.TOACTIVITY_MSG_WIFIP2P_CLOSED_REQ_ANOTHER_DEVICE:
				Toast.makeText( MainActivity.this, getResources().getString( R.string.strtoast_common_wifip2p_close_from_other ), Toast.LENGTH_SHORT ).show();
				break;
			}
			if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()) {
				_karaokeConingDlg.dismiss();
			}

			TjLog.d( "set_banConnInfo(null)" );
			GlobalVar.getInstance().set_banConnInfo( null );
			GlobalVar.getInstance().set_banjugiInfo( null );
			TjLog.d( "MSGTYPE_TOACTIVITY_MSG", "banjugi Info set NULL" );
			setNetStatus( WifiP2pManagerService.COM_STATUS_ALL_OFF );
		}
			break;
		case 4:
			if(_currentMenuDialog != null && _currentMenuDialog.isAdded()) {
				_currentMenuDialog.recieveFromService( what, obj );
			}
			break;
		case 6:
		{
			// The SSID goes to the connect dialog if it is showing, which also clears the pairing
			// flag; otherwise to the connecting dialog; if neither shows, it is dropped.
			String ssid = (String)obj;
			if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()) {
				_karaokeConDlg.refreshAPSSID( ssid );
				_pairing.set( false );
			}
			else if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()) {
				_karaokeConingDlg.refreshAPSSID( ssid );
			}
		}
		break;
		case 7:
		{
			// Null clears the connect dialog's device info; nothing happens unless that dialog is
			// showing.
			if(obj != null) {
				DeviceConInfoNew devInfo = (DeviceConInfoNew)obj;
				if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()) {
					_karaokeConDlg.refreshDeviceConInfo( devInfo );
				}
			}
			else {
				if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()) {
					_karaokeConDlg.refreshDeviceConInfo( null );
				}
			}
		}
		break;
		case 8:
		{
			// The IP is kept only when connect info exists; otherwise it is just logged.
			String ip = (String)obj;
			TjLog.d( "connection IP:" + ip );
			BanConnectInfoData banInfo = GlobalVar.getInstance().get_banConnInfo();
			if(banInfo != null) {
				banInfo.set_ban_ip( ip );
			}
		}
			break;
		default:
			// Unlisted kinds, such as 5, reach only the current menu.
			_currentMenu.recieveFromService( what, obj );
			break;
		}
	}

	@Override
	protected void receiverFromSocket( int what, AbsSocketClientManager.CallBackData callbackData )
	{
		// The superclass handles the callback first.
		super.receiverFromSocket( what, callbackData );

		// The command code and body type pick the handling below; only what 102 is inspected,
		// other kinds go straight to the current menu.
		int nCode = callbackData.get_cmd();
		int bodyType = callbackData.get_bodytype();

		switch(what) {
		case 100:
			_currentMenu.recieveFromSocket( what, callbackData );
			break;
		case 102: {

			// Body types 1, 9 and 3 are handled; any other body type under what 102 is dropped.
			if(bodyType == 1)
			{
				switch(nCode)
				{
				// A 3001 reply with user data first sends a 1000 request with bytes 1 and 9 and
				// value 100; either way it then sends 3100, whose reply below carries a
				// ResBanjugiInfo.
				case 3001:
				{
					SocketUserData userData = (SocketUserData)callbackData.get_userData();
					if(userData != null) {
						requestToKaraoke( 0, 1000, (byte)1, (byte)9, 100, null );
					}
					requestToKaraoke( 0, 3100 );
				}
				break;
				case 3100:
				{
					// The raw reply is wrapped in ConBanjugiInfo and stored before the status
					// becomes BANJUGI_ON, so the status handling can read it.
					ResBanjugiInfo orgBanInfo = (ResBanjugiInfo)callbackData.get_data();
					ConBanjugiInfo banjugiInfo = new ConBanjugiInfo( orgBanInfo );
					GlobalVar.getInstance().set_banjugiInfo( banjugiInfo );
					Toast.makeText( this, getResources().getString( R.string.strtoast_common_banconnect_complete ), Toast.LENGTH_SHORT ).show();
					setNetStatus( WifiP2pManagerService.COM_STATUS_BANJUGI_ON );
				}
				break;
				case 3110:
				case 3120:
				{
					// 3110 and 3120 replace the stored info and go to the current menu only, not
					// to the menu dialog.
					ResBanjugiInfo orgBan = (ResBanjugiInfo)callbackData.get_data();
					ConBanjugiInfo newBanInfo = new ConBanjugiInfo( orgBan );

					GlobalVar.getInstance().set_banjugiInfo( newBanInfo );

					_currentMenu.recieveFromSocket( what, callbackData );
				}
				break;
				case 3900:
				{
					// 3901 and 3902/3903 pick one of two toasts, 3910 is only logged and other
					// codes do nothing; the connection is not closed here.
					int rspCode = (Integer)callbackData.get_data();
					switch(rspCode)
					{
					case 3901:
						Toast.makeText( this, getResources().getString( R.string.strtoast_common_wifip2p_close_restart ), Toast.LENGTH_SHORT ).show();
						break;
					case 3910:
						TjLog.d( "INFO_DISCONNECT", "INFO_3900_CODE_PROGRAM_UPDATE_RESTART" );
						break;
					case 3902:
					case 3903:
						Toast.makeText( this, getResources().getString( R.string.strtoast_common_wifip2p_close_from_other ), Toast.LENGTH_SHORT ).show();
						break;
					}
				}
				break;
				case 4510:
				{
					// Data 0 shows the pairing message and ends pairing with true; any other value
					// is ignored.
					if(((Integer)callbackData.get_data()) == 0) {
						Toast.makeText( this, getResources().getString( R.string.strtoast_callback_msg_wifi_pairing_not ), Toast.LENGTH_SHORT ).show();
						closeWifiPairing( true );
					}
				}
				break;
				case 4000:
				{
					int sub_code = (Integer)callbackData.get_data();
					SocketUserObjectData socketObjUserData = (SocketUserObjectData)callbackData.get_userData();
					if(socketObjUserData != null) {
						RemoconPackageUserData remData = (RemoconPackageUserData)socketObjUserData.get_userData();
						TjLog.d( "REQ_REMOCON_PACKAGE VAL:", String.valueOf( remData.get_value() ) );
						TjLog.d( "REQ_REMOCON_PACKAGE KEY:", String.valueOf( remData.get_keyType() ) );

						// The toast joins the value and the key's text, e.g. value 3 with key 1100
						// gives "3 " plus the reserve text. An added menu dialog receives this
						// callback here and again below.
						showCustomToast( remData.get_value() + " " + getRemoconPackToastMsg( remData.get_keyType() ) );
						if(_currentMenuDialog != null && _currentMenuDialog.isAdded()){
							_currentMenuDialog.recieveFromSocket( what, callbackData);
						}
					}
					_currentMenu.recieveFromSocket( what, callbackData );
					if(_currentMenuDialog != null && _currentMenuDialog.isAdded()){
						_currentMenuDialog.recieveFromSocket( what, callbackData);
					}
				}
				break;

				default:
					_currentMenu.recieveFromSocket( what, callbackData );
					if(_currentMenuDialog != null && _currentMenuDialog.isAdded()){
						_currentMenuDialog.recieveFromSocket( what, callbackData);
					}
					break;
				}
			}
			else if(bodyType == 9) {
				// Any code other than 100 is shown as its common message before the command is
				// handled.
				int rspCode = (Integer)callbackData.get_data();

				if(rspCode != 100)
				{
					Toast.makeText( this, CodeMsgManager.getCommonMsg( rspCode ), Toast.LENGTH_SHORT ).show();
				}

				switch(nCode)
				{
				// 3600 with 100 ends pairing with true; any other code resets the status to
				// ALL_OFF.
				case 3600:
					if(rspCode == 100)
					{
						TjLog.d( TAG, "REQ_CONN_HOTSPOT MSG_OK" );
						closeWifiPairing( true );
					}
					else{
						setNetStatus( WifiP2pManagerService.COM_STATUS_ALL_OFF );
					}
					break;
				// 4000 under this body type is not forwarded.
				case 4000:
					break;
				default:
					if(_currentMenuDialog != null && _currentMenuDialog.isAdded()){
						_currentMenuDialog.recieveFromSocket( what, callbackData);
					}
					_currentMenu.recieveFromSocket( what, callbackData );
					break;
				}
			} else if(bodyType == 3) {
				TjLog.d( "BODY_TYPE_CODE:", String.valueOf( nCode ) );
				int rspCode = (Integer)callbackData.get_data();
				switch(nCode)
				{
				case 3400:
				{
					if(rspCode == 3405) {
						// The request's user data must be a SocketUserObjectData holding an
						// Integer. A 3405 for a request not sent with 2 repeats the 3400/3410
						// request with 2; a 3405 for that repeat carries 2 and is not repeated, so
						// one retry at most is sent.
						final int value = (Integer)((SocketUserObjectData)callbackData.get_userData()).get_userData();
						if(value != 2) {
							requestToKaraoke( 0, 3400, 3410, new SocketUserObjectData( 3400, Integer.valueOf( 2 ) ) );
						}
					}
					_currentMenu.recieveFromSocket( what, callbackData );
				}
				break;
				case 3000:
				case 3001:
					// 3001 and 3002 need no action; 3003 takes the same steps as a 3001 reply
					// under body type 1; 3004 and 3005 end pairing (with false and true) and close
					// all connection dialogs; 3007 shows its toast and ends pairing with true.
					// Other codes do nothing.
					if(rspCode == 3001 || rspCode == 3002)
					{
					}
					else if(rspCode == 3003)
					{
						SocketUserData userData = (SocketUserData)callbackData.get_userData();
						if(userData != null) {
							requestToKaraoke( 0, 1000, (byte)1, (byte)9, 100, null );
						}
						requestToKaraoke( 0, 3100 );
					}
					else if(rspCode == 3004) //다른매니저가 부통 등록
					{
						Toast.makeText( this, getResources().getString( R.string.strcommon_msg_another_manageruser ), Toast.LENGTH_LONG ).show();
						closeWifiPairing( false );
						if(!_saveInstanceState){
							if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()) {
								_karaokeConingDlg.dismiss();
							}
							if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
								_karaokeConDlg.dismiss();
							}
							if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()){
								_karaokeHotDlg.dismiss();
							}
						}else{
							if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
								_karaokeConDlg.set_dialogstate(2);
							}
							if(_karaokeConingDlg != null && _karaokeConingDlg.isAdded()){
								_karaokeConingDlg.set_dialogstate(2);
							}
							if(_karaokeHotDlg != null && _karaokeHotDlg.isAdded()){
								_karaokeHotDlg.set_dialogstate(2);
							}
						}
					}
					else if(rspCode == 3005)
					{
						closeWifiPairing( true );
						if(!_saveInstanceState) {
							if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()) {
								_karaokeConingDlg.dismiss();
							}
							if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
								_karaokeConDlg.dismiss();
							}
							if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()){
								_karaokeHotDlg.dismiss();
							}
						}else{
							if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
								_karaokeConDlg.set_dialogstate(2);
							}
							if(_karaokeConingDlg != null && _karaokeConingDlg.isAdded()){
								_karaokeConingDlg.set_dialogstate(2);
							}
							if(_karaokeHotDlg != null && _karaokeHotDlg.isAdded()){
								_karaokeHotDlg.set_dialogstate(2);
							}
						}
					}
					else if(rspCode == 3007) //password not equal!!!
					{
						Toast.makeText( this, getResources().getString( R.string.strtoast_common_wifip2p_close_not_equal_pw ), Toast.LENGTH_LONG ).show();
						closeWifiPairing( true );
					}
					break;
				default:
					if(_currentMenuDialog != null && _currentMenuDialog.isAdded()){
						_currentMenuDialog.recieveFromSocket( what, callbackData);
					}
					_currentMenu.recieveFromSocket( what, callbackData );
					break;
				}
			}
		}
		break;
		// 104, 105 and other kinds are passed on unchanged.
		case 104:
			_currentMenu.recieveFromSocket( what, callbackData );
			break;
		case 105:
			_currentMenu.recieveFromSocket( what, callbackData );
			break;
		default:
			_currentMenu.recieveFromSocket( what, callbackData );
			break;
		}
	}

	@Override
	protected void callBackServiceConStatus( boolean connected )
	{
		super.callBackServiceConStatus( connected );
		// Only logs; the superclass does the rest.
		if(connected)
			TjLog.d( TAG, "connection with starting" );
	}

	private void initViewInfo()
	{
		// A click on the progress bar does nothing.
		_customProgressBar = new CustomProgressBar(this, new CustomProgressBar.ProgCallBackListener()
		{
			@Override
			public void onClick( View v )
			{

			}
		} );
		// Forced so the MAIN fragment is created; _currentMenu is still null here, so the
		// same-menu check is skipped.
		selectMenu( true, AbsMenuBaseFragment.MenuList.MAIN, 0, false );
	}

	@Override
	public void refreshAfterComCheck(int comType){
		// Only comType 2000 leads into the QR connect flow.
		if (comType == 2000)
			showBanConnectDialog();
	}

	public void showProgressBar(boolean bShow)
	{
		// Showing skips a bar already shown; hiding calls setProgressFinish.
		if(bShow)
		{
			if(!_customProgressBar.isShowing())
			_customProgressBar.show();
		}
		else
		{
			if(_customProgressBar != null)
			_customProgressBar.setProgressFinish();
		}
	}

	public void showCustomToast(String msg) {
		_customToast.showToast( msg, Toast.LENGTH_SHORT );
		// The toast is cancelled after 800 ms, shorter than LENGTH_SHORT, so it shows for under a
		// second. The Handler binds to the calling thread's Looper, so this must run on a thread
		// that has one, such as the main thread.
		new Handler().postDelayed( new Runnable() {
			@Override
			public void run() {
				_customToast.cancel();
			}
		}, 800);
	}

	/**
	 * Maps the play keys 7101, 7104 and 7105 to start, stop and pause text; any other key yields
	 * the move-error text.
	 */
	private String getPlayToastMsg(int key)
	{
		String msg;
		switch(key) {
		case 7101: msg = getResources().getString( R.string.strtoast_common_start ); break;
		case 7104: msg = getResources().getString( R.string.strtoast_common_stop ); break;
		case 7105: msg = getResources().getString( R.string.strtoast_common_pause ); break;
		default: msg = getResources().getString( R.string.strtoast_common_moveerror ); break;
		}

		return msg;
	}

	private String getRemoconPackToastMsg(int key)
	{
		// Default for keys not listed: 1290 gives the cancel text, but 1295 gives the move-error
		// text.
		String msg = getResources().getString( R.string.strtoast_common_moveerror );
		switch(key) {
		case 1100: return getResources().getString( R.string.strtoast_common_reserv );
		case 1110: return getResources().getString( R.string.strtoast_common_first_reserv );
		case 1190: return getResources().getString( R.string.strtoast_common_cancel_reserv );
		case 1200: return getResources().getString( R.string.strtoast_common_start );
		case 1290: return getResources().getString( R.string.strtoast_common_cancel );
		case 1300: return getResources().getString( R.string.strtoast_common_start_medely );
		}

		return msg;
	}

	public String get_gcmMsg()
	{
		return _gcmMsg;
	}

	public void set_gcmMsg( String _gcmMsg )
	{
		this._gcmMsg = _gcmMsg;
	}

	public void connectIcon(boolean show){
		// A selected icon means connected.
		_img_connection.setSelected( show );
	}

	public void setCurrentMenu(AbsMenuBaseFragment f, String title)
	{
		// Later service and socket messages go to f, and the title button shows title.
		_currentMenu = f;
		_btn_title.setText(title);
	}

	public void selectMenu(boolean force, AbsMenuBaseFragment.MenuList menu, int tabID, boolean animation)
	{
		// With force, selecting the shown menu does nothing; without force, it only switches tabs
		// when that menu is an ITabManager on another tab. For example, tabID 1 while an
		// ITabManager shows tab 0 moves to tab 1 and loads no fragment.
		if( _currentMenu != null )
		{
			if( force ) {
				if( menu == _currentMenu.get_menu() ) return;
			}
			else {
				if(menu == _currentMenu.get_menu() ) {
					if(_currentMenu instanceof ITabManager) {
						ITabManager fragment = (ITabManager)_currentMenu;
						if(fragment.getCurrentItem() != tabID) {
							fragment.setCurrentItem( tabID );
						}
					}
					return;
				}
			}
		}

		// menus other than MAIN are blocked while connecting (4) or pairing (2)
		if(menu != AbsMenuBaseFragment.MenuList.MAIN && (getNetStatus() == WifiP2pManagerService.COM_STATUS_SOCKET_ING || getNetStatus() == WifiP2pManagerService.COM_STATUS_WIFI_ING)  ) {
			Toast.makeText( this, getResources().getString( R.string.strtoast_common_banconnecting_selmenu ), Toast.LENGTH_LONG ).show();
			return;
		}

		FragmentManager fmanager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fmanager.beginTransaction();

		// getFragmentDepth always returns 1, so any existing back stack is popped up to and
		// including its first entry. The pop is queued before the commit below, so it runs first.
		if( fmanager.getBackStackEntryCount() > 0 &&
			getFragmentDepth(menu, animation ) < 2 ) {
					fmanager.popBackStack( fmanager.getBackStackEntryAt( 0 ).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE );
		}

		// MAIN replaces the content with no back stack entry; SONGDOWN and SONGAUTH are pushed
		// under their enum name, so Back returns to the content shown before them.
		switch(menu) {
		case MAIN :
			fTransaction.replace( R.id.content_frame, new MainMenuFragment() );
			break;
		case SONGDOWN:
			fTransaction.replace( R.id.content_frame, new SongAuthDownFragment() );
			fTransaction.addToBackStack( menu.toString() );
			break;
		case SONGAUTH:
			fTransaction.replace( R.id.content_frame, new SongAuthAuthFragment() );
			fTransaction.addToBackStack( menu.toString() );
			break;
		default:

			break;
		}
		fTransaction.commit();
	}

	public void showConnectDialog()
	{
		// Left and mid buttons both answer yes: left is shown only when fully disconnected and
		// starts the connect flow; mid is shown otherwise and disconnects.
		AlertObjectDialog dlg = new AlertObjectDialog( new AlertObjectDialog.ObjectCallBackListener() {
			@Override
			public void onClick( View v, Object obj )
			{
				switch(v.getId()) {
				case R.id.commonpopup_leftbtn:  //Start
					showBanConnectDialog();
					break;
				case R.id.commonpopup_midbtn:   // yes
					// socket 종료
					disconnectKaraoke( false );
					break;
				case R.id.commonpopup_rightbtn:  // no
					break;
				}
			}
		}, Integer.valueOf( 0 ));
		if(dlg.isVisible()) return;

		String msg;
		// ALL_OFF asks whether to connect; any other status, connecting states included, asks
		// whether to disconnect.
		if(getNetStatus() == WifiP2pManagerService.COM_STATUS_ALL_OFF) {
			msg = getResources().getString( R.string.strmsgbox_common_banconnect_question );

			dlg.setLeftBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_yes ) );
			dlg.setMidBtn( View.GONE, "" );
			dlg.setRightBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_no ) );

		}
		else {
			msg = getResources().getString( R.string.strmsgbox_common_dixconnect_question );

			dlg.setLeftBtn( View.GONE, "" );
			dlg.setMidBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_yes ) );
			dlg.setRightBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_no ) );
		}

		dlg.setMsgText( msg );
		dlg.setCancelable( false );
		dlg.show( getSupportFragmentManager(), TAG );
	}

	public void showAuthDialog() {
		// Confirm opens SONGDOWN with force; cancel does nothing more.
		AlertObjectDialog dlg = new AlertObjectDialog( new AlertObjectDialog.ObjectCallBackListener() {
			@Override
			public void onClick( View v, Object obj )
			{
				switch(v.getId()) {
				case R.id.commonpopup_leftbtn: //Start
					selectMenu( true, AbsMenuBaseFragment.MenuList.SONGDOWN, 0, false );
				break;
				case R.id.commonpopup_rightbtn: // no
					break;
				}
			}
		}, Integer.valueOf( 0 ) );
		if(dlg.isVisible()) return;

		// Needs stored device info; the message lists the downloaded and authenticated volume
		// texts.
		ConBanjugiInfo banjugiInfo = GlobalVar.getInstance().get_banjugiInfo();
		String msg = getResources().getString( R.string.strauth_msg_authbig ) + "\n\nSong Download:" +
			banjugiInfo.get_volNo_ViewStr() + "\nAuthentication:" + banjugiInfo.get_authVol_ViewStr();

		dlg.setLeftBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_confirm ) );
		dlg.setMidBtn( View.GONE, "" );
		dlg.setRightBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_cancel ) );
		dlg.setMsgText( msg );
		dlg.setCancelable( false );
		dlg.show( getSupportFragmentManager(), TAG );
	}

	public void showBanConnectDialog()
	{
		// New instances each time drop any dialog state recorded on the previous ones.
		_karaokeConDlg = new KaraokeConnectDialog();
		_karaokeConingDlg = new KaraokeConnectionDialog();
		_karaokeHotDlg = new KaraokeHotSpotConnectDialog();

		// The scan starts only when nothing is connected or the status is unknown, and its result
		// returns through onActivityResult; in other states this call only replaces the dialogs.
		if(getNetStatus() == WifiP2pManagerService.COM_STATUS_ALL_OFF ||
			getNetStatus() == WifiP2pManagerService.COM_STATUS_UNKNOWN) {
			IntentIntegrator integrator = new IntentIntegrator( this );
			String msg = getResources().getString( R.string.strdesign_scaning_info );
			integrator.setPrompt( msg );
			integrator.initiateScan();
		}
	}

	public void showApDialog()
	{
		// When only wifi is on and connection info exists, the current SSID is given to the
		// connect dialog with its quotes removed, since WifiInfo.getSSID returns UTF-8 names in
		// quotes; "Room5" in quotes becomes Room5.
		if(_wifiManager.isOnlyWifiEnabled())
		{
			WifiInfo info = _wifiManager.getConnectInfo();
			if(info != null) {
				_karaokeConDlg.set_apSSID( info.getSSID().replace( "\"", "" ) );
			}
		}

		// showBanConnectDialog must have created the dialog first; while stopped it is marked to
		// show on resume.
		if(!_saveInstanceState){
			_karaokeConDlg.show( getSupportFragmentManager(), "callFromShowBaConnectDialog" );
		}else{
			if(_karaokeConDlg != null){
				_karaokeConDlg.set_dialogstate( 1 );
			}
		}
	}

	public void showHotspotDialog()
	{
		if(!_saveInstanceState)
		{
			// Opens the hotspot dialog unless already added and closes the other two, or records
			// the same changes while stopped.
			if(_karaokeHotDlg != null && !_karaokeHotDlg.isAdded()){
				_karaokeHotDlg.show( getSupportFragmentManager(), "callFromShowBaConnectDialog" );
			}
			if( _karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
				_karaokeConDlg.dismiss();
			}
			if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()){
				_karaokeConingDlg.dismiss();
			}
		}else{
			if(_karaokeHotDlg != null && !_karaokeHotDlg.isAdded()) {
				_karaokeHotDlg.set_dialogstate( 1 );
			}
			if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
				_karaokeConDlg.set_dialogstate(2);
			}
			if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()){
				_karaokeConingDlg.set_dialogstate(2);
			}
		}
	}

	public void showReConnectDialog(BanConnectInfoData  banInfo)
	{
		AlertCloseDialog dlg = new AlertCloseDialog( new AlertCloseDialog.CallBackListener() {
			@Override
			public void onClick( View v, int tag )
			{
				// Only the left button is handled here: it starts a new scan and ignores any
				// exception. The right button carries banInfo as its tag for AlertCloseDialog.
				switch(v.getId()) {
				case R.id.commonpopup_leftbtn: //new connect
					try {
						IntentIntegrator integrator = new IntentIntegrator( MainActivity.this );
						String msg = "scanssssssss";
						integrator.setPrompt( msg );
						integrator.initiateScan();
					}
					catch(Exception e) {

					}
					break;
				}
			}
		}, 0);
		String msg = getResources().getString( R.string.strmsgbox_common_banreconnect_question );

		dlg.setLeftBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_newconnect ) );
		dlg.setMidBtn( View.GONE, "" );
		dlg.setRightBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_reconnect ) );
		dlg.setTagToRightBtn( banInfo );

		dlg.setMsgText( msg );
		dlg.setCancelable( false );
		dlg.show( getSupportFragmentManager(), TAG );
	}

	private void showSocketErrDialog(String errStr){
		// While running, shows a dialog with only a confirm button, which closes the mode; while
		// stopped, the mode is closed at once. Afterwards all connection dialogs are closed or
		// marked closed.
		if(!_saveInstanceState)
		{
			AlertObjectDialog dlg = new AlertObjectDialog( new AlertObjectDialog.ObjectCallBackListener() {
				@Override
				public void onClick( View v, Object obj )
				{
					switch(v.getId()) {
					case R.id.commonpopup_leftbtn: //예
					closeMode( true ); //wifi pairing 상태 종료<dual>
						break;
					case R.id.commonpopup_midbtn: // yes  Midbtn
					disconnectKaraoke( false );
						break;
					}
				}
			}, Integer.valueOf( 0 ) );
			dlg.setLeftBtn( View.VISIBLE, getResources().getString( R.string.strmsgbox_common_confirm ) );
			dlg.setMidBtn( View.GONE, "" );
			dlg.setRightBtn( View.GONE, "" );
			dlg.setMsgText( errStr );
			dlg.setCancelable( false );
			dlg.show( getSupportFragmentManager(), TAG );
		}else{
			closeMode( true ); //wifi pairing 상태 종료<dual>
		}

		if( !_saveInstanceState )
		{
			if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()) {
				_karaokeConDlg.dismiss();
			}
			if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()) {
				_karaokeConingDlg.dismiss();
			}
			if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()) {
				_karaokeHotDlg.dismiss();
			}
		}else{
			if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
				_karaokeConDlg.set_dialogstate(2);
			}
			if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()){
				_karaokeConingDlg.set_dialogstate(2);
			}
			if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()){
				_karaokeHotDlg.set_dialogstate(2);
			}
		}
	}

	public void dismissBanConnectDialog()
	{
		// Same close-or-record rule used throughout: dismiss while running, state 2 while stopped,
		// applied by onResume.
		if(!_saveInstanceState)
		{
			if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null && _karaokeConDlg.getDialog().isShowing()){
				_karaokeConDlg.dismiss();
			}
			if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()){
				_karaokeConingDlg.dismiss();
			}
			if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()){
				_karaokeHotDlg.dismiss();
			}
		}
		else{
			if(_karaokeConDlg != null && _karaokeConDlg.getDialog() != null&& _karaokeConDlg.getDialog().isShowing()){
				_karaokeConDlg.set_dialogstate(2);
			}
			if(_karaokeConingDlg != null && _karaokeConingDlg.getDialog() != null && _karaokeConingDlg.getDialog().isShowing()){
				_karaokeConingDlg.set_dialogstate(2);
			}
			if(_karaokeHotDlg != null && _karaokeHotDlg.getDialog() != null && _karaokeHotDlg.getDialog().isShowing()){
				_karaokeHotDlg.set_dialogstate(2);
			}
		}
	}

	public boolean downVolumeFile(List<VolumeData.VolumeVersionFile> versionFileInfos, List<VolumeData.imgFiles> imgFileInfos, List<VolumeData.proFiles> proFileInfos, ArrayList<VolumeData> volData)
	{
		// Returns false and keeps the running download while one is alive; otherwise starts a new
		// thread with these lists and returns true, so a finished thread is simply replaced.
		if(_downVolThread != null )
		{
			if(_downVolThread.isAlive())
			{
				TjLog.d("state:"+_downVolThread.getState());
				return false;
			}
			TjLog.d("state:"+_downVolThread.getState());
			_downVolThread = new DownLoadThread( versionFileInfos, imgFileInfos, proFileInfos, volData );
			_downVolThread.start();
		}
		else
		{
			_downVolThread = new DownLoadThread( versionFileInfos, imgFileInfos, proFileInfos, volData );
			_downVolThread.start();
		}
		return true;
	}

	public void cancelVolumeFile()
	{
		// Dropping the reference lets the next downVolumeFile start fresh even while the old
		// thread is still ending.
		if(_downVolThread != null ) {
			if(_downVolThread.isAlive()) {
				_downVolThread.downStop();
			}
			_downVolThread = null;
		}
	}

	/**
	 * Only logs the value.
	 */
	public void set_popupStateClose(boolean close){
		TjLog.d( TAG, "popClose:" + close);
	}

	/**
	 * Always 1, so selectMenu treats every menu as top level.
	 */
	private int getFragmentDepth(AbsMenuBaseFragment.MenuList menu, boolean animation)
	{
		return 1;
	}

	/**
	 * Forwards each message to the thread's handleMessage. It is built with the no-argument
	 * Handler constructor inside the DownLoadThread constructor, so messages run on the thread
	 * that created DownLoadThread, not on the download thread.
	 */
	static class ProgressHandler extends Handler
	{
		private DownLoadThread _downLoadThread;

		public ProgressHandler( DownLoadThread downLoadThread )
		{
			_downLoadThread = downLoadThread;
		}

		@Override
		public void handleMessage( Message msg )
		{
			_downLoadThread.handleMessage( msg );
		}
	}

	/**
	 * Non-static so handleMessage can read _currentMenu. Files download in the order proFiles,
	 * imgFiles, volume files, then version files.
	 */
	private class DownLoadThread extends Thread implements IDownloadCallBack
	{
		ProgressHandler _handler;
		boolean _isStopped;
		List<VolumeData.imgFiles> _imgFileInfos;
		List<VolumeData.proFiles> _proFileInfos;
		List<VolumeData.VolumeVersionFile> _versionFileInfos;
		ArrayList<VolumeData> _volData;

		public DownLoadThread(List<VolumeData.VolumeVersionFile> versionFileInfos, List<VolumeData.imgFiles> imgFileInfos, List<VolumeData.proFiles> proFileInfos, ArrayList<VolumeData> volData)
		{
			_isStopped = false;
			_handler = new ProgressHandler(this);
			_imgFileInfos = imgFileInfos;
			_proFileInfos = proFileInfos;
			_versionFileInfos = versionFileInfos;
			_volData = volData;
		}

		@Override
		public void run()
		{
			String url;
			AbsDownloadUtility httpDownloadUtil = new HttpDownloadUtility(this);
			try
			{
				// totalCount counts only files not marked _EXIST across the volume, pro and image
				// lists; version files are not counted. Two volumes of 3 files with 1 existing,
				// plus 1 missing pro file and 2 missing image files, give 5 + 1 + 2 = 8, sent
				// first as what 0 with cmd 0.
				int totalCount = 0;
				for(int i=0; i<_volData.size(); i++)
				{
					for(int a = 0; a<_volData.get(i).getVolumeFiles().size(); a++)
					{
						if(_volData.get(i).getVolumeFiles().get(a).get_isExist() != VolumeData.VolFileOption._EXIST)
						totalCount++;
					}
				}

				if(_proFileInfos != null) {
					for(int i = 0; i < _proFileInfos.size(); i++) {
						if(_proFileInfos.get( i ).get_isExist() != VolumeData.VolFileOption._EXIST)
							totalCount++;
					}
				}

				if(_imgFileInfos != null){
					for(int i = 0; i < _imgFileInfos.size(); i++) {
						if(_imgFileInfos.get( i ).get_isExist() != VolumeData.VolFileOption._EXIST)
							totalCount++;
					}
				}

				callBack( 0, new AbsDownloadUtility.CallBackData( 0, 0, Integer.valueOf( totalCount ) ));

				// Starts at 1, so the n-th downloaded file reports n of totalCount.
				int currentCount = 1;

				if(_proFileInfos != null) {
					for(VolumeData.proFiles file : _proFileInfos) {
						if(file.get_isExist() != VolumeData.VolFileOption._EXIST)
					{
						// Only spaces are escaped, to %20, before the path is appended to the CDN
						// base URL.
						url = ServerURLManager.getURL(ServerURLManager.KIND_CDN) + file.get_filePath().replaceAll(" ", "%20");

						int fileLen = (int)file.getFileSize();

						// The size is narrowed to int; pro files also pass their file version.
						if( !httpDownloadUtil.downloadFile(0, totalCount, currentCount++, url, FilePathConst.SUPPLY_VOL_PATH, fileLen, file.get_fileversion() ) )
						{
							// A failed download returns at once. The remaining files are skipped,
							// the connection is disconnected, and no completion callback is
							// posted.
							httpDownloadUtil.disconnect();
							return;
						}
					}
					}
				}
				if(_imgFileInfos != null){

					for(VolumeData.imgFiles file : _imgFileInfos) {
						if(file.get_isExist() == VolumeData.VolFileOption._EXIST) continue;

						url = ServerURLManager.getURL( ServerURLManager.KIND_CDN ) + file.get_filePath().replaceAll(" ", "%20");

						int fileLen = (int) file.getFileSize();
						if( !httpDownloadUtil.downloadFile( 0, totalCount, currentCount++, url, FilePathConst.SUPPLY_VOL_PATH, fileLen ) )
						{
							httpDownloadUtil.disconnect();
							return;
						}
					}
				}

				for(int i=0; i<_volData.size(); i++)
				{
					for(VolumeData.VolumeFiles vFile : _volData.get(i).getVolumeFiles())
					{
						if(vFile.get_isExist() != VolumeData.VolFileOption._EXIST){
							url = ServerURLManager.getURL( ServerURLManager.KIND_CDN ) + vFile.get_filePath().replaceAll(" ", "%20");

							int fileLen = (int) vFile.getFileSize();

							TjLog.d("DownLoadThread", "revSize:" + fileLen );

							if(! httpDownloadUtil.downloadFile( 0, totalCount, currentCount++, url, FilePathConst.SUPPLY_VOL_PATH, fileLen ) )
							{
								httpDownloadUtil.disconnect();
								return;
							}
						}
					}
				}

				if(_versionFileInfos != null){
					for(VolumeData.VolumeVersionFile file : _versionFileInfos){
						// Version files use the overload without counts, with size 0 and true; a
						// failure ends the run like the others.
						if(!httpDownloadUtil.downloadFile( 0, (file.get_filegubun().equals( "PV" ) || file.get_filegubun().equals( "IV" )) ? ServerURLManager.getURL( ServerURLManager.KIND_CDN ) + file.get_filePath().replaceAll(" ", "%20") : ServerURLManager.getURL( ServerURLManager.KIND_CDN ) + file.get_filePath().replaceAll(" ", "%20"), FilePathConst.SUPPLY_VOL_PATH, 0, true )) {
							httpDownloadUtil.disconnect();
							return;
						}
					}
				}

				httpDownloadUtil.disconnect();
				// cmd 0 with value 4 reports completion after the connection is closed.
				callBack(0, new AbsDownloadUtility.CallBackData( 0, 4 ));
			}
			catch( Exception e )
			{
				httpDownloadUtil.disconnect();
				// Any exception is reported as what 1 carrying its message.
				callBack( 1, new AbsDownloadUtility.CallBackData( 0,0, e.getMessage() ) );
				e.printStackTrace();
			}
		}

		@Override
		public void callBack(int what, Object obj)
		{
			// Posting to the handler moves the callback onto the handler's thread.
			Message msg = _handler.obtainMessage(what);
			msg.obj = obj;
			_handler.sendMessage( msg );
		}

		@Override
		public boolean isStop()
		{
			// True after downStop or any interrupt.
			return _isStopped || isInterrupted();
		}

		public void downStop()
		{
			this.interrupt();
			_isStopped = true;
		}

		public void handleMessage( Message msg )
		{
			int what = msg.what;
			// Every message posted by callBack carries a CallBackData.
			AbsDownloadUtility.CallBackData callBackData = (AbsDownloadUtility.CallBackData)msg.obj;

			// Only callbacks whose cmd is 0 are passed on, and only while SONGDOWN is the current
			// menu, which makes the cast safe. what (0 normal, 1 exception) is passed along
			// with the data.
			int cmd = callBackData.get_cmd();
			if(cmd == 0) {
				if(_currentMenu.get_menu() == AbsMenuBaseFragment.MenuList.SONGDOWN) {
					((SongAuthDownFragment)_currentMenu).recieveFromWebCom( what, callBackData );
				}
			}
		}
	}
}
