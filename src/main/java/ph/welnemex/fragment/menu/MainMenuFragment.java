/*
 * Builds the home menu screen and sends taps to the host activity. Three tiles share one debounced
 * listener: two ask the activity to open the song-auth or song-download menu, and the third opens
 * one of two connection dialogs depending on the activity's network status. A fourth tile shows a
 * confirm dialog and then either launches the "ph.teldelor" package or opens its Play Store page.
 * The view also shows the app's version name and registers itself with the activity under the home
 * title. Service callbacks only log the integer sent with code 0, and socket callbacks are
 * ignored.
 */
package ph.welnemex.fragment.menu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.tj.modcom.socket.AbsSocketClientManager;
import kr.tj.modcom.util.TjLog;

import ph.welnemex.R;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.common.NetworkUtil;
import ph.welnemex.dialog.AlertObjectDialog;
import ph.welnemex.fragment.base.AbsMenuBaseFragment;
import ph.welnemex.listener.OnSingleClickListener;
import ph.welnemex.net.WifiP2pManagerService;

public class MainMenuFragment extends AbsMenuBaseFragment
{
	private static final String tag = "MainMenuFragment";

	public MainMenuFragment() {	}
	
	int _conBtnStatus = 0;
	RelativeLayout _btn_main_songauth, _btn_main_songdown, _btn_main_banconnect;
	LinearLayout _btn_main_smartsonglist;
	TextView _tv_changeapp, _tv_version;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // _menu is set before super.onCreate so it already holds MAIN while the base class's
        // onCreate runs.
        _menu = MenuList.MAIN;
        super.onCreate( savedInstanceState );
    }
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState  )
	{
		// layout 불러오기
        View view = inflater.inflate(R.layout.frag_mainmenu, container, false);
        
        _btn_main_songauth = (RelativeLayout) view.findViewById(R.id.btn_main_songauth);
        _btn_main_songdown = (RelativeLayout) view.findViewById(R.id.btn_main_songdown);
        _btn_main_banconnect = (RelativeLayout) view.findViewById(R.id.btn_main_banconnect);
        // All three tiles share one listener instance and so one last-click time. A tap on any
        // tile within 200 ms of a tap on another tile is dropped.
        _btn_main_songauth.setOnClickListener(mOnMainMenuClickListener);
        _btn_main_songdown.setOnClickListener(mOnMainMenuClickListener);
        _btn_main_banconnect.setOnClickListener(mOnMainMenuClickListener);
        
        _btn_main_smartsonglist = (LinearLayout) view.findViewById(R.id.btn_main_smartsonglist);
        
        _tv_changeapp = (TextView) view.findViewById(R.id.tv_changeapp);
        // This label is chosen once, when the view is created. The click handler below checks
        // again, so the dialog it shows follows the install state at tap time even if the label is
        // out of date.
        if(NetworkUtil.isAppInstalled(this._mainActivity, "ph.teldelor"))
        	_tv_changeapp.setText(this._mainActivity.getResources().getString(R.string.strchange_app_change));
        else
        	_tv_changeapp.setText(this._mainActivity.getResources().getString(R.string.strchange_app_install));
        
        
        // This is a plain click listener, so it is not debounced like the other tiles.
        _btn_main_smartsonglist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtil.isAppInstalled(_mainActivity, "ph.teldelor")){
					//package명으로 해당 앱 구동
					AlertObjectDialog alert = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener(){
						@Override
						public void onClick(View v, Object object) {
							// The dialog was built with the package name as its object, so the
							// cast yields "ph.teldelor".
							String packageName = (String)object;
							switch(v.getId()){
								// The cancel button takes no action in this callback.
								case R.id.commonpopup_leftbtn:
									break;
								case R.id.commonpopup_rightbtn:
									Intent intent = _mainActivity.getPackageManager().getLaunchIntentForPackage(packageName);
									startActivity(intent);
									break;
							}
						}
					}, "ph.teldelor");
					alert.setLeftBtn(View.VISIBLE, getResources().getString(R.string.strcommon_cancel));
					alert.setMidBtn(View.GONE, "");
					alert.setRightBtn(View.VISIBLE, getResources().getString(R.string.strcommon_confirm));
					alert.setMsgText("Run TJ Smart Song List app.\nDo you want to proceed?");
					alert.setCancelable(false);
					alert.show( getFragmentManager() , "MainActivity");
				}
				else{
					// 설치되지 않았으면 Play Store의 설치 화면으로 이동
					AlertObjectDialog alert = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener(){
						@Override
						public void onClick(View v, Object object) {
							String packageName = (String)object;
							switch(v.getId()){
								case R.id.commonpopup_leftbtn:
									break;
								case R.id.commonpopup_rightbtn:
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details?id=" + packageName));
									startActivity(intent);
									break;
							}
						}
					}, "ph.teldelor");
					alert.setLeftBtn(View.VISIBLE, getResources().getString(R.string.strcommon_cancel));
					alert.setMidBtn(View.GONE, "");
					alert.setRightBtn(View.VISIBLE, getResources().getString(R.string.strcommon_confirm));
					alert.setMsgText("Go to the Google Play Store for installation." + "\n" + "Do you want to proceed with the installation?");
					alert.setCancelable(false);
					alert.show( getFragmentManager() , "MainActivity");
				}
					
			}
		});
        
        
        _tv_version = (TextView) view.findViewById(R.id.tv_version);
        String serverType = GlobalVar.getInstance().get_serverType();
        PackageInfo packageInfo;
		try {
			packageInfo = _mainActivity.getPackageManager().getPackageInfo(_mainActivity.getPackageName(), 0);
			String versionName = packageInfo.versionName;
			// Example: versionName "1.2.3" becomes "v1.2.3". With serverType "T" it becomes
			// "v1.2.3(T)", and with "R" it stays "v1.2.3".
			versionName = "v" + versionName;
			// 릴리즈 서버가 아니면 서버 타입을 버전 뒤에 표시
			if(!serverType.equals("R")){
				versionName = String.format("%s(%s)", versionName, serverType);
			}
			_tv_version.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
        initevent();

		// Makes this fragment the activity's current menu and shows the home title string.
		_mainActivity.setCurrentMenu(this, _mainActivity.getResources().getString(R.string.strtitle_home));
		return view;
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	

	@Override
	public void recieveFromService(int what, Object obj) {
		switch(what){
			// For code 0 the object must be an Integer, or the cast throws. Every other code is
			// ignored.
			case 0:
			{
				int value = ((Integer)obj).intValue();
				TjLog.d(tag, String.valueOf(value));
				break;
			}
		}
	}
	
	@Override
	public void recieveFromSocket(int what, AbsSocketClientManager.CallBackData data) {
	}

	private void initevent(){
	}

    /**
     * Field initializer, so one listener instance lives as long as the fragment and is reused
     * whenever the view is recreated.
     */
    OnSingleClickListener mOnMainMenuClickListener = new OnSingleClickListener(){
        @Override
        public void onSingleClick( View v )
        {
            switch(v.getId()){
                case R.id.btn_main_songauth:
                	
                	_mainActivity.selectMenu(true, MenuList.SONGAUTH, 0, false);
                	
                    break;
                case R.id.btn_main_songdown:
                	
                	_mainActivity.selectMenu(true, MenuList.SONGDOWN, 0, false);
                    break;
                case R.id.btn_main_banconnect:
                	// The network status is read again on every tap, so the dialog always matches
                	// the status at that moment.
                	if(_mainActivity.getNetStatus() == WifiP2pManagerService.COM_STATUS_BANJUGI_ON){
                		_mainActivity.showConnectDialog();
                	}
                	else{
                		_mainActivity.showBanConnectDialog();
                	}
                    break;
            }
        }
    };
}
