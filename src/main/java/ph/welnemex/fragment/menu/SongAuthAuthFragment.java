/*
 * Shows the connected device's details and drives two flows against it: authorising through a
 * dialog, and supplying volume files from a local folder. A background SearchTask fills
 * _volumeinfo, serverauth and downauth from a web-service volume list, and both flows depend on
 * those values. Authorising sends 8200; a result of 100 opens CooponDialog, whose entry runs
 * AuthASynckTask's check, confirm and send-data chain and then reports to the device with 8220 or
 * 8210. Supplying checks that the needed files exist, writes a version file and sends 8100; the
 * device then asks for files with 8120, and they are uploaded with 8130. Device replies arrive in
 * recieveFromSocket, keyed by job code, command and body type. _isSupplyingVol and the two
 * progress dialogs are shared across these callbacks.
 */
package ph.welnemex.fragment.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.tj.modcom.socket.AbsSocketClientManager;
import kr.tj.modcom.socket.packet.codemsg.CodeMsgManager;
import kr.tj.modcom.socket.packet.structs.ReqAuthInfoStr;
import kr.tj.modcom.socket.packet.structs.ResVolFileList;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.struct.ProcessingFileInfo;
import kr.tj.modcom.socket.struct.SocketUserData;
import kr.tj.modcom.socket.struct.SocketUserObjectData;
import kr.tj.modcom.socket.struct.UploadFileInfo;
import kr.tj.modcom.util.TjLog;
import kr.tj.modcom.util.TypeUtil;

import ph.welnemex.R;
import ph.welnemex.common.FileManagerExt;
import ph.welnemex.common.FilePathConst;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.common.NetworkUtil;
import ph.welnemex.common.Utilities;
import ph.welnemex.customview.CustomProgressBar;
import ph.welnemex.data.ConBanjugiInfo;
import ph.welnemex.data.VolumeData;
import ph.welnemex.dialog.CooponDialog;
import ph.welnemex.dialog.CustomProgressDialog;
import ph.welnemex.fragment.base.AbsMenuBaseFragment;
import ph.welnemex.net.WifiP2pManagerService;
import ph.welnemex.webcom.IWebComRequest;
import ph.welnemex.webcom.WebComManager;
import ph.welnemex.xmlparse.DataRow;
import ph.welnemex.xmlparse.DataTable;
import ph.welnemex.xmlparse.ReValDataSet;
import ph.welnemex.xmlparse.ReValString;

public class SongAuthAuthFragment extends AbsMenuBaseFragment {

	private static final String tag = "SongAuthAuthFragment";
	
	/**
	 * Main progress dialog. createVerfile, the 8100 reply and AuthASynckTask each replace it. It
	 * is created in onCreateView, so recieveFromService can dismiss it without a null check.
	 */
	private CustomProgressDialog _Progress;
	/**
	 * Shown only while a BANJUGI_ON device is being asked with 8200. The 8200 reply or jobCode 100
	 * closes it.
	 */
	private CustomProgressDialog _waitProg;

	LinearLayout _linearInfo;
	LinearLayout _linearErr;
	
	Button _btnAuth;
	Button _btnSupply;
	
	TextView _tvModelnm;
	TextView _tvSerial;
	TextView _tvLastVol;
	TextView _tvSongDT;
	
	/**
	 * While true, every button click only shows a toast. createVerfile and an 8100 result of 100
	 * set it. jobCode 100, the 8150 reply, an 8120 request with no local match, an 8100 failure,
	 * initevent and unknown job codes clear it.
	 */
	private boolean _isSupplyingVol = false;
	/**
	 * Null until the first SearchTask runs. Each run replaces it with a new list that holds only
	 * the "C" rows, in server row order.
	 */
	private ArrayList<VolumeData> _volumeinfo;
	CustomProgressBar _customProgressBar;

	TextView _tvsongauth_info_prover;
	TextView _tvsongauth_info_imgver;
	TextView _tvsongauth_info_server_auth;
	TextView _tvsongauth_info_down_auth;

	/**
	 * serverauth takes the Version of the first "C" row. downauth is filled after the fetch from
	 * local file state. Both are emptied at the start of every search, and an empty downauth makes
	 * the supply check fail.
	 */
	String serverauth ="";
	String downauth = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TjLog.d(tag,"onCreate");
		_menu = MenuList.SONGAUTH;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_songauth_auth, container, false);
		TjLog.d(tag,"onCreateView");
	
		_linearInfo = (LinearLayout) view.findViewById(R.id.ban_infoview);
		_linearErr = (LinearLayout) view.findViewById(R.id.ban_infoview_non);		
		// Gives _Progress a value from the start, before any flow replaces it.
		_Progress = new CustomProgressDialog(_mainActivity);
		
		_btnAuth= (Button) view.findViewById(R.id.btnsongauth_down_confirm);
		_btnSupply= (Button) view.findViewById(R.id.btnsongauth_down_supply);

		_btnAuth.setOnClickListener(TJButtonClickListener);
		_btnSupply.setOnClickListener(TJButtonClickListener);
		
		_tvModelnm = (TextView) view.findViewById(R.id.tvsongauth_info_modelnm);
		_tvSerial= (TextView) view.findViewById(R.id.tvsongauth_info_serial);
		_tvLastVol = (TextView) view.findViewById(R.id.tvsongauth_info_lastvol);
		_tvSongDT = (TextView) view.findViewById(R.id.tvsongauth_info_songdate);

		_tvsongauth_info_prover = (TextView) view.findViewById(R.id.tvsongauth_info_prover);
		_tvsongauth_info_imgver = (TextView) view.findViewById(R.id.tvsongauth_info_imgver);
		_tvsongauth_info_server_auth = (TextView) view.findViewById(R.id.tvsongauth_info_server_auth);
		_tvsongauth_info_down_auth = (TextView) view.findViewById(R.id.tvsongauth_info_down_auth);
		
		// The progress bar's cancel button stops the activity's file thread. Other view ids are
		// ignored.
		_customProgressBar = new CustomProgressBar(_mainActivity, new CustomProgressBar.ProgCallBackListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.commonpopup_cancel:
					_mainActivity.cancelFileThread();
					break;
				}
			}
		});
		
		
		_mainActivity.setCurrentMenu(this, _mainActivity.getResources().getString(R.string.strtitle_authdown_auth_top));

		// Runs after every view is bound, because setBanjugiInfo and setButtonEnable write to them
		// and setAuthInfo starts the volume fetch.
		initevent();
		
		return view;
	}
	
	View.OnClickListener TJButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Blocks both buttons for as long as a supply is in progress.
			if (_isSupplyingVol) {
				Toast.makeText(_mainActivity, getResources().getString(R.string.strsongauth_toast_songauthing_notmove),Toast.LENGTH_SHORT).show();
				return;
			}

			switch (v.getId()) {
			case R.id.btnsongauth_down_confirm: {
					// The volume-list check, the authVol check and the wait dialog apply only when
					// the status is COM_STATUS_BANJUGI_ON. In any other status, 8200 is still sent
					// without them.
					if (_mainActivity.getNetStatus() == WifiP2pManagerService.COM_STATUS_BANJUGI_ON) {
						if(_volumeinfo == null || _volumeinfo.size()==0) {
							Toast.makeText(_mainActivity,getResources().getString(R.string.strcommon_network_error),Toast.LENGTH_SHORT).show();
							return;
						}	
						
						ConBanjugiInfo curban = GlobalVar.getInstance().get_banjugiInfo();
						// If get_authVol() is already at or above get_volNo_int6(), for example 5
						// against 5, nothing is sent.
						if(curban.get_authVol() >= curban.get_volNo_int6()){
							Toast.makeText(_mainActivity, getResources().getString(R.string.strsongauth_toast_already_lastauth), Toast.LENGTH_LONG).show();
							return;
						}	
					
						_waitProg = new CustomProgressDialog(_mainActivity);
						_waitProg.setText(getResources().getString(R.string.strcommon_loding_auth));
						_waitProg.setCancelable(false);
						_waitProg.showDialog();
					}
					
					// The reply is handled in recieveFromSocket under jobCode 102.
					sendPacket(8200, (byte) 2, new SocketUserObjectData(8200, null));
				 }
				break;
			
			case R.id.btnsongauth_down_supply:{
					// Supplying needs the BANJUGI_ON status. Any other status opens the activity's
					// dialog instead.
					if (_mainActivity.getNetStatus() == WifiP2pManagerService.COM_STATUS_BANJUGI_ON) {
						if(_volumeinfo == null || _volumeinfo.size()==0) {
							Toast.makeText(_mainActivity,getResources().getString(R.string.strcommon_network_error),Toast.LENGTH_SHORT).show();
							return;
						}	
					}
					else{
						_mainActivity.showDialog();
						return;
					}

					//1. 디렉토리 체크
					if (FileManagerExt.chkExistFolder(FilePathConst.SUPPLY_VOL_PATH) && GlobalVar.getInstance().get_banjugiInfo() != null) {
						// 2. 버전과 서버버전비교			
						boolean bFlag = true;
						String strMonth = "";
						// Stops at the first file, in any volume, that is newer than the device's
						// volNo, not newer than downauth, and not marked _EXIST. That volume's
						// subject goes into the toast. For example, with volNo 10 and downauth
						// "12", files 11 and 12 must exist locally, while 9 and 13 are ignored. An
						// empty downauth also fails, but leaves strMonth empty. If no volume has
						// files, the check passes.
						for (int i = 0; i < _volumeinfo.size(); i++) {							
							for (int j = 0; j < _volumeinfo.get(i).getVolumeFiles().size(); j++) {							
								
								if(TextUtils.isEmpty(downauth)){
									bFlag = false;
									break;
								}
								
								int downVer = TypeUtil.StringToInt(downauth);
								
								// 기기 볼륨보다 새롭고 다운로드 기준 이하인데 파일이 없으면 중단
								if (_volumeinfo.get(i).getVolumeFiles().get(j).get_fileversion_Int() > GlobalVar.getInstance().get_banjugiInfo().get_volNo() 
										&& _volumeinfo.get(i).getVolumeFiles().get(j).get_fileversion_Int() <= downVer 
										&& _volumeinfo.get(i).getVolumeFiles().get(j).get_isExist() != VolumeData.VolFileOption._EXIST) {

									strMonth = _volumeinfo.get(i).get_subject();
									bFlag = false;
									break;
								}
							}

							if (!bFlag)
								break;
						}
						
						if (bFlag) { //파일 설명서 작성
							createVerfile();	
						}
						else{
							Toast.makeText(_mainActivity, String.format(getResources().getString(R.string.strcommon_not_allvolfile),
									Utilities.convertStringToDateToStringAddMonth(strMonth, "MM/yyyy")),Toast.LENGTH_SHORT).show();
					
						}				

					} else {
						Toast.makeText(_mainActivity,getResources().getString(R.string.strcommon_not_volfile),Toast.LENGTH_SHORT).show();
					}			
				}
				break;
			}
		}
	};
	
	
	
	/**
	 * Only commands 8100 to 8220 and 3120 get past the first check. Any other command returns
	 * before the switch, so it does not even reach the default reset.
	 */
	@Override
	public void recieveFromSocket(int jobCode,
			AbsSocketClientManager.CallBackData data) {
		
		int funcode = data.get_cmd();
		int subcode = data.get_bodytype();
		
		if(!((funcode >= 8100 && funcode <= 8220) || funcode == 3120)){
			return;
		}
		
    	switch (jobCode) {
		// An error job: closes every dialog and the progress bar and ends any supply.
		case 100: {
			if (_waitProg != null)
				_waitProg.dismiss();
			if (_Progress != null)
				_Progress.dismiss();
			
			if (_customProgressBar != null)
				_customProgressBar.setProgressFinish();
			
			_isSupplyingVol =false; //에러일시 풀어줘야함
		}
			break;
		case 102:
		{
			if (subcode == 1) {
				// The device lists the files it wants. Each name is resolved inside the supply
				// folder by getReqFile, and missing or outside names are skipped. For example, if
				// three are requested and one is missing, two are uploaded.
				if (funcode == 8120) {
					ResVolFileList reqlist = (ResVolFileList) data.get_data();	
					int reqfilecnt = 0;
					List<UploadFileInfo> fileinfo = new ArrayList<UploadFileInfo>();
				
					for (int i = 0; i < reqlist.get_VolFileInfos().size(); i++) {
						
						ResVolFileList.ResVolFileInfo info = reqlist.get_VolFileInfos().get(i);	
						TjLog.d(tag,"filename:" + info.get_fileName());
						
						File file = getReqFile(info.get_fileName());
						if (file != null && file.exists()) {
							reqfilecnt++;
							fileinfo.add(new UploadFileInfo(file.getAbsolutePath(),info.get_reSize()));
						}
					}
			
					// If at least one file matched, 8120 is acknowledged with 8120 before the
					// upload. Otherwise the supply ends and the reply carries 8121.
					if (reqfilecnt != 0) {		
						sendPacket(8120, (byte) 1, 8120, null);
						sendPacket(fileinfo);
					} 
					else
					{
				 		_isSupplyingVol =false;
				 		
				 		if (_Progress!=null)
							_Progress.dismiss();
						sendPacket(8120, (byte) 1, 8121, null);
					} 
				}
				else if(funcode == 8150){
					// The 8150 result becomes a message through CodeMsgManager, and the supply
					// ends.
					int result = (Integer) data.get_data();
					if (null != _Progress){
						_Progress.dismiss();
					}
					
					_isSupplyingVol = false;
					
					Toast.makeText(_mainActivity, CodeMsgManager.getInfoUpdateState(result), Toast.LENGTH_SHORT).show();
				}
				else if (funcode == 8210) {
					
					int result = (Integer) data.get_data();
				}
				else if (funcode == 3120) {
					// Command 3120 rebuilds the whole screen, including a new volume fetch.
					initevent();
				}
			}
			else if(subcode == 9){
				int result = (Integer) data.get_data();
								
				if (funcode == 8100) {
					// Result 100 swaps in a non-cancelable "Update..." dialog and keeps the supply
					// flag set. Any other result shows the common message and ends the supply.
					if (result == 100) {
						if (_Progress != null) _Progress.dismiss();
						_Progress = new CustomProgressDialog(_mainActivity);
						_Progress.setText("Update...");
						_Progress.setCancelable(false);
						_Progress.showDialog();
						
						_isSupplyingVol = true;
					}else{
						Toast.makeText(_mainActivity, CodeMsgManager.getCommonMsg(result), Toast.LENGTH_SHORT).show();
						_isSupplyingVol = false;
					    if (_Progress != null)	_Progress.dismiss();						
					}
				}
				else if (funcode == 8200) {
					if (_waitProg != null)
						_waitProg.dismiss();	
					
					// On result 100, this fragment is set as the dialog's target, and
					// onActivityResult forwards results to it.
					if (result == 100) {
					//쿠폰 번호 입력창으로
						_cooponDialog = new CooponDialog(mDialogClickListener);
						_cooponDialog.setTargetFragment(SongAuthAuthFragment.this, 0);
						_cooponDialog.setCancelable(false);				
						_cooponDialog.show(getFragmentManager(), tag);
						
					} else {
						Toast.makeText(_mainActivity,CodeMsgManager.getCommonMsg(result),Toast.LENGTH_SHORT).show();				
					}
				}
				else if (funcode == 8220) {
					// Reads the {authcode, telNo} array that AuthASynckTask attached when sending
					// 8220. The web completion call receives the authcode, the device result as
					// text and the telNo.
					String[] arr = (String[])((SocketUserObjectData)data.get_userData()).get_userData();
					new AuthCompleteAsynckTask().execute(arr[0],Integer.toString(result),arr[1]);
					
					Toast.makeText(_mainActivity, CodeMsgManager.getCommonMsg(result), Toast.LENGTH_SHORT).show();
				}
			}
			//신규반주의 초기 인증시 별도 처리
			else if(subcode == 3){
			// With body type 3, 8200 only closes the wait dialog and shows a notice. No
			// CooponDialog is opened.
			if (funcode == 8200) {
					//처음 구동시, 8200 요청됐을시 안내하도록
					if (_waitProg != null) _waitProg.dismiss();
						Toast.makeText(_mainActivity, getResources().getString(R.string.strsongauth_not_first_auth),Toast.LENGTH_LONG).show();
				}
			}
		}
		break;
		
		case 104:
		case 105: {
			// Jobs 104 and 105 drive the file progress bar. Body type 10 finishes it, 1 shows it
			// with a total size, 2 sets a per-file maximum, 3 updates progress and 4 ends it.
			if (subcode == 10) {
				TjLog.d("RecFile_complete");
				if (_customProgressBar != null)
					_customProgressBar.setProgressFinish();
			} else {
				switch (subcode) {
				case 1: {
					int isize = (Integer) data.get_data();

					// A bar that is already showing keeps its earlier total.
					if (_customProgressBar.isShowing())	break;
					
					_customProgressBar.show();
					_customProgressBar.setTotal(isize);
				}
					break;

				case 2: {
					if (_customProgressBar != null) {
						ProcessingFileInfo fileInfo = (ProcessingFileInfo) data.get_data();
						if (!_customProgressBar.isShowing())
							_customProgressBar.show();
						_customProgressBar.setMax(fileInfo);
					}
				}
					break;

				case 3:
					if (_customProgressBar != null) {
						ProcessingFileInfo progressinfo = (ProcessingFileInfo) data.get_data();
						_customProgressBar.setProgress(progressinfo);
					}
					break;

				case 4:
					if (_customProgressBar != null)
						_customProgressBar.setProgressEnd();
					break;
				}
			}
		}
		break;
		
		case 106:
			break;
			
		default:
			// Unknown job codes, for commands that passed the first check, only clear the supply
			// flag.
			_isSupplyingVol = false;
			break;
		}
	}
	
	/**
	 * Sends the device's 8220 outcome to the web service off the UI thread. The arguments are the
	 * authcode, the result and the phone number.
	 */
	class AuthCompleteAsynckTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			IWebComRequest cm = WebComManager.getWebCom(WebComManager.WEB_COM_WEBSERVICE);
			return cm.getAuthComplete(params[0], params[1], params[2]).get_reChkVal();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Runs three web calls in order: check, confirm, then send data. Each step runs only if the
	 * previous one returned "99". The result array is one element {""} when any step's check value
	 * is empty, {authcode, data} on success, and {ERRn, code} on failure. A null device info gives
	 * {ERR1, "01"}, and any exception gives {ERR1, "10"}.
	 */
	class AuthASynckTask extends AsyncTask<String, Void, String[]> {
		private String _cooponNo;
		private String _telNo;
		
		final private String ERR_AUTH_CHECK = "ERR1";
		final private String ERR_AUTH_CONFIRM = "ERR2";
		final private String ERR_AUTH_SENDDATA = "ERR3";
		
		public AuthASynckTask(String cooponNo, String telNo) {
			_cooponNo = cooponNo;
			_telNo = telNo;
		}

		@Override
		protected void onPreExecute() {
			// Closes both outer dialogs before showing its own processing dialog in the shared
			// _Progress field.
			if (_Progress != null)
				_Progress.dismiss();

			if (_waitProg != null)
				_waitProg.dismiss();

			_Progress = new CustomProgressDialog(_mainActivity);
			_Progress.setText("Authentication processing");
			_Progress.setCancelable(false);
			if (!_Progress.isShowing())
				_Progress.showDialog();
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] arrReturn = null;

			try {
				IWebComRequest cm = WebComManager.getWebCom(WebComManager.WEB_COM_WEBSERVICE);
				
				ConBanjugiInfo curban = GlobalVar.getInstance().get_banjugiInfo();
				
				if(curban == null){
					arrReturn = new String[] { ERR_AUTH_CHECK, "01" };
					return arrReturn;
				}

				ReValString reply = cm.getBanAuthCheck(curban.get_serialNumb(),_cooponNo, curban.get_serialNumb(),curban.get_authVol_Str(), curban.get_volNo_Str(), _telNo);
				 
				if(reply.get_reChkVal().equals("")){
					arrReturn = new String[]{ ""};
					return arrReturn;
				}								
				else {
					TjLog.d("authCheck:" + reply.get_reChkVal());
					if (reply.get_reChkVal().equals("99")) {
						// 2. 인증Confirm
						reply = cm.getBanAuthConfirm(reply.get_reVal(), _cooponNo, curban.get_serialNumb(),	curban.get_authVol_Str(), _telNo);
						
						TjLog.d("authConfirm:" + reply.get_reChkVal());
						 
						if(reply.get_reChkVal().equals("")){
							arrReturn = new String[]{ ""};
							return arrReturn;
						}								
						else{
							if (reply.get_reChkVal().equals("99")) {		
								String authcode = reply.get_reVal();
								reply = cm.getAuthSendData(authcode, _cooponNo, curban.get_serialNumb(),curban.get_authVol_Str(), _telNo);
								
								TjLog.d("authSendData:" + reply.get_reChkVal());
								 
								if(reply.get_reChkVal().equals("")){
									arrReturn = new String[]{ ""};
									return arrReturn;
								}								
								else{
									if (reply.get_reChkVal().equals("99"))
										arrReturn = new String[] { authcode,reply.get_reVal() };
									else 
										arrReturn = new String[] {ERR_AUTH_SENDDATA,reply.get_reChkVal() };										
								}														
							} 
							else {// 인증 컨펌 실패
								arrReturn = new String[] { ERR_AUTH_CONFIRM,reply.get_reChkVal() };
							}
					    }
					} 
					else {// 인증 체크 실패
						arrReturn = new String[] { ERR_AUTH_CHECK,reply.get_reChkVal() };
					}
				}
			} catch (Exception e) {
				arrReturn = new String[]{ ERR_AUTH_CHECK, "10"};
			}
			
			return arrReturn;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// A single-element result means a step returned an empty check value. The device gets
			// 8210 with 8210, and the user gets a retry toast.
			if (result.length==1) {	
				_Progress.dismiss();
				
				sendPacket(8210, (byte) 1, 8210);
				Toast.makeText(_mainActivity,getResources().getString(R.string.strtoast_common_badnetwork_retry), Toast.LENGTH_SHORT).show();
			}else{
				_Progress.dismiss();
				
				// A result whose first element converts to a non-zero int is treated as a success.
				// The else branch handles the ERR labels.
				int code = TypeUtil.StringToInt(result[0]);				
				if(code != 0){
					// The send-data value goes to the device. The attached {authcode, telNo} comes
					// back in the 8220 reply.
					sendPacket(8220, new ReqAuthInfoStr(result[1]), 
							new SocketUserObjectData(8220, new String[]{result[0], _telNo}));
				}else{
					switch (result[0]) {
					case ERR_AUTH_CHECK:
						Toast.makeText(_mainActivity, getCheckAuthMsg(result[1]), Toast.LENGTH_SHORT).show();
						sendPacket(8210, (byte) 1, getCheckAuthReturnCode(result[1]));
						break;
					case ERR_AUTH_CONFIRM:
						Toast.makeText(_mainActivity, getConfirmAuthMsg(result[1]), Toast.LENGTH_SHORT).show();
						sendPacket(8210, (byte) 1, getConfirmAuthReturnCode(result[1]));
						break;
					// A send-data failure reuses the confirm step's messages and return codes.
					case ERR_AUTH_SENDDATA:		
						Toast.makeText(_mainActivity, getConfirmAuthMsg(result[1]), Toast.LENGTH_SHORT).show();
						sendPacket(8210, (byte) 1, getConfirmAuthReturnCode(result[1]));
						break;
					}
				}
			}
		}
		
		/**
		 * Maps codes "01" to "07" and "10" to strings. Any other code gives an empty text. The
		 * code is always appended, so "99" becomes "(99)".
		 */
		private String getCheckAuthMsg(String code){
			String msg = "";
			
			   if(code.equals("01")){ msg = getResources().getString(R.string.strsongauth_toast_exist_null);
			}else if(code.equals("02")){ msg = getResources().getString(R.string.strsongauth_toast_bad_value);
			}else if(code.equals("03")){ msg = getResources().getString(R.string.strsongauth_toast_already_lastauth);
			}else if(code.equals("04")){ msg = getResources().getString(R.string.strsongauth_toast_bad_coopon);
			}else if(code.equals("05")){ msg = getResources().getString(R.string.strsongauth_toast_already_complete_coopon);
			}else if(code.equals("06")){ msg = getResources().getString(R.string.strsongauth_toast_use_complete_coopon);
			}else if(code.equals("07")){ msg = getResources().getString(R.string.strsongauth_toast_using_coopon);
			}
			else if(code.equals("10")){ msg = getResources().getString(R.string.strsongauth_toast_error_idontknow);
			}

			//모든 에러는 코드와 함께 작동한다.
			return msg+"("+code+")";
		}
		
		/**
		 * "01" to "07" map to 8301 to 8307. "10" and any unlisted code give 8310.
		 */
		private int getCheckAuthReturnCode(String code){
			int retCode = 8310;
			
			   if(code.equals("01")){ retCode = 8301;
			}else if(code.equals("02")){ retCode = 8302;
			}else if(code.equals("03")){ retCode = 8303;
			}else if(code.equals("04")){ retCode = 8304;
			}else if(code.equals("05")){ retCode = 8305;
			}else if(code.equals("06")){ retCode = 8306;
			}else if(code.equals("07")){ retCode = 8307;
			}else if(code.equals("10")){ retCode = 8310;
			}

			return retCode;
		}
		
		/**
		 * Maps codes "01" to "04" and "10" to strings. Any other code gives an empty text before
		 * the appended code.
		 */
		private String getConfirmAuthMsg(String code){
			String msg = "";
			
			   if(code.equals("01")){  msg = getResources().getString(R.string.strsongauth_toast_auth_confirm_exist_null);
			}else if(code.equals("02")){ msg = getResources().getString(R.string.strsongauth_toast_nocheck_complete);
			}else if(code.equals("03")){ msg = getResources().getString(R.string.strsongauth_toast_error_datacheck);
			}else if(code.equals("04")){ msg = getResources().getString(R.string.strsongauth_toast_use_complete_coopon);
			}
			else if(code.equals("10")){ msg = getResources().getString(R.string.strsongauth_toast_auth_confirm_unknown);
			}

			//모든 에러는 코드와 함께 작동한다.
			return msg+"("+code+")";
		}
		
		/**
		 * "01" to "04" map to 8401 to 8404. "10" and any unlisted code give 8410.
		 */
		private int getConfirmAuthReturnCode(String code){
			int retCode = 8410;
			
			   if(code.equals("01")){ retCode = 8401;
			}else if(code.equals("02")){ retCode = 8402;
			}else if(code.equals("03")){ retCode = 8403;
			}else if(code.equals("04")){ retCode = 8404;
			}else if(code.equals("10")){ retCode = 8410;
			}

			return retCode;
		}
		
	}
	
	/**
	 * Its own _Progress field hides the fragment's one, so a search never touches the dialog used
	 * by the other flows.
	 */
	private class SearchTask extends
			AsyncTask<String, Void, String> {
		
		private CustomProgressDialog _Progress;

		@Override
		protected void onPreExecute() {
			_Progress = new CustomProgressDialog(_mainActivity);			
			if (_Progress.isShowing())
				_Progress.cancel();
			_Progress = new CustomProgressDialog(_mainActivity);
			_Progress.setText(getResources().getString(R.string.strcommon_loding));
			_Progress.setCancelable(false);
			_Progress.showDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String code="";
			
			// Both values are emptied before the fetch, so a failed fetch leaves them empty.
			serverauth ="";
			downauth="";

			TjLog.d(tag, "Thread doInBackground");
			try {	
				code = setListDB();
			} catch (Exception e) {
				TjLog.d("setListDB",e.getMessage());
				if (_Progress.isShowing())_Progress.dismiss();
			}
			return code;
		}

		// 서버에서 볼륨 목록을 받아 "C" 구분 항목만 저장
		private String setListDB() {
			// Sends "0000" for both versions unless the status is something other than BANJUGI_ON
			// and device info exists. In that case the device's program and image versions are
			// sent. Returns the web check value. An exception keeps whatever rows were added
			// before it.
			String code = "";

			try {
				String progver = "0000";
				String imgver = "0000";
				_volumeinfo = new ArrayList<VolumeData>();
				if (_mainActivity.getNetStatus() != WifiP2pManagerService.COM_STATUS_BANJUGI_ON){
					if(GlobalVar.getInstance().get_banjugiInfo() != null){
					progver = GlobalVar.getInstance().get_banjugiInfo().get_strProgVer();
					imgver = GlobalVar.getInstance().get_banjugiInfo().get_strImgVer();
					}
				}
				
				IWebComRequest cm = WebComManager.getWebCom(WebComManager.WEB_COM_WEBSERVICE);
				ReValDataSet res = cm.getVolumeList(progver,imgver);
				code = res.get_reChkVal();
				DataTable table = res.get_reVal();
				if (table != null) {
					SparseArray<DataRow> rowinfo = table.get_rows();
					if (rowinfo.size() >= 0) {	
						for (int i = 0; i < rowinfo.size(); i++) {
							// Rows are read by key 0 to size-1, and only those with FileGubun "C"
							// are kept.
							if (rowinfo.get(i).getValue("FileGubun").equals("C")) {
								if(TextUtils.isEmpty(serverauth))
									serverauth = rowinfo.get(i).getValue("Version");	
								
								_volumeinfo.add(new VolumeData(	0, rowinfo.get(i).getValue("modelgubun"), 
																	rowinfo.get(i).getValue("Version"),
																	rowinfo.get(i).getValue("Subject"), 
																	rowinfo.get(i).getValue("FileGubun"),
																	rowinfo.get(i).getValue("FilePath"),
																	rowinfo.get(i).getValue("idxPath"), false));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (_Progress.isShowing())_Progress.dismiss();
			}
			return code;
		}
		
		/**
		 * Runs on the UI thread after the fetch. An empty code means the fetch failed and only
		 * shows a retry toast.
		 */
		private void showSongListAdapter(String code) {
			if(!TextUtils.isEmpty(code)){
				//로컬기준 남아있는 확인
				for (int i = 0; i < _volumeinfo.size(); i++) {
					// Takes the first volume, in list order, whose state is _NONE or _UPDATE and
					// that has an existing file. downauth becomes the version of its last existing
					// file. For example, files v1 and v2 present and v3 missing give v2.
					if(_volumeinfo.get(i).getAllExist() == VolumeData.VolDownOption._NONE || _volumeinfo.get(i).getAllExist() == VolumeData.VolDownOption._UPDATE){
						List<VolumeData.VolumeFiles> files = _volumeinfo.get(i).getVolumeFiles();
						for(int j=0;j<files.size();j++){
							if(files.get(j).get_isExist() == VolumeData.VolFileOption._EXIST){
								downauth = files.get(j).get_fileversion();
							}								
						}
						
						if(!TextUtils.isEmpty(downauth))					break;
					}
				}	
				


				if(!TextUtils.isEmpty(serverauth)){
					// The first six characters are read as yyyyMM for display.
					_tvsongauth_info_server_auth.setText(Utilities.convertStringToDateToStringAddMonth(serverauth.substring(0, 6), "yyyyMM"));

				}	
				
				if(!TextUtils.isEmpty(downauth)){
					_tvsongauth_info_down_auth.setText(Utilities.convertStringToDateToStringAddMonth(downauth.substring(0, 6), "yyyyMM"));

				}	
				
			}
			else{
				Toast.makeText(_mainActivity,getResources().getString(R.string.strtoast_common_badnetwork_retry), Toast.LENGTH_SHORT).show();
			}
			// The search dialog closes whether or not the fetch worked.
			if (_Progress.isShowing()) {
				_Progress.dismiss();
			}
		}

		@Override
		protected void onPostExecute(String code) {
			showSongListAdapter(code);
		}
	}
	
	/**
	 * Every call resets the supply flag, redraws the device panel and buttons, and starts a new
	 * background fetch.
	 */
	private void initevent(){
		Log.d(tag, "initevent");
		
		_isSupplyingVol = false;
		setBanjugiInfo();	
		setButtonEnable();	
		
		setAuthInfo();
	}
	
	// 어플에서 서버로 패킷을 보낼 경우에 사용하는 함수
	private void sendPacket(int action) {
		// Every request overload targets id 0 through the activity. The list overload uploads with
		// 8130.
		_mainActivity.requestToKaraoke(0, action);
	}

	private void sendPacket(int action, SocketUserData userdata) {
		_mainActivity.requestToKaraoke(0, action, userdata);
	}

	private void sendPacket(int action, byte option, SocketUserData userdata) {
		_mainActivity.requestToKaraoke(0, action,option, userdata);
	}

	private void sendPacket(int action, IRequestPacket data,SocketUserData userdata) {
		_mainActivity.requestToKaraoke(0, action, data,userdata);
	}

	private void sendPacket(int action, byte value, int subCode) {
		_mainActivity.requestToKaraoke(0, action, value, subCode);
	}
	
	private void sendPacket(int action, byte value, int subCode, SocketUserData userdata) {
		_mainActivity.requestToKaraoke(0, action, value, subCode, userdata);
	}
	
	private void sendPacket(List<UploadFileInfo> fileinfo) {
		_mainActivity.requestUploadFileToKaraoke(8130, fileinfo, null);
	}

	
	/**
	 * Buttons show as selected for any status at or above COM_STATUS_SOCKET_ON. They stay
	 * clickable either way.
	 */
	private void setButtonEnable() {
		if(_mainActivity.getNetStatus() >= WifiP2pManagerService.COM_STATUS_SOCKET_ON){
			_btnAuth.setSelected(true);
			_btnSupply.setSelected(true);
		}else{
			_btnAuth.setSelected(false);
			_btnSupply.setSelected(false);
		}
	}
	
	// 폴더내 파일 중 시작과 끝을 구분해,잘라낸다
	private int getStartOrEndVolNo(boolean bFlag) {
		// Reads the first or last folder name in the supply folder, depending on bFlag, and
		// converts it to an int.
		String strVer = FileManagerExt.getFirstOrLastFolderName(FilePathConst.SUPPLY_VOL_PATH, bFlag);
			
		TjLog.d(tag,"VolNo:"+strVer);
		return TypeUtil.StringToInt(strVer);
	}

	/**
	 * Joins the name to the supply folder and returns null unless its canonical path starts with
	 * the folder's canonical path plus a separator. For example, "../x" gives null. The added
	 * separator stops a sibling folder whose name starts with the same text from matching. An
	 * IOException also gives null.
	 */
	@SuppressLint("DefaultLocale") 
	private File getReqFile(String filename) {
		String supplyPath = FilePathConst.SUPPLY_VOL_PATH;
		String path = supplyPath + File.separator + filename;
		File file = new File(path);
		try {
			String base = new File(supplyPath).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			if (!file.getCanonicalPath().startsWith(base))
				return null;
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};
	
	/**
	 * Hides both panels first. The info panel shows only for BANJUGI_ON with device info, and the
	 * error panel only for other statuses, so BANJUGI_ON without info leaves both hidden. The
	 * server and download fields are emptied for SearchTask to refill.
	 */
	private void setBanjugiInfo() {

		_linearInfo.setVisibility(View.GONE);
		_linearErr.setVisibility(View.GONE);	
		
		if (_mainActivity.getNetStatus() == WifiP2pManagerService.COM_STATUS_BANJUGI_ON) {
			ConBanjugiInfo info = GlobalVar.getInstance().get_banjugiInfo();
			if (info != null) {
				_linearInfo.setVisibility(View.VISIBLE);

				_tvModelnm.setText(info.get_modelname());
				_tvSerial.setText(info.get_serialNumb());
				_tvLastVol.setText(info.get_authVol_ViewStr());
				
				String strSongViewDate = info.get_volNo_ViewStr();
				if(TextUtils.isEmpty(strSongViewDate))	_tvSongDT.setText("");
				else _tvSongDT.setText(strSongViewDate);

				_tvsongauth_info_prover.setText(String.valueOf(info.get_progVer()));
				_tvsongauth_info_imgver.setText(String.valueOf(info.get_imgVer()));
				
				_tvsongauth_info_server_auth.setText("");
				_tvsongauth_info_down_auth.setText("");
			}
		} else
			_linearErr.setVisibility(View.VISIBLE);
	}
	
	public void setAuthInfo(){
		new SearchTask().execute();
	}
	
	CooponDialog _cooponDialog;
	/**
	 * Cancel sends 8210 with 8212. Authorise starts AuthASynckTask with the entered text and the
	 * phone number.
	 */
	CooponDialog.CallBackListener mDialogClickListener = new CooponDialog.CallBackListener() {		
		@Override
		public void onClick(View v,String text) {
			
		switch (v.getId()) {
		case R.id.btncoopon_cancel:
			sendPacket(8210, (byte) 1, 8212, null);
			break;

		case R.id.btncoopon_auth:
			String phoneNumber =  getPhonNumber();
			new AuthASynckTask(text, phoneNumber).execute();
			
			break;
		}
		}
	};
	
	private String getPhonNumber(){
		return NetworkUtil.getPhonNumber(_mainActivity);
	}
	
	/**
	 * For job 0, the screen is rebuilt only when the status becomes BANJUGI_ON or ALL_OFF and
	 * differs from the last refreshed status. A repeated status does not start another fetch.
	 */
	@Override
	public void recieveFromService(int jobCode, Object obj) {
		
		if(jobCode == 0){
			int netstatus = (Integer)obj;
			
			//정해진 네트워크 상태 일때는 화면을 초기화 시켜준다.
			if((netstatus == WifiP2pManagerService.COM_STATUS_BANJUGI_ON || netstatus == WifiP2pManagerService.COM_STATUS_ALL_OFF)
					&& _bfRefreshStatus != netstatus){
				_bfRefreshStatus = netstatus;			
				initevent();
				
				_isSupplyingVol=false;
				_Progress.dismiss();
			}
		}
	}
	

	public boolean is_isSupplyingVol() {
		return _isSupplyingVol;
	}

	/**
	 * Forwards results to _cooponDialog, which is only assigned once an 8200 reply returns 100.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		_cooponDialog.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 공급 볼륨 폴더에 버전 파일(tkr-305p_contents.ver)을 새로 작성한 뒤 8100 요청
	private void createVerfile() {
		// Both branches below write the same content, and the second one deletes the old file
		// first. The list is reversed, so entries follow the reverse of server order. Only files
		// not newer than downauth are listed, with no lower bound. For example, volumes [B(13),
		// A(11, 12)] with downauth "12" give TAR0=11, TAR1=12 and MAX_TAR=2.
		if (_Progress != null)
			_Progress.dismiss();

		_Progress = new CustomProgressDialog(_mainActivity);
		_Progress.setText(getResources().getString(R.string.strcommon_loding_volupdate)); 
		_Progress.setCancelable(false);
		_Progress.showDialog();

		String verPath = FilePathConst.SUPPLY_VOL_PATH + "/tkr-305p_contents.ver";
		File filever = new File(verPath);
		
		if (filever.exists() == false) {			
			try {				
				filever.createNewFile();

				ArrayList<VolumeData> listData = new ArrayList<VolumeData>();
				listData.addAll(_volumeinfo);			
				Collections.reverse(listData);

				String strfile = "";
				int TARindex = 0;
				for (int i = 0; i < listData.size(); i++) {
					for (int j = 0; j < listData.get(i).getVolumeFiles().size(); j++) {
						
						int downVer = TypeUtil.StringToInt(downauth);
						
						if (listData.get(i).getVolumeFiles().get(j).get_fileversion_Int() <= downVer) {
							strfile += "TAR" + TARindex + "=" + listData.get(i).getVolumeFiles().get(j).get_fileversion() + "\r\n";
							TARindex++;
						}	
					}
				}

				// The FileWriter opens with append false, so the file is overwritten. The
				// try-with-resources block closes it even on error.
				try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(verPath, false))) {
					bufferedWriter.write("[VERSION]");		
					bufferedWriter.write("\r\n");
					
					bufferedWriter.write("ver=" + downauth);
					bufferedWriter.write("\r\n");

					bufferedWriter.write("[TAR_DATA]");		
					bufferedWriter.write("\r\n");
					bufferedWriter.write("MAX_TAR=" + TARindex);
					
					bufferedWriter.write("\r\n");
					bufferedWriter.write(strfile);

					bufferedWriter.flush();
				}

			} catch (IOException e) {
				// On a write error the dialog closes and the method returns, leaving the supply
				// flag unchanged and sending no 8100.
				_Progress.dismiss();
				return;
			}

		} else {
			try {
				filever.delete();
				filever.createNewFile();

				ArrayList<VolumeData> listData = new ArrayList<VolumeData>();
				listData.addAll(_volumeinfo);			
				Collections.reverse(listData);

				String strfile = "";
				int TARindex = 0;
				for (int i = 0; i < listData.size(); i++) {
					for (int j = 0; j < listData.get(i).getVolumeFiles().size(); j++) {
						
						int downVer = TypeUtil.StringToInt(downauth);
						
						if (listData.get(i).getVolumeFiles().get(j).get_fileversion_Int() <= downVer) {
							strfile += "TAR" + TARindex + "=" + listData.get(i).getVolumeFiles().get(j).get_fileversion() + "\r\n";
							TARindex++;
						}	
					}
				}
				
				try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(verPath, false))) {
					bufferedWriter.write("[VERSION]");		
					bufferedWriter.write("\r\n");
					bufferedWriter.write("ver=" + downauth);
					
					bufferedWriter.write("\r\n");
					
					bufferedWriter.write("[TAR_DATA]");		
					bufferedWriter.write("\r\n");
					bufferedWriter.write("MAX_TAR=" + TARindex);
					
					bufferedWriter.write("\r\n");
					bufferedWriter.write(strfile);
	
					bufferedWriter.flush();
				}

			} catch (FileNotFoundException e) {
				_Progress.dismiss();
				return;
			} catch (IOException e) {				
				_Progress.dismiss();
				return;
			}
		}		

		// Reached after either branch once the file is written; the device is then asked to start
		// the update with 8100.
		_isSupplyingVol =true;
	
		sendPacket(8100, null);					
	}
	
	@Override
	public void onPause() {
		// Only logs before the base lifecycle call.
		TjLog.d(tag+"-onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		// Only logs before the base lifecycle call.
		TjLog.d(tag+"-onResume");
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
}
