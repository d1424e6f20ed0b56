/*
 * Android bound service that connects activities to the network layer. That layer is a Wi-Fi
 * Direct manager thread, a control TCP socket, a data socket, a UDP broadcast sender and a
 * listening TCP server. Events from these components come in through listener classes and are
 * posted as Messages to handlers. On the thread that created the service, handleMsgFromSocket and
 * handleMsgFromWifiP2p turn those events into changes of _comStatus and calls to every registered
 * activity listener. Activities drive the service through the binder: they start a connection or
 * pairing, send requests and register callbacks. A typical pairing runs in this order: start the
 * listening server, broadcast over UDP once it listens, then open the control socket to the
 * address that answers. The data socket address is set at the same time, and the data socket
 * itself is created per request.
 */
package ph.welnemex.net;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.AbsSocketClientManager.CallBackData;
import kr.tj.modcom.socket.ControlSocketManager;
import kr.tj.modcom.socket.DataSocketManager;
import kr.tj.modcom.socket.ISocketToServiceListener;
import kr.tj.modcom.socket.TCPSocketServer;
import kr.tj.modcom.socket.TCPSocketServer.SocketServerExtData;
import kr.tj.modcom.socket.TCPSocketServer.SocketServerExtDataWithPairing;
import kr.tj.modcom.socket.packet.structs.CaptureList;
import kr.tj.modcom.socket.packet.structs.DeviceConInfo;
import kr.tj.modcom.socket.packet.structs.DeviceConInfoNew;
import kr.tj.modcom.socket.packet.structs.RecordList;
import kr.tj.modcom.socket.packet.structs.ReqDeviceInfo_U;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.struct.SocketUserData;
import kr.tj.modcom.socket.struct.UploadFileInfo;
import kr.tj.modcom.util.TjLog;
import kr.tj.modcom.wifip2p.IWifiToServiceListener;
import kr.tj.modcom.wifip2p.WifiDirectMgrThread;

import ph.welnemex.common.GlobalVar;
import ph.welnemex.common.NetworkUtil;
import ph.welnemex.common.ServerURLManager;
import ph.welnemex.dialog.ActivityDialog;

/**
 * UI 와 Service 간에 Callback 전송
 * 소켓 쓰레드와 Control 
 * 
 */
public class WifiP2pManagerService extends Service {
	private static final String TAG = "WifiP2pManagerService";
	public static final String WIFIP2PMANAGERSERVICEBINDER_KEY = "BINDER_KEY_0";
	private WifiDirectMgrThread _wifiMgr = null;
	private ControlSocketManager _controlSocketMgr = null;
	private DataSocketManager _dataSocketMgr  = null;
	/**
	 * Second DataSocketManager used only for UDP broadcasts; onCreate gives it no service
	 * listener, so events from it are not routed to any handler.
	 */
	private DataSocketManager _udpSocketMgr  = null;
	/**
	 * Replaced on every pairing call: the previous server is disconnected and dropped before a new
	 * one is created.
	 */
	private TCPSocketServer _listeningServer  = null;
	
	private WifiP2pManagerServiceBinder _binder = null;
	
	/**
	 * Holds one of the COM_STATUS_* values; handlers compare it with "> COM_STATUS_WIFI_ON" to
	 * detect any socket or later stage, so the numeric order of those constants matters.
	 */
	private int _comStatus;

	public static final String BUNDLE_KEY_DILALOG_STATE = "DIALOG_STATE";
	public static final String BUNDLE_KEY_DEVICENAME = "DEVICENAME";
	
	private WifiManager.WifiLock _wifiLock;
	
	/**
	 * Handler for Wi-Fi Direct events; the three socket handlers below are tagged 0, 1 and 2 to
	 * match the socketType that SocketToServiceListener dispatches on.
	 */
	ServiceHandlerFromWifiP2p _handler=new ServiceHandlerFromWifiP2p(this);
	ServiceHandlerFromSocket _handlerFromCtrlSocket=new ServiceHandlerFromSocket(this);
	ServiceHandlerFromSocket _handlerFromDataSocket=new ServiceHandlerFromSocket(this,1);
	ServiceHandlerFromSocket _handlerFromServerSocket=new ServiceHandlerFromSocket(this,2);
	
	/**
	 * 소켓 / WifiP2p 연결 상태
	 */
	public static final int COM_STATUS_UNKNOWN = 0;
	public static final int COM_STATUS_ALL_OFF = 1;
	public static final int COM_STATUS_WIFI_ING = 2;
	public static final int COM_STATUS_WIFI_ON = 3;
	public static final int COM_STATUS_SOCKET_ING = 4;
	public static final int COM_STATUS_SOCKET_ON = 5;
	public static final int COM_STATUS_BANJUGI_ING = 6;
	public static final int COM_STATUS_BANJUGI_ON = 7;
	
	/**
	 * Same values as COM_STATUS_WIFI_ING and COM_STATUS_WIFI_ON, so either name can be used in
	 * comparisons and callbacks.
	 */
	public static final int COM_STATUS_WIFIP2P_ING = 2; 
	public static final int COM_STATUS_WIFIP2P_ON = 3;
	
	
	// 소켓 연결 오류 코드
	public static final int COM_ERR_SOCKET_CONNECT = 0;
	public static final int COM_ERR_SOCKET_RETRY_CONNECT = 1;
	public static final int COM_ERR_SOCKET_CONNECT_WITH_AUTO = 2;
	
	/**
	 * Only request type that requestToWifiDirectMgrThread acts on.
	 */
	public static final int REQ_MSG_SELECTED_WIFIP2P_DEVICE = 0;
	
	// 연결 끊김 메시지
	public static final int TOACTIVITY_MSG_WIFIP2P_NORMAL_DISCONECTED = 0; // 연결 끊김
	public static final int TOACTIVITY_MSG_WIFIP2P_CLOSED_REQ_ANOTHER_DEVICE = 1; // 다른기기 선택 요청
	public static final int TOACTIVITY_MSG_WIFIP2P_CLOSED_UNAVAILABLE_APP = 2;
	public static final int TOACTIVITY_MSG_WIFIP2P_CLOSED_UNAVAILABLE_DEVICE = 3;

	public static final int TOACTIVITY_MSG_WIFIP2P_CLOSED_ALL_LINE_BUSY = 4; // 회선 전부 사용중
	public static final int TOACTIVITY_MSG_WIFIP2P_CLOSED_NOT_EQUAL_PW = 5; // 비밀번호 불일치
	public static final int TOACTIVITY_MSG_WIFIP2P_CLOSED_RESTART = 6;
	public static final int TOACTIVITY_MSG_WIFIP2P_SOCKET_STATUS_NORMAL_CLOSE_PROGRAM_UPDATE_RESTART = 7;
	
	
	/**
	 * Posts each Wi-Fi Direct callback to _handler, so handleMsgFromWifiP2p runs on the handler's
	 * thread instead of the caller's, with what and data kept unchanged.
	 */
	public class WifiToServiceListener implements IWifiToServiceListener {
		@Override
		public void onCallback(int what, Object data) {
			Message msg=_handler.obtainMessage(what);
			msg.obj=data;
			_handler.sendMessage(msg);
		}
 	}
	
	// Activity 콜백 목록
	private ArrayList<IWifiP2pManagerToActivityListener> _callBackToActivitys =new ArrayList<IWifiP2pManagerToActivityListener>();
	
	/**
	 * Static handler holding the service explicitly; every message is passed on to
	 * handleMsgFromWifiP2p.
	 */
	private static class ServiceHandlerFromWifiP2p extends Handler {
		WifiP2pManagerService _service=null;
		
		public ServiceHandlerFromWifiP2p(WifiP2pManagerService service) {
			_service=service;
		}
		
		public void handleMessage(android.os.Message msg) {
			_service.handleMsgFromWifiP2p(msg);
		}
		
	}


	
	// network control & transfer data btw control socket & activity
	
	/**
	 * 서비스 생성 시 소켓 매니저, 바인더, UDP 송신 타이머 초기화
	 */
	@Override
	public void onCreate() {
		
		// Starts every service instance with an empty listener list.
		_callBackToActivitys.clear();
		
		_controlSocketMgr=new ControlSocketManager();
		// The control and data managers each get a listener; the socketType they report decides
		// which of the three socket handlers receives the event.
		_controlSocketMgr.setServiceListener(new SocketToServiceListener());
		
		_dataSocketMgr=new DataSocketManager();
		_dataSocketMgr.setServiceListener(new SocketToServiceListener());
		
		_udpSocketMgr=new DataSocketManager(); // UDP 보내는 용
		
		_binder= new WifiP2pManagerServiceBinder();
		
		_comStatus = COM_STATUS_ALL_OFF;
		
		// Sends a short burst of UDP announcements, about one second apart, for 3.5 seconds. Each
		// tick recreates the UDP socket before sending. Pairing event 0 starts it, and a
		// connection callback (what 102) or pairing event 2 cancels it.
		_sendUdpPacketTimer = new CountDownTimer(3500, 1000) {
			public void onTick(long millisUntilFinished) {
				// millisUntilFinished The amount of time until finished.
				TjLog.d(TAG, "send udp!!"+millisUntilFinished);
				_udpSocketMgr.createSocket();
				// In "HS" mode a tick only creates the socket and sends no packet.
				if(!GlobalVar.getInstance().get_comMode().equals("HS")) {
					// A direct request sends packet 2000 with DeviceConInfo, which carries
					// _serialno. Otherwise it sends packet 2200 with DeviceConInfoNew, which has
					// no serial. Both carry the phone's IP and TCPSocketServer.PORT so the peer
					// can connect back.
					if(_listeningServer!=null && _listeningServer.is_directRequest()) _udpSocketMgr.BroadCastData(2000, new DeviceConInfo(_serialno,new TJWifiManager(WifiP2pManagerService.this).getIPAddress(),TCPSocketServer.PORT));
					else _udpSocketMgr.BroadCastData(2200, new DeviceConInfoNew(new TJWifiManager(WifiP2pManagerService.this).getIPAddress(),TCPSocketServer.PORT));
				}
			}
	
			public void onFinish() {
				TjLog.d(TAG, "finish udp sending!!");
			}
		};
		super.onCreate();
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns the same binder instance created in onCreate to every client.
		return _binder;
	}
	
	/**
	 * 서비스가 끝날 떄 종료
	 */
	@Override
	public void onDestroy() {
		TjLog.d(TAG, "WifiP2pService Destroy");
		// Closes the control, data and UDP sockets, then the Wi-Fi thread and the listening
		// server. stopAliveChecktimer last cancels the alive timer and releases the Wi-Fi lock.
		_controlSocketMgr.disconnect(true);
		_dataSocketMgr.disconnect();
		_udpSocketMgr.disconnect();
		closeWifiMgr();
		closeListeningSocket();
		stopAliveChecktimer();
		super.onDestroy();
	}
	
	
	/**
	 * socketType 0 means control, 1 data and 2 listening server; any other value is dropped
	 * without posting.
	 */
	public class SocketToServiceListener implements ISocketToServiceListener {
		@Override
		public void onCallback(int socketType, int what, Object data) {
			// 0: 컨트롤 소켓, 1: 데이터 소켓, 2: 서버 소켓
			if(socketType ==0) {
				Message msg=_handlerFromCtrlSocket.obtainMessage(what);
				msg.obj=data;
				_handlerFromCtrlSocket.sendMessage(msg);
			}else if(socketType ==1) {
				Message msg=_handlerFromDataSocket.obtainMessage(what);
				msg.obj=data;
				_handlerFromDataSocket.sendMessage(msg);
			}else if(socketType ==2) {
				Message msg=_handlerFromServerSocket.obtainMessage(what);
				msg.obj=data;
				_handlerFromServerSocket.sendMessage(msg);
			}
			
		}
	}

	
	/**
	 * Handler bound to one socket type; the one-argument constructor defaults to the control
	 * socket (0).
	 */
	private static class ServiceHandlerFromSocket extends Handler {
		WifiP2pManagerService _service=null;
		private int _socketType;
		
		public ServiceHandlerFromSocket(WifiP2pManagerService service, int socketType) {
			_service=service;
			_socketType = socketType;
		}
		
		public ServiceHandlerFromSocket(WifiP2pManagerService service) {
			this(service, 0);
		}
		
		public void handleMessage(android.os.Message msg) {
			
			_service.handleMsgFromSocket(_socketType, msg);
		}
	}
	
	
	/**
	 * 소켓으로부터 받은 pakcet을 activity에 던짐
	 * @param socketType
	 * @param msg
	 */
	private void handleMsgFromSocket(int socketType, Message msg) {
		// Control socket branch. what 101 carries an Integer status code in obj, what 111 carries
		// a String, and any other what is packet data that also counts as a sign of life.
		if(socketType ==0) {
			
			int type=msg.what;
			int errCode;
			
			switch (type) {
				case 101:
				{	
					// obj must be an Integer here; the alive-check timer also posts what 101 with
					// obj 38, which is how a timeout reaches case 38 below.
					errCode=(Integer)msg.obj;	
					switch(errCode) {
						case 0:
						{
							// Drops back to WIFI_ON only when past that stage; for example, from
							// BANJUGI_ON (7) status becomes 3 and only the newest listener is
							// told.
							if(_comStatus > COM_STATUS_WIFI_ON) {
								_comStatus=COM_STATUS_WIFI_ON;
								// The isLast form calls only the last registered listener and
								// needs at least one, since an empty list gives index -1.
								eachCallBackToActivityD(true, 0, _comStatus);
								
								_dataSocketMgr.disconnect();
								// Passing false cancels the alive timer but keeps the Wi-Fi lock
								// held and leaves _aliveChk unchanged.
								stopAliveChecktimer(false);
								
								// 장치 정보 재요청
								try {
									// Blocks this handler's thread for one second, which also
									// delays every other queued event, before device info is
									// requested again.
									Thread.sleep(1000);
									if(!_controlSocketMgr.isBusy(3001)) {
										// Re-requests device info only when GlobalVar exists and a
										// password has been entered; case 7 below sends the same
										// request without these checks.
										if(GlobalVar.getInstance()!=null && (!GlobalVar.getInstance().get_inputpwd().isEmpty())) 
											_controlSocketMgr.writeCMDToStream(3001, new ReqDeviceInfo_U(NetworkUtil.getPhonNumber(this), GlobalVar.getInstance().get_wifiMac(), "AA", GlobalVar.getInstance().get_inputpwd(),"2"), new SocketUserData(3001));
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						break;
						case 1:
						{
							// enableLock also starts the alive-check timer when ban connection
							// info is set.
							_comStatus=COM_STATUS_BANJUGI_ING;
							enableLock();
							eachCallBackToActivityD(0, _comStatus);
						}
						break;
						case 2:
						{
							// Connection error: status falls back to WIFI_ON if it was further
							// along, and every listener gets callback kind 2 with
							// COM_ERR_SOCKET_CONNECT.
							if(_comStatus > COM_STATUS_WIFI_ON) _comStatus = COM_STATUS_WIFI_ON;
							eachCallBackToActivityD(2,COM_ERR_SOCKET_CONNECT);
							stopAliveChecktimer();
							
						}
						break;
						case 3:
						{
							TjLog.d(TAG, "normal close");
							_comStatus=COM_STATUS_ALL_OFF;
							
							// Callback kind 1 with code 13 for a normal close; the data socket is
							// closed as well and the lock released.
							eachCallBackToActivityD(1, 13);	
							_dataSocketMgr.disconnect();
							
							stopAliveChecktimer();
							
						}
						break;
						case 4:
						{
							eachCallBackToActivityD(2,COM_ERR_SOCKET_RETRY_CONNECT);
							stopAliveChecktimer();
						}
						break;
						case 5:
						{
							// Takes the Wi-Fi lock and, when possible, starts the alive timer
							// before reporting BANJUGI_ON.
							enableLock();
							
							_comStatus = COM_STATUS_BANJUGI_ON;
							
							eachCallBackToActivityD(0, _comStatus);
							
						}
						break;
						case 6:
						{
							TjLog.d(TAG, "other close");
							_comStatus=COM_STATUS_ALL_OFF;

							eachCallBackToActivityD(1, 14);	
							_dataSocketMgr.disconnect();
							
							stopAliveChecktimer();

						}
						break;
						case 7:
						{
							TjLog.d(TAG, "UNKNOWN_ERR");
							// Same fallback and device-info re-request as case 0, but every
							// listener is told instead of only the last one.
							if(_comStatus > COM_STATUS_WIFI_ON) {
								_comStatus=COM_STATUS_WIFI_ON;
								eachCallBackToActivityD(0, _comStatus);
								
								// 장치 정보 재요청
								try {
									Thread.sleep(1000);
									if(!_controlSocketMgr.isBusy(3001)) {
										_controlSocketMgr.writeCMDToStream(3001, new ReqDeviceInfo_U(NetworkUtil.getPhonNumber(this), GlobalVar.getInstance().get_wifiMac(), "AA", GlobalVar.getInstance().get_inputpwd(), "2"), new SocketUserData(3001));
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							_dataSocketMgr.disconnect();
							stopAliveChecktimer(false);
						}
						break;
						case 21:
						{
							TjLog.d(TAG, "SOCKET_STATUS_CONNECTION_ERR_WITH_AUTO");
							if(_comStatus > COM_STATUS_WIFI_ON) _comStatus = COM_STATUS_WIFI_ON;
							eachCallBackToActivityD(2,COM_ERR_SOCKET_CONNECT_WITH_AUTO);
							stopAliveChecktimer();
						}
						break;
						case 31:
						{
							TjLog.d(TAG, "unavailable app close");
							_comStatus=COM_STATUS_ALL_OFF;

							eachCallBackToActivityD(1, 16);	
							stopAliveChecktimer();
						}
						break;
						case 32:
						{
							TjLog.d(TAG, "unavailable device close");
							_comStatus=COM_STATUS_ALL_OFF;

							eachCallBackToActivityD(1, 17);	
							stopAliveChecktimer();
						}
						break;
						case 33:
						{
							TjLog.d(TAG, "unavailable device close");
							_comStatus=COM_STATUS_ALL_OFF;

							// Cases 33 to 39 report through callback kind 3 with a
							// TOACTIVITY_MSG_* code, set ALL_OFF and release the lock.
							eachCallBackToActivityD(3, TOACTIVITY_MSG_WIFIP2P_CLOSED_ALL_LINE_BUSY);	
							stopAliveChecktimer();
						}
						break;
						case 34:
						{
							_comStatus=COM_STATUS_ALL_OFF;

							eachCallBackToActivityD(3, TOACTIVITY_MSG_WIFIP2P_CLOSED_NOT_EQUAL_PW);	
							stopAliveChecktimer();
						}
						break;
						case 35:
						{
							_comStatus=COM_STATUS_ALL_OFF;

							eachCallBackToActivityD(3, TOACTIVITY_MSG_WIFIP2P_CLOSED_RESTART);	
							stopAliveChecktimer();
						}
						break;
						case 37:
						{
							_comStatus=COM_STATUS_ALL_OFF;

							eachCallBackToActivityD(3, TOACTIVITY_MSG_WIFIP2P_CLOSED_REQ_ANOTHER_DEVICE);	
							stopAliveChecktimer();
						}
						break;
						case 38:
						{
							TjLog.d(TAG, "SOCKET_STATUS_ALIVE_TIME_OUT");
							
							// Alive timeout only disconnects the control socket; it neither
							// changes _comStatus nor notifies listeners itself.
							_controlSocketMgr.disconnect();
						
						}
						break;
						case 39:
						{
							_comStatus=COM_STATUS_ALL_OFF;

							eachCallBackToActivityD(3, TOACTIVITY_MSG_WIFIP2P_SOCKET_STATUS_NORMAL_CLOSE_PROGRAM_UPDATE_RESTART);	
							stopAliveChecktimer();
						}
						break;
						default:
							break;
					}
				} 
				break;
				case 111:
				{
					// Kind 8 forwards the String payload unchanged.
					eachCallBackToActivityD(8, (String) msg.obj);
				}
				break;
				default:
				{
					// Any other control packet resets the alive counter, so the timeout counts
					// only silent intervals.
					_aliveChk = 0;
					if(msg.obj instanceof CallBackData) eachCallBackToActivity(msg.what, (CallBackData) msg.obj);
				
				}
				break;
			}
		}else if(socketType ==1){
			// Data socket traffic also resets the alive counter; all of its events go to listeners
			// as socket callbacks.
			_aliveChk = 0;
			if(msg.obj instanceof CallBackData) eachCallBackToActivity(msg.what, (CallBackData) msg.obj);
		}else if(socketType ==2){ // 단말쪽 처리
			// Listening server branch, used when the phone waits for the device to connect to it.
			int type=msg.what;
			switch (type) {
				case 102:
				{
					// A connection callback from the listening server ends the broadcast burst.
					if(_sendUdpPacketTimer!=null) _sendUdpPacketTimer.cancel();
					// For what 102, obj must be a CallBackData whose user data is
					// SocketServerExtData, or the casts throw.
					CallBackData callbackdata=(CallBackData) msg.obj;
					int bodytype=callbackdata.get_bodytype();
					SocketServerExtData extData=(SocketServerExtData) callbackdata.get_userData();
					// Only body type 1 is handled; for other types the broadcast is just stopped.
					if(bodytype==1) {
						// A direct request connects the control socket at once to the IP and port
						// the device sent, and sets the data socket to the same IP on port 7071. A
						// non-direct request only hands the DeviceConInfoNew to listeners as kind
						// 7.
						if(extData.is_directReq()) {
							_comStatus = COM_STATUS_SOCKET_ING;
							eachCallBackToActivityD(0, _comStatus);
							DeviceConInfo connInfo=(DeviceConInfo) callbackdata.get_data();
							TjLog.d(TAG, connInfo.get_ip()+":"+connInfo.get_port());
							_controlSocketMgr.setSocketInfo(1, connInfo.get_ip(), connInfo.get_port());
							_controlSocketMgr.createSocket();
							_controlSocketMgr.connect(0);
							_dataSocketMgr.setSocketInfo(1, connInfo.get_ip(), 7071);
						}else eachCallBackToActivityD(7, (DeviceConInfoNew) callbackdata.get_data());
					}
				}
				break;
				case 109:
				{
					// Pairing events carry SocketServerExtDataWithPairing directly in obj, not
					// wrapped in CallBackData.
					SocketServerExtDataWithPairing data=(SocketServerExtDataWithPairing) msg.obj;
					int msgType=data.get_pairingBaseCode();
					TjLog.d(TAG, "msgType_pairing subCode :"+msgType);
					switch (msgType) {
						case 0: 
						{
							// Base code 0 means the server is listening: the UDP target is set
							// first, then the announcement burst starts.
							TjLog.d(TAG, "Server listen");
							if(GlobalVar.getInstance().get_comMode().equals("HS")) {
								// "HS" mode broadcasts to 192.168.43.255 (through the host setting). Other modes use
								// the broadcast address of the current Wi-Fi network. Both use
								// port 7040.
								_udpSocketMgr.setSocketInfo(0, ServerURLManager.pointAtHost("192.168.43.") + "255", 7040);
							}else  _udpSocketMgr.setSocketInfo(0, new TJWifiManager(WifiP2pManagerService.this).getBroadcastAddress().getHostAddress(), 7040);
							if(_sendUdpPacketTimer!=null) _sendUdpPacketTimer.start();
						}
						break;
						case 2: 
						{
							// Pairing ended without a connection. Code 41 is sent for
							// auto-connect, 42 for a non-direct request, otherwise ALL_LINE_BUSY,
							// all through kind 1 rather than kind 3.
							if(_sendUdpPacketTimer!=null) _sendUdpPacketTimer.cancel();
							_comStatus = COM_STATUS_ALL_OFF;
							if (data.is_autoCon()) eachCallBackToActivityD(1, 41);
							else if (!data.is_directReq()) eachCallBackToActivityD(1, 42);
							else eachCallBackToActivityD(1, WifiP2pManagerService.TOACTIVITY_MSG_WIFIP2P_CLOSED_ALL_LINE_BUSY);
						}
						break;
						case 3:
						{
							TjLog.d(TAG, "Server listen only");
						}
						break;
						default:
							break;
					}
				}
				break;
				default:
				{
					// Other server events go to listeners only when obj is a CallBackData.
					if(msg.obj instanceof CallBackData) eachCallBackToActivity(msg.what, (CallBackData) msg.obj);
	        	}
				break;
			}
		}
	}
	
	
	/**
	 * Builds a list of device names, stores it under BUNDLE_KEY_DEVICENAME and opens
	 * ActivityDialog through a one-shot PendingIntent from the service context; a failed send is
	 * only logged.
	 */
	private void openDialog(ArrayList<WifiP2pDevice> deviceList) {
		ArrayList<CharSequence> devicenames = new ArrayList<CharSequence>();
		for(WifiP2pDevice dev : deviceList) devicenames.add(dev.deviceName);
		
		Bundle bundle = new Bundle();
		bundle.putCharSequenceArrayList(BUNDLE_KEY_DEVICENAME, devicenames);
		
		Intent intent = new Intent(getBaseContext(),ActivityDialog.class);  // 다이얼로그
		intent.putExtras(bundle);
		PendingIntent pi = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT); 
		
		try {
		      pi.send();
		} catch (Exception e) {
		      e.printStackTrace();
		}
	}

	private void sendBroadcastForDialog() {
		// Broadcast with action "My_Dialog_dismiss" and extra DISSMISS=true; Wi-Fi event 7 sends
		// it before tearing down.
		Intent send_intent=new Intent("My_Dialog_dismiss");
	    send_intent.putExtra("DISSMISS", true) ; 
		sendBroadcast(send_intent);
	}
	
	/**
	 * 와이파이 p2p 이벤트로부터 받은 메시지
	 */

	private void handleMsgFromWifiP2p(Message msg) {
		
		// what is an event code from WifiDirectMgrThread, or one injected through the binder's
		// callToService.
		int type=msg.what;
		TjLog.d(TAG, "wifiP2p Type:"+type);
		
		switch (type) {

			case 0:
			case 2:
			case 10:
			{
				// Events 0, 2 and 10 tear down both sockets and the Wi-Fi thread, then pass the
				// event code on as kind 1.
				_comStatus = COM_STATUS_ALL_OFF;
				_controlSocketMgr.disconnect();
				_dataSocketMgr.disconnect();
				closeWifiMgr();
				eachCallBackToActivityD(1, type);
			}
			break;
			case 100: // 장치 목록 수신 시 선택 다이얼로그
			{
				// obj must be an ArrayList of WifiP2pDevice; listeners get kind 4 before the
				// selection dialog opens.
				ArrayList<WifiP2pDevice> deviceList = (ArrayList<WifiP2pDevice>) msg.obj;
				eachCallBackToActivityD(4, type);
				openDialog(deviceList);
			}
			break;
			case 3:
			{
				// Group formed: the phone's own P2P MAC is stored in GlobalVar for later
				// device-info requests. The control socket connects to the group owner on 7070,
				// and the data socket is set to 7071 but not yet created.
				_comStatus = COM_STATUS_SOCKET_ING;
				eachCallBackToActivityD(0, _comStatus);
				
				//connect socket
				WifiDirectMgrThread.WifiDirectInfo info = ((WifiDirectMgrThread.WifiDirectInfo)msg.obj);
				WifiP2pDevice dev = info.getnMyDevice();
				GlobalVar.getInstance().set_wifiMac(dev.deviceAddress);
				WifiP2pInfo connectionInfo = info.getnConnInfo();
				_controlSocketMgr.setSocketInfo(1, connectionInfo.groupOwnerAddress.getHostAddress(), 7070);
				_controlSocketMgr.createSocket();
				_controlSocketMgr.connect(0);
				_dataSocketMgr.setSocketInfo(1, connectionInfo.groupOwnerAddress.getHostAddress(), 7071);
			}
			break;
			case 4:
			case 5:
			case 8:
			case 18:
			case 19:
			{
				// These events end only the Wi-Fi Direct thread; sockets are left as they are.
				_comStatus = COM_STATUS_ALL_OFF;
				closeWifiMgr();
				eachCallBackToActivityD(1, type);
				
			}
			break;
			case 6:
				eachCallBackToActivityD(4, type);
				break;
			case 7:
			{
				sendBroadcastForDialog();
				_comStatus = COM_STATUS_ALL_OFF;
				closeWifiMgr();
				eachCallBackToActivityD(1, type);
			}
			break;
			case 9:
			{
				_comStatus = COM_STATUS_ALL_OFF;
				// _wifiRetryCnt is 1 after the first connect and goes up on each retry. A failure
				// on the first attempt reports 9 and keeps the thread. A failure after a retry
				// (count 2) reports 91 and closes the thread.
				if(_wifiRetryCnt > 1) {
					eachCallBackToActivityD(1, 91);
					closeWifiMgr();
				}else eachCallBackToActivityD(1, type);
			}
			break;
			// Event 11 closes the manager thread silently, with no status change or callback.
			case 11:
				closeWifiMgr();
				break;
			
			default:
				
				break;
			
		}
	
	}

	/**
	 * 와이파이 Manager Thread 종료
	 */
	private void closeWifiMgr() {
		// Resets the retry count so the next connectWifiP2p builds a new thread starting at count
		// 1.
		if(_wifiMgr!=null) {
			_wifiRetryCnt = 0;
			_wifiMgr.endConnection();
			_wifiMgr = null;
		}
	}
	
	private void closeListeningSocket() {
		// Disconnects and drops the listening server; calling it again has no effect.
		if(_listeningServer!=null) {
			_listeningServer.disconnect();
			_listeningServer=null;	
		}
	}
	
	
	// 콜백함수 부분
	
	/**
	 * @param what - 콜백 종류
	 * @param retCode - 콜백과 함께 전달할 값
	 */
	
	private void eachCallBackToActivityD(boolean isLast, int what, Object retCode) {
		if(isLast) _callBackToActivitys.get(_callBackToActivitys.size()-1).callBackFromService(what, retCode);
		else for(IWifiP2pManagerToActivityListener callbackactivity : _callBackToActivitys) callbackactivity.callBackFromService(what, retCode);
		
	}
	
	private void eachCallBackToActivityD(int what, Object retCode) {
		// Callback kinds seen here: 0 carries _comStatus, 1 a disconnect code, 2 a COM_ERR_* code,
		// 3 a TOACTIVITY_MSG_* code, 4 a Wi-Fi event code, 7 a DeviceConInfoNew and 8 a String.
		for(IWifiP2pManagerToActivityListener callbackactivity : _callBackToActivitys) callbackactivity.callBackFromService(what, retCode);
	}
	
	/**
	 * 
	 * @param what - 소켓 메시지 종류
	 * @param callbackdata - call back data 내부를 참조한다
	 */
	private void eachCallBackToActivity(int what, CallBackData callbackdata) {
		// Passes socket packets to every listener in registration order.
		for(IWifiP2pManagerToActivityListener callbackactivity : _callBackToActivitys) callbackactivity.callBackFromSocket(what, callbackdata);
	}

	
	/**
	 * Interface the activities call directly in-process after binding; each method changes service
	 * state and notifies listeners through the same helpers the handlers use.
	 */
	public class WifiP2pManagerServiceBinder extends Binder {
		private static final String TAG="WifiP2pManagerServiceBinder";
		
		public void connectWifiP2p() {
			TjLog.d(TAG, "connect");
			_comStatus = COM_STATUS_WIFIP2P_ING;
			eachCallBackToActivityD(0, _comStatus);
			// The first call creates and starts the manager thread. Calls while a thread exists
			// bump the retry count and send it status 101.
			if(_wifiMgr==null) {
				_wifiRetryCnt=1;
				_wifiMgr=new WifiDirectMgrThread(WifiP2pManagerService.this);
				_wifiMgr.setServiceListener(new WifiToServiceListener());
				_wifiMgr.start();
			}else {
				_wifiRetryCnt++;
				_wifiMgr.setStatus(101);
			}
		}
		
		/**
		 * Like the no-argument version, but the thread is built with a one-entry list holding seq
		 * and mode 1.
		 */
		public void connectWifiP2p(String seq) {
			TjLog.d(TAG, "connect");
			_comStatus = COM_STATUS_WIFIP2P_ING;
			eachCallBackToActivityD(0, _comStatus);
			if(_wifiMgr==null) {
				_wifiRetryCnt=1;
				ArrayList<String> macs = new ArrayList<String>(); 
				macs.add(seq);
				_wifiMgr=new WifiDirectMgrThread(WifiP2pManagerService.this, macs, 1);
				_wifiMgr.setServiceListener(new WifiToServiceListener());
				_wifiMgr.start();
			}else {
				_wifiRetryCnt++;
				_wifiMgr.setStatus(101);
			}
					
							
		}

		
		// 단말 페어링
		public void pairingKaraoke() {
			// Replaces any listening server with a new one built with true and 120000. Exceptions
			// are swallowed, so status stays at WIFIP2P_ING if creation fails.
			try {
				_comStatus = COM_STATUS_WIFIP2P_ING;
				eachCallBackToActivityD(0, _comStatus);
				if(_listeningServer!=null) {
					_listeningServer.disconnect();
					_listeningServer=null;
				}
				
				_listeningServer = new TCPSocketServer(new SocketToServiceListener(),true, 120000);
				_listeningServer.start();
			} catch (Exception e) {
			}
		}
		
		// 단말 페어링
		public void pairingKaraoke(String seq) {
			pairingKaraoke(seq, "AP"); // 와이파이 AP
		}
		
		public void pairingKaraoke_hotspot(String seq) {
			pairingKaraoke(seq, "HS");
		}
		
		
		public void pairingKaraoke(String seq, String com_mode) {
			try {
				_comStatus = COM_STATUS_WIFIP2P_ING;
				eachCallBackToActivityD(0, _comStatus);
				// Stored so the UDP announcement for a direct request can carry it.
				_serialno = seq;
				if(_listeningServer!=null) {
					_listeningServer.disconnect();
					_listeningServer=null;
				}
				// "HS" uses the same server arguments as the no-argument pairing; any other mode
				// uses the default constructor.
				if(com_mode.equals("HS")) _listeningServer = new TCPSocketServer(new SocketToServiceListener(), true, 120000);
				else _listeningServer = new TCPSocketServer(new SocketToServiceListener());
				_listeningServer.start();
			} catch (Exception e) {
			}
		}
		/**
		 * @param seq - UDP 브로드캐스트에 담을 시리얼 번호
		 * @param isAutoCon - 자동 접속 여부
		 * @param isDirectReq - 직접 요청 여부
		 */
		public void pairingKaraoke(String seq, boolean isAutoCon, boolean isDirectReq) {
			try {
				_comStatus = COM_STATUS_WIFIP2P_ING;
				eachCallBackToActivityD(0, _comStatus);
				_serialno = seq;
				if(_listeningServer!=null) {
					_listeningServer.disconnect();
					_listeningServer=null;
				}
				
				// isAutoCon and isDirectReq come back in the server's callbacks and choose the
				// codes in pairing event 2 and the path in what 102.
				_listeningServer = new TCPSocketServer(new SocketToServiceListener(),false, 15000, isAutoCon, isDirectReq); // 15초 제한
				_listeningServer.start();
			} catch (Exception e) {
			}
		}
		
		/**
		 * Connects the control socket to an address reported earlier through kind 7; the data
		 * socket uses that IP on port 7071.
		 */
		public void pairingKaraoke(DeviceConInfoNew connInfo) {
			_comStatus = COM_STATUS_SOCKET_ING;
			eachCallBackToActivityD(0, _comStatus);
			
			TjLog.d(TAG, connInfo.get_ip()+":"+connInfo.get_port());
			
			_controlSocketMgr.setSocketInfo(1, connInfo.get_ip(), connInfo.get_port());
			_controlSocketMgr.createSocket();
			_controlSocketMgr.connect(0);
			_dataSocketMgr.setSocketInfo(1, connInfo.get_ip(), 7071);
			
		}
		
		public void pairingsoftapkaraoke(String seq, Context act){
			_comStatus = COM_STATUS_SOCKET_ING;
			eachCallBackToActivityD(0, _comStatus);
			
			// Target is the gateway of the Wi-Fi network seen from the given context, on the fixed
			// control and data ports.
			String gatewayip=new TJWifiManager(act).getGatewayAddress();
			_controlSocketMgr.setSocketInfo(1, gatewayip, 7070);
			_controlSocketMgr.createSocket();
			_controlSocketMgr.connect(0);
			_dataSocketMgr.setSocketInfo(1, gatewayip, 7071);
		}
		
		public void directKaraoke() {
			
			// Needs ban connection info in GlobalVar; unlike the other paths this one connects
			// with connect(true).
			String ip  = GlobalVar.getInstance().get_banConnInfo().get_ban_ip();
			_comStatus = COM_STATUS_SOCKET_ING;
			eachCallBackToActivityD(0, _comStatus);
			_controlSocketMgr.setSocketInfo(1, ip, 7070);
			_controlSocketMgr.createSocket();
			_controlSocketMgr.connect(true);
			_dataSocketMgr.setSocketInfo(1, ip, 7071);
			
		}
		
		public void closeWifiP2p() {
			_comStatus = COM_STATUS_ALL_OFF;
			closeWifiMgr();
		}
		
		/**
		 * Code 12 is reported when is_good_bye is true, otherwise code 15.
		 */
		public void closeWifiP2p(boolean is_good_bye) {
			_comStatus = COM_STATUS_ALL_OFF;
			closeWifiMgr();
			if(is_good_bye) eachCallBackToActivityD(1,12);
			else eachCallBackToActivityD(1,15);
		}
		
		/**
		 * Closes the server and both sockets without notifying listeners.
		 */
		public void closeWifiPairing() {
			_comStatus = COM_STATUS_ALL_OFF;
			closeListeningSocket();
			
			_controlSocketMgr.disconnect(true);
			_dataSocketMgr.disconnect();
		}
		
		public void closeWifiPairing(boolean is_good_bye) {
			TjLog.d(TAG, "closeWifiPairing : "+is_good_bye);
			_comStatus = COM_STATUS_ALL_OFF;
			closeListeningSocket();
			
			// Notifies with code 12 only when is_good_bye is true, before the sockets close.
			if(is_good_bye) eachCallBackToActivityD(1,12);
			_controlSocketMgr.disconnect(true);
			_dataSocketMgr.disconnect();
		}
		
		
		public void disconnectWifiP2p() {
			// Asks an existing thread to disconnect but keeps it, unlike closeWifiP2p.
			if(_wifiMgr!=null) _wifiMgr.disconnect();
		}
		
		public void reconCtrlSocket() {
			_comStatus = COM_STATUS_SOCKET_ING;
			eachCallBackToActivityD(0, _comStatus);
			// Reuses the address set by an earlier connect or pairing call, so that call must come
			// first.
			_controlSocketMgr.createSocket();
			_controlSocketMgr.connect(0);
		}
		
		
		
		// 파일 전송 
		public void cancelFileThread() {
			_dataSocketMgr.cancelFileThread();
		}
		
		//////////////////// 일반 통신 - 시작
		public boolean isBusy(final int socketType, int subcode) {
			// Unknown socket types report not busy.
			switch (socketType) {
				case 0:
				{
					return _controlSocketMgr.isBusy(subcode);
				}
				case 1:
				{
					return _dataSocketMgr.isBusy(subcode);
				}
			}	
			return false;
		}
		
		public void requestToKaraoke(final int socketType,int subCode, SocketUserData dataInfo) {
			// Type 0 writes on the control socket. Type 1 calls createSocket on the data socket
			// before each write. Other types are ignored.
			switch (socketType) {
				case 0:
				{
					_controlSocketMgr.writeCMDToStream(subCode, dataInfo);
				}
					break;
				case 1:
				{
					_dataSocketMgr.createSocket();
					_dataSocketMgr.writeCMDToStream(subCode, dataInfo);						
				}
					break;
				default:
					break;
			}
		}
		
		/**
		 * Same routing; only the argument layout passed to writeCMDToStream differs.
		 */
		public void requestToKaraoke(final int socketType,int mainCmd, byte subCmd, SocketUserData dataInfo) {
			switch (socketType) {
				case 0:
				{
					_controlSocketMgr.writeCMDToStream(mainCmd, subCmd, dataInfo);
				}
					break;
				case 1:
				{
					_dataSocketMgr.createSocket();
					_dataSocketMgr.writeCMDToStream(mainCmd, subCmd, dataInfo);						
				}
					break;
				default:
					break;
			}
		}
		
		
		/**
		 * Same routing with a command and one int parameter.
		 */
		public void requestToKaraoke(final int socketType,int cmd, int param ,SocketUserData dataInfo) {
			switch (socketType) {
				case 0:
				{
					_controlSocketMgr.writeCMDToStream(cmd, param, dataInfo);
				}
					break;
				case 1:
				{
					_dataSocketMgr.createSocket();
					_dataSocketMgr.writeCMDToStream(cmd, param, dataInfo);						
				}
					break;
				default:
					break;
			}
		}
		

		/**
		 * @param socketType - 0 컨트롤 소켓 1 file 전용소켓 
		 */
		public void requestToKaraoke(final int socketType, int mainCmd, byte subCmd,  byte switch_flag, int param_data, SocketUserData dataInfo) {
			// Same routing with a switch flag and an int parameter after the sub command.
			switch (socketType) {
			case 0:
			{
				_controlSocketMgr.writeCMDToStream(mainCmd, subCmd, switch_flag, param_data, dataInfo);
			}
				break;
			case 1:
			{
				_dataSocketMgr.createSocket();
				_dataSocketMgr.writeCMDToStream(mainCmd, subCmd, switch_flag, param_data, dataInfo);
			}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Same routing with a byte sub command and an int parameter.
		 */
		public void requestToKaraoke(final int socketType, int mainCmd, byte subCmd, int param, SocketUserData dataInfo) {
			switch (socketType) {
				case 0:
				{
					_controlSocketMgr.writeCMDToStream(mainCmd, subCmd, param, dataInfo);
				}
					break;
				case 1:
				{
					_dataSocketMgr.createSocket();
					_dataSocketMgr.writeCMDToStream(mainCmd, subCmd, param, dataInfo);						
				}
					break;
				default:
					break;
			}
		}
		
		
		public void requestToKaraoke(final int socketType, int subCode, IRequestPacket dataInfo, SocketUserData userData) {
			// Same routing for a typed request packet plus user data.
			switch (socketType) {
				case 0:
				{
					_controlSocketMgr.writeCMDToStream(subCode, dataInfo, userData);
				}
					break;
				case 1:
				{
					_dataSocketMgr.createSocket();
					_dataSocketMgr.writeCMDToStream(subCode, dataInfo, userData);						// data thread 
				}	
					break;
				default:
					break;
			}
		}
		
		public void reqRecFilesToKaraoke(RecordList datalist, SocketUserData userdata) {
			// Record list requests always use the data socket with code 6100.
			_dataSocketMgr.createSocket(); 
			_dataSocketMgr.writeCMDToStream(6100, datalist, userdata);
		}
		
		public void reqCaptureFilesToKaraoke(CaptureList datalist, SocketUserData userdata) {
			// Capture list requests use code 6400 on the data socket.
			_dataSocketMgr.createSocket(); 
			_dataSocketMgr.writeCMDToStream(6400, datalist, userdata);
		}

		public void reqUploadFilesToKaraoke(final int subCode, final List<UploadFileInfo> fileInfos, SocketUserData userdata) {
			// Uploads always go over the data socket, which is created first.
			_dataSocketMgr.createSocket(); 
			_dataSocketMgr.writeUploadFileToStream(subCode, fileInfos, userdata);
		}
		
		public void reqUploadFilesToKaraoke(final int subCode, int filetype, final List<UploadFileInfo> fileInfos, SocketUserData userdata) {
			// Variant that also passes a file type to writeUploadVolFileToStream.
			_dataSocketMgr.createSocket(); 
			_dataSocketMgr.writeUploadVolFileToStream(subCode, filetype, fileInfos, userdata);
		}
		//////////////////////////////////////////// - 일반 통신 끝 
		
		
		// setup functions
		
		// status
		public int getNetStatus() {
			return _comStatus;
		}
		
		
		public void setNetStatus(int status) {
			// Sets the status from outside and sends it to every listener as kind 0.
			_comStatus = status;
			eachCallBackToActivityD(0, _comStatus);
		}
		
		
		
		// callback
		
		
		public void registerCallBack(IWifiP2pManagerToActivityListener callback) {
			// Duplicates are ignored; registration order decides which listener counts as last for
			// the isLast callbacks.
			if(!_callBackToActivitys.contains(callback)) _callBackToActivitys.add(callback);	
		}
		
		public void unregisterCallBack(IWifiP2pManagerToActivityListener callback) {
			_callBackToActivitys.remove(callback);
		}

		
		public void requestToWifiDirectMgrThread(int type, String selectedDevice) {
			// Only device selection is handled, and only while a manager thread exists.
			if(type==REQ_MSG_SELECTED_WIFIP2P_DEVICE) {
				if(_wifiMgr != null) _wifiMgr.selectDevice(selectedDevice);
			}

		}
		
		/** callToService
		 * @param type
		 * @param data
		 */
		public void callToService(int type, Object data) {
			TjLog.d("callToService");
			// Feeds a message into the Wi-Fi Direct handler as if the manager thread had sent it;
			// for example, type 11 closes the thread.
			Message msg=_handler.obtainMessage(type);
			msg.obj=data;
			_handler.sendMessage(msg);
		}
		
		public void reqToBanjugiServer(int socketType, IRequestPacket dataInfo, SocketUserData userData) {
		}
	}

	
	/**
	 * udp broadcasting helper
	 */
	
	
	private CountDownTimer _sendUdpPacketTimer;
	
	/**
	 * Stays empty until a pairing call supplies seq.
	 */
	private String _serialno = "";
	

	///////////// 와이파이 락
	

	private synchronized void enableLock() {
		// Starts the alive check only when ban connection info exists; the lock is still taken
		// either way.
		if(GlobalVar.getInstance().get_banConnInfo()!=null) {
			startAliveCheckTimer();
		}
		
		// A lock is created and acquired once. Later calls while _wifiLock is set change nothing
		// until releaseLock clears it.
		if(_wifiLock==null) {
			WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			TjLog.d(TAG, "_wifiLock default create");
			_wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "gvsmartapp_wifilock");
			
			if(!_wifiLock.isHeld())
			{
				_wifiLock.acquire();
				TjLog.d(TAG, "_wifiLock acquire");
			}
		}
	}
	

	private synchronized void releaseLock() {
		// Clears the field so the next enableLock creates and acquires a new lock.
		if(_wifiLock!=null) {
			if(_wifiLock.isHeld()){
				_wifiLock.release();
				TjLog.d(TAG, "_wifiLock release");
			}
			_wifiLock = null;
		}
	}
	
	
	//////////////////////////// AliveCheck
	
	private int _aliveChk = 0;
	
	
	/**
	 * Replaced on each timer start; set to null when the timer stops.
	 */
	private Handler _timerHandler = null;
	
	
	// 10초마다 확인, 응답 없이 5회 넘으면 타임아웃 처리
	private void startAliveCheckTimer() {
		// Each 10-second tick adds one to _aliveChk, and socket packets reset it. With no traffic
		// the counter reaches 5 at 50 seconds. At the sixth tick, about 60 seconds after start,
		// the what 101 / 38 message goes to handleMsgFromSocket, and no further tick is scheduled.
		if(_timerHandler!=null) _timerHandler.removeMessages(101);
		
		// A Handler made without a looper binds to the calling thread; enableLock runs on the
		// socket handler's thread.
		_timerHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				if(_aliveChk >= 5 )
				{
					TjLog.d(TAG, "alive false");
					handleMsgFromSocket(0, msg);
				}
				else{	
					TjLog.d(TAG, "alive true");
					_aliveChk++;
					Message msg2 = _timerHandler.obtainMessage(101);
					msg2.obj = Integer.valueOf(38);
					_timerHandler.sendMessageDelayed(msg2, 10000);
				}
				
			}
		};
		Message msg = _timerHandler.obtainMessage(101);
		msg.obj = Integer.valueOf(38);
		_timerHandler.sendMessageDelayed(msg, 10000);
	
	}
	
	
	
	private void stopAliveChecktimer() {
		// Full stop: clears the counter and releases the Wi-Fi lock.
		_aliveChk = 0;
		stopAliveChecktimer(true);
	}
	
	private void stopAliveChecktimer(boolean isEnd) {
		// With false, only the timer is cancelled and the lock stays held.
		if(isEnd) releaseLock();
		if(_timerHandler!=null) {
			_timerHandler.removeMessages(101);
			_timerHandler = null;
		}
		
	}
	
	
	
	/**
	 * Set to 1 when a new manager thread starts, increased on each retry and reset by
	 * closeWifiMgr.
	 */
	private int _wifiRetryCnt=0;
	
}
