/*
 * Runs a Wi-Fi Direct connection as a state machine. The thread calls manageWifiWork once a
 * second, and each pass acts on the integer _status and usually moves it to a new code.
 * WifiP2pManager listeners on the main looper also write _status, so the loop and those listeners
 * share _status, _delayTime and _peers. A normal path runs from discovery (4, 11, 14) to a peer
 * list (21, 23, 24), then filtering and selection (24 to 26), a push-button connect (26, 32, 34),
 * and connection info (41, then 51 to 53). Codes such as 21, 41, 49, 101 and 999 are set by no
 * code in this class, so they can only be entered through the public setStatus. Results reach an
 * IWifiToServiceListener as numeric codes, and most end states park in 900 or 1000.
 */
package kr.tj.modcom.wifip2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;

import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.util.TjLog;

/**
 * The constructor opens the channel and registers the receiver before start() is called, and
 * start() then runs the polling loop.
 */
public class WifiDirectMgrThread extends Thread{
	public static final int COMPARE_ITEM_FIRST = 0;
	public static final int COMPARE_ITEM_NAME = 1;

	/**
	 * Only checkWifiP2pDeviceByName reads these. Any value other than COMPARE_WAY_CONTAIN means
	 * exact equality.
	 */
	public static final int COMPARE_WAY_CONTAIN = 0;
	public static final int COMPARE_WAY_EQUAL = 1;
	
	private static final String TAG = "WifiMgrThread";
	/**
	 * During filtering, a peer whose primaryDeviceType string differs from this is dropped,
	 * whatever its name.
	 */
	public final String	DEVICE_TYPE = "8-0050F204-5";

	private Context _context;

	private int _status;
	/**
	 * Millisecond timestamp that the timeouts in states 14, 25, 103 and 999 measure against. Only
	 * setStatus and setCurrentTime set it.
	 */
	private long _delayTime = 0;
	private boolean _killSign = false;
	
	
	private BroadcastReceiver _wifiDirectReceiver;
	private IntentFilter _wifiDirectReceiverIntentFilter;
	
	private WifiP2pManager.Channel _channel;
	private WifiP2pManager _wifiMgr;
	private List<WifiP2pDevice> _peers;
	private WifiMgrChanelListener _channelListener ;
	private WifiMgrDiscoverActionListener _wifiMgrDiscoverActionListener ;
	private WifiMgrRequestPeerListener _requestPeersListener ;

	private WifiMgrConnectionInfoListener _connetionInfoListener ;
	private WifiMgrPeerConnectActionListener _peerConnectActionListener ;
	private WifiP2pDevice _selectedWifiDevice = null;
	
	/**
	 * The names a peer must match. When the list is empty, only the device type is checked.
	 */
	private ArrayList<String> _wantConnectionList ;
	private int _compareWay;
	
	private WifiP2pDevice _myDevice = null;
	private WifiP2pInfo _connInfo = null;
	private boolean _bfConnState ;
	
	private IWifiToServiceListener _serviceListener = null;
	
	
	/**
	 * No wanted names and exact matching, so any peer of DEVICE_TYPE qualifies.
	 */
	public WifiDirectMgrThread(Context mContext){
		this(mContext,new ArrayList<String>(),COMPARE_WAY_EQUAL);
	}
	
	public WifiDirectMgrThread(Context mContext, ArrayList<String> wantConnectionList, int compareWay) {
		_bfConnState = false;
		_context= mContext;
		_status = 0;
		_peers= new ArrayList<WifiP2pDevice>();
		_wantConnectionList = wantConnectionList;
		_compareWay = compareWay;
		_wifiDirectReceiverIntentFilter = new IntentFilter();
		_wifiDirectReceiverIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		_wifiDirectReceiverIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		_wifiDirectReceiverIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		_wifiDirectReceiverIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		
		_channelListener = new WifiMgrChanelListener();
		_wifiMgrDiscoverActionListener = new WifiMgrDiscoverActionListener(); 
		_requestPeersListener = new WifiMgrRequestPeerListener(); 
		_connetionInfoListener = new WifiMgrConnectionInfoListener();
		_peerConnectActionListener = new WifiMgrPeerConnectActionListener();
		_wifiMgr = (WifiP2pManager) _context.getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel is bound to the main looper, so every listener below runs on the main thread
		// while manageWifiWork runs on this thread.
		_channel = _wifiMgr.initialize(_context, _context.getMainLooper(),_channelListener);
		this.registerWifiBoradcastReceiver();
		// The starting state is 1, which only checks that Wi-Fi is on.
		_status = 1;

	}
	

	@Override
	public void run() {
		// The loop exits on interrupt, on an InterruptedException during sleep, or when _killSign
		// is found set after a pass.
		while(Thread.interrupted()==false){
			this.manageWifiWork();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				TjLog.d("WifiDirectMgrThread interruptedException");
				return;
			}
			if(_killSign){
				break;
			}
		}
	}
	
	public void setServiceListener(IWifiToServiceListener mServiceListener){
		this._serviceListener = mServiceListener;
	}
	
	private void registerWifiBoradcastReceiver(){
		_wifiDirectReceiver =new WifiDirectHostBroadcastReceiver(this);
		_context.registerReceiver(_wifiDirectReceiver,_wifiDirectReceiverIntentFilter);
	}
	
	
	private void manageWifiWork(){
		switch (_status) {
		case 0:
			// Rebuilds the channel after a Wi-Fi restart and goes straight to discovery.
			this._channel = this._wifiMgr.initialize(_context, _context.getMainLooper(),_channelListener);
			this._status = 4;
			break;
		case 1:
			TjLog.d(TAG,"Making chanel");
			// With Wi-Fi off the state moves to 102, which turns it on. With Wi-Fi on it stays in
			// 1 until _status is changed from outside.
			if(!this.isWifiOn()){
				this._status = 102;
			}
			break;

		case 2: {
			// The channel was lost. The code tears down, reports 0 and parks in 900, which has no
			// case, so default only logs it on each pass.
			this.disconnect();
			IWifiToServiceListener listener = this._serviceListener;
			if(listener != null){
				listener.onCallback(0, null);
			}
			this._status = 900;
			break;
		}

		case 4 : 
			// 11 is set first, so a discovery result (14 or 12) that comes at once is kept.
			this.setStatus(11);
			_wifiMgr.discoverPeers(_channel, _wifiMgrDiscoverActionListener);
			break;
			
		case 12: {
			IWifiToServiceListener listener = this._serviceListener;
			if (listener != null){ 
				listener.onCallback(4, null);
			}
			this._status = 900;
			break;
		}

		case 14:
			// discovery timeout
			if(System.currentTimeMillis() - this._delayTime > 30000){
				this.cancelConnectionRequest();
				this._status = 12;
			}
			break;
			
		case 21:
			// 23 is set first, so a peer list (24 or 29) that comes at once is kept.
			_status = 23;
			_wifiMgr.requestPeers(_channel, _requestPeersListener);
			break;
			
		case 24: {
			// 25 is set before filtering so that, with several candidates, the thread waits in 25
			// for selectDevice. With zero or one candidate, 26 overwrites it at once.
			_status = 25;
			_selectedWifiDevice =null;
			// Filters _peers in place and returns how many remain. If one remains, index 0 is that
			// device.
			int matchCount = this.getWifiP2pDeviceByName();
			if(matchCount  <= 0){
				_status = 26;
			}
			else if(matchCount == 1){
				_selectedWifiDevice = this._peers.get(0);
				_status = 26;
			}
			else if(matchCount > 1){
				// several candidates: let the listener choose through selectDevice()
				IWifiToServiceListener listener = this._serviceListener;
				if(listener !=null){
					listener.onCallback(100, this._peers);
				}
			
			}
			break;
		}
			
		case 25:
			
			// If no selection arrives within 10 s, the attempt ends with code 7. Entering 25 does
			// not refresh _delayTime, so the window counts from the last setStatus or
			// setCurrentTime.
			if(System.currentTimeMillis() -this._delayTime > 10000){
			
				this.disconnect();		
				this._status = 900;
				IWifiToServiceListener listener = this._serviceListener;
				if(listener !=null){
					listener.onCallback(7, null);
				}
				
			}
			break;
			
		case 26: {
			// With no device (zero matches), the code moves to 29, which reports 4.
			if(this._selectedWifiDevice == null){
				this._status = 29;
				return;
			}
			IWifiToServiceListener listener = this._serviceListener;
			if(listener !=null){
				listener.onCallback(6, null);
			}
			
			// Push-button WPS setup. The result arrives in WifiMgrPeerConnectActionListener, and
			// the thread idles in 32 meanwhile. 32 is set first, so a result that comes at once is
			// kept.
			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = this._selectedWifiDevice.deviceAddress;
			config.wps.setup = WpsInfo.PBC;
			this.setCurrentTime();
			this.setStatus(32);
			this._wifiMgr.connect(_channel, config, _peerConnectActionListener);
			break;
		}

		case 27: {
			IWifiToServiceListener listener = this._serviceListener;
			if(listener !=null){
				listener.onCallback(8, null);
			}
			// Code 8 follows a null selection in selectDevice.
			this._status = 900;
			break;
		}
			
		case 29: {
			IWifiToServiceListener listener = this._serviceListener;
			if(listener != null){
				listener.onCallback(4, null);
			}
			// Empties _peers, so selectDevice finds nothing until a new list arrives.
			this._peers.clear();
			this.cancelConnectionRequest();
			this._status = 900;
			break;
		}
	
		// These are waiting states with no timeout: 32 waits for the connect result, 34 follows a
		// successful connect, and 1000 follows handled connection info.
		case 32:
		case 34:
		case 1000:
			break;	
		
		case 33: {
			// The connect failed. The code drops any pending request or group and reports 19.
			this.disconnect();
			IWifiToServiceListener listener = this._serviceListener;
			if(listener !=null){
				listener.onCallback(19, null);
			}	
			this._status = 900;			
			break;			
		}
			
		case 41:
			this._bfConnState = true;
			// The fall-through below overwrites 42 with 1000. The loop then idles until
			// WifiMgrConnectionInfoListener sets 51, 52 or 53.
			this._wifiMgr.requestConnectionInfo(_channel, this._connetionInfoListener);
			this._status = 42;		
			// falls through
		case 51:
			// As group owner (51), nothing is reported and the loop idles in 1000.
			this._status = 1000;
			break;
			
		case 49: {
			this._bfConnState = false;
			this._status = 900;
			IWifiToServiceListener listener = this._serviceListener;
			if (listener != null){
				listener.onCallback(2, null);
			}
			break;
		}
		
		case 52: {
			IWifiToServiceListener listener = this._serviceListener;
			if(listener !=null){
				// Client in a formed group. It reports 3 with the device given to set_myDevice
				// (null if none was given) and the last WifiP2pInfo.
				listener.onCallback(3, new WifiDirectInfo(_myDevice,_connInfo));
			}
			this._status = 1000;
			break;
		}
			
		case 53:	
			TjLog.d(TAG, "# STATUS_CONNECTED_TO_UNKNOWN : Unknown peer. Discover peers again...");
			// Connection info came without a formed group, so the code tears down and rediscovers
			// from 4.
			this.disconnect();
			this._status = 4;
			break;
			
		case 101:
			// Forces a Wi-Fi restart: it turns Wi-Fi off here and on again in 102.
			turnOffWifi();
			_status =  102;
			break;
			
		case 102:
			// Runs on every pass in 102. turnOnWifi skips the request while Wi-Fi is enabling, so
			// the request is not repeated.
			turnOnWifi();
			if(isWifiOn()){
				// setStatus stamps the time, so 103 waits 10 s after Wi-Fi comes on before
				// rebuilding the channel in 0.
				setStatus(103);
			}
			break;
		
		case 103:
			if(System.currentTimeMillis() - this._delayTime > 10000){
				_status =  0;
			}
			break;
		case 999:
			// 999 ends after 10 s with code 11.
			if(System.currentTimeMillis() - this._delayTime > 10000){
				_status = 900;
				IWifiToServiceListener listener = this._serviceListener;
				if(listener !=null){
					listener.onCallback(11, null);
				}
			}
			break;
			
		default:
			TjLog.d(TAG,"WifiDirecMgrThread Else Status : " + _status);
			
		}
		
	}
	
	private void turnOnWifi(){
		WifiManager wifiMgr = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		// Requests enabling only from DISABLED or UNKNOWN. While the state is DISABLING, a later
		// pass tries again.
		if(wifiMgr.getWifiState()!=WifiManager.WIFI_STATE_ENABLING && wifiMgr.getWifiState()!=WifiManager.WIFI_STATE_ENABLED &&wifiMgr.getWifiState()!=WifiManager.WIFI_STATE_DISABLING ){
			wifiMgr.setWifiEnabled(true);
			TjLog.d(TAG,"# Turn on WiFi.");
		}		
	}
	
	private void turnOffWifi(){
		WifiManager wifiMgr = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		wifiMgr.setWifiEnabled(false);
		TjLog.d(TAG,"# Turn off WiFi.");		
	}
	private boolean isWifiOn(){
		WifiManager wifiMgr = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		// Only ENABLED counts as on; ENABLING does not.
		return wifiMgr.getWifiState()==WifiManager.WIFI_STATE_ENABLED;	
	}
	
	
	
	private boolean checkWifiP2pDeviceByName(String deviceName){
		// Example: if the wanted list holds "abc", a peer named "abc-1" matches by CONTAIN but not
		// by EQUAL. An empty list matches nothing.
		if(_compareWay == COMPARE_WAY_CONTAIN){
			for(String name : this._wantConnectionList){
				if(deviceName.contains(name)){
					return true;
				}						
			}
		}else{
			for(String name : this._wantConnectionList){
				if(deviceName.equals(name)){
					return true;
				}						
			}
		}
		return false;
	}
	
	/**
	 * Walks backwards so that remove(i) shifts only entries already checked. For example, with [A,
	 * B, C] and B rejected, it keeps C, removes B, keeps A and returns 2. With names wanted, a
	 * peer must match both a name and DEVICE_TYPE; with no names, only DEVICE_TYPE.
	 */
	private int getWifiP2pDeviceByName(){
		int peerCount= this._peers.size();
		if(_wantConnectionList.size()>0){
			for(int i=peerCount-1;i>=0;i--){
				TjLog.d(TAG,"Peer #"+i);
				TjLog.d(TAG,"Name = "+this._peers.get(i).deviceName);
				TjLog.d(TAG,"Address = "+this._peers.get(i).deviceAddress);
				TjLog.d(TAG,"Primary type = "+this._peers.get(i).primaryDeviceType);
				if(!(checkWifiP2pDeviceByName(this._peers.get(i).deviceName) 
						&& this._peers.get(i).primaryDeviceType.equals(this.DEVICE_TYPE))){
					this._peers.remove(i);
				}
			
			}
		}else{
			for(int i=peerCount-1;i>=0;i--){
				TjLog.d(TAG,"Peer #"+i);
				TjLog.d(TAG,"Name = "+this._peers.get(i).deviceName);
				TjLog.d(TAG,"Address = "+this._peers.get(i).deviceAddress);
				TjLog.dw("Peer Address = "+this._peers.get(i).deviceAddress);
				TjLog.d(TAG,"Primary type = "+this._peers.get(i).primaryDeviceType);
				if(!(this._peers.get(i).primaryDeviceType.equals(this.DEVICE_TYPE))){
					this._peers.remove(i);
				}
			
			}

		}

		return this._peers.size();
	}	
	
	/**
	 * Picks a peer from the filtered list after the code-100 callback. Null cancels through 27. A
	 * name not in the list changes nothing, so state 25 later times out.
	 */
	public void selectDevice(String deviceName){
		if(deviceName==null){
			_status =27;
			return ;
		}
		for (WifiP2pDevice device: this._peers){
			if(device.deviceName.equals(deviceName)){
				this._selectedWifiDevice = device;
				_status = 26;
				return;
			}
		}	
	}

	/**
	 * Cancels any pending connect and removes the group. Both calls return at once and log their
	 * results asynchronously.
	 */
	public void disconnect(){
		this.cancelConnectionRequest();
		this.removeGroup();
	}
	
	private void cancelConnectionRequest(){
		// Returns early if the channel or manager is null.
		if(_channel ==null|| _wifiMgr ==null){
			return ;
		}
		_wifiMgr.cancelConnect(_channel, new ActionListener() {
			
			@Override
			public void onSuccess() {
				TjLog.d(TAG,"cancel Connection");
				
			}
			
			@Override
			public void onFailure(int reason) {
				TjLog.d(TAG,"cancel Connection:"+reason);			
			}
		});
	}

	private void removeGroup(){
		if(_channel ==null|| _wifiMgr ==null){
			return ;
		}
		_wifiMgr.removeGroup(_channel, new ActionListener() {
			
			@Override
			public void onSuccess() {
				TjLog.d(TAG,"removeGroup onSuccess!!");				
			}
			
			@Override
			public void onFailure(int reason) {
				TjLog.d(TAG,"removeGroup fail :"+reason);
				
			}
		});
		
	}
	/**
	 * Use this rather than a bare assignment when the new state has a timeout, because it restamps
	 * _delayTime.
	 */
	public void setStatus(int nStatus){
		this._status = nStatus;
		setCurrentTime();
	}
	public int getStatus(){
		return _status;
	}
	
	private void setCurrentTime(){
		_delayTime = System.currentTimeMillis() ;
	}

	public void endConnection(){
		// The listener is cleared first, so later passes report nothing. The receiver registered
		// in the constructor is unregistered here, so call this once.
		this._serviceListener = null;
		_context.unregisterReceiver(_wifiDirectReceiver);
		this.disconnect();
		// The interrupt ends the sleep, and the flag stops the loop after a pass already in
		// progress.
		_killSign = true;
		if(this.isAlive()){
			this.interrupt();
		}
	}
	
	
	
	public boolean is_bfConnState() {
		return _bfConnState;
	}
	public void set_bfConnState(boolean bfConnState) {
		this._bfConnState = bfConnState;
	}

	public void set_myDevice(WifiP2pDevice device) {
		this._myDevice = device;
	}
	
	public void setKillSign(boolean bfKill){
		this._killSign = bfKill;
	}

		
	
	/**
	 * Carries the values passed with callback code 3.
	 */
	public static class WifiDirectInfo{
		private WifiP2pDevice nMyDevice = null;
		private WifiP2pInfo nConnInfo = null;
		public WifiDirectInfo(WifiP2pDevice device,WifiP2pInfo connInfo){
			this.nMyDevice = device;
			this.nConnInfo = connInfo;
		}
		public WifiP2pDevice getnMyDevice(){
			return nMyDevice;
		}
		public WifiP2pInfo getnConnInfo() {
			return nConnInfo;
		}
	}
	
	


/**
 * Channel loss moves the state to 2, which the next pass handles.
 */
public class WifiMgrChanelListener implements ChannelListener{

	@Override
	public void onChannelDisconnected() {
		_status = 2;	
		TjLog.d("chanel disconnected");
	}
	
}
	public class WifiMgrDiscoverActionListener implements ActionListener{

		@Override
		public void onSuccess() {
			// The time is stamped before 14 is set, so case 14's 30 s window starts at this
			// success.
			setCurrentTime();			
			_status = 14;
			
		}

		@Override
		public void onFailure(int reason) {
			// A failed discovery goes straight to 12, which reports code 4.
			setStatus(12);
		}
		
	}
	
	public class WifiMgrRequestPeerListener implements PeerListListener{

		@Override
		public void onPeersAvailable(WifiP2pDeviceList deviceList) {
			// Replaces the peer list wholesale. An empty list leads to 29 (report 4); otherwise 24
			// filters it.
			_peers.clear();
			_peers.addAll(deviceList.getDeviceList());
			if(_peers.size() ==0){
				_status = 29;
			}
			else{
				_status = 24;
			}		
		}
		
	}
	
	public class WifiMgrConnectionInfoListener implements ConnectionInfoListener{
		@Override
		public void onConnectionInfoAvailable(WifiP2pInfo info) {
			TjLog.d(TAG,"onConnectionInfoAvailable");
			_connInfo = info;
			// Group owner goes to 51 (idle), client to 52 (reports 3), and no formed group to 53
			// (rediscover).
			if(info.groupFormed &&info.isGroupOwner){
				TjLog.d(TAG,"# STATUS_CONNECTED_GROUP_AS_OWNER : ");
				_status =51;
			}
			
			else if(info.groupFormed){
				TjLog.d(TAG,"# STATUS_CONNECTED_GROUP_AS_CLIENT : ");
				_status=52;
				String groupOwnerAddress = info.groupOwnerAddress.getHostAddress();
				String userType = ", Group Owner : " + ((info.isGroupOwner == true) ? "yes" : "no");
				TjLog.d(TAG,"# Group Owner IP - " + groupOwnerAddress );
				TjLog.d(TAG,"# "+userType);
			}else{
				_status = 53;
			}
			
		}
	}
		
	
	public class WifiMgrPeerConnectActionListener implements ActionListener{

		@Override
		public void onSuccess() {
			TjLog.d(TAG,"STATUS_CONNECT_PEER_SUCCESS : Peer connection established !!");
			// Success means the connect request was started. State 34 idles until _status is
			// changed from outside.
			setCurrentTime();
			_status = 34;
		}

		@Override
		public void onFailure(int reason) {
			TjLog.d(TAG,"STATUS_CONNECT_PEER_FAILED : Peer connection Failed : " + reason);
			// On the next pass, 33 tears down and reports 19.
			_status = 33;
			
		}

	
		
	}

}
