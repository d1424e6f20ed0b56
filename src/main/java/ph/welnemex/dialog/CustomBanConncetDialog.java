/*
 * Shows a karaoke connection's progress in one dialog with four pages: QR ready, connecting,
 * finished and error. All four share one background image, one center image, one message and one
 * button. onCreate loads each page's drawables and strings into fields, onStart draws the page
 * passed to the constructor, and receiverFromService then maps service events to a page through
 * showView. _viewpageno holds the current page and decides what the button does; on the first two
 * pages closing also asks the host activity to disconnect. The dialog must be created before
 * nextView or receiverFromService touch the views.
 */
package ph.welnemex.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ph.welnemex.R;
import ph.welnemex.base.AbsWifiP2pActivity;
import ph.welnemex.listener.OnSingleClickListener;
import ph.welnemex.net.MsgManager;
import ph.welnemex.net.WifiP2pManagerService;

public class CustomBanConncetDialog extends ProgressDialog {
	private static final String tag = "CustomBanConncetDialog";
	ViewFlipper _vfbanconnect;	
	
	ImageView _ivbanconnect_background;	
	ImageView _ivbanconnect_center;
	TextView _tvbanconnect_msg;	
	Button _btnbanconnect_btn;	
	AnimationDrawable _anicenter;	
	
	Drawable _ivbanconnect_background_qr_ready;
	Drawable _ivbanconnect_background_ing;
	Drawable _ivbanconnect_background_finish;
	Drawable _ivbanconnect_background_err;
	
	Drawable _ivbanconnect_center_qr_ready;
	Drawable _ivbanconnect_center_ing;
	Drawable _ivbanconnect_center_finish;
	Drawable _ivbanconnect_center_err;			
	
	String _tvbanconnect_msg_qr_ready;
	String _tvbanconnect_msg_ing;
	String _tvbanconnect_msg_finish;
	String _tvbanconnect_msg_err;
	
	String _btnbanconnect_msg_qr_ready;
	String _btnbanconnect_msg_ing;
	String _btnbanconnect_msg_finish;
	String _btnbanconnect_msg_err;
	
	AbsWifiP2pActivity _activity;
	/**
	 * Hotspot whose SSID and key fill the QR ready text; while it is null the QR ready page is
	 * never drawn.
	 */
	WifiConfiguration _wifiApConfig = null;
	
	/**
	 * Page numbers accepted by showView and stored in _viewpageno; callers pass the same values to
	 * the constructor and to nextView.
	 */
	private final int CON_QR_READY = 0;	
	private final int CON_ING = 1;
	private final int CON_FINISH = 2;
	private final int CON_ERR = 3;
	
	/**
	 * Current page, written before each showView call in receiverFromService so the button
	 * listener knows whether closing must also disconnect.
	 */
	private int _viewpageno = CON_QR_READY;
	boolean nfcflag = false;
	
	public interface CallBackListener { 
	     public void onClick(View v,int callMode);
	}
	
    OnSingleClickListener _mclickListener = new OnSingleClickListener() {		
		
		@Override
		public void onSingleClick(View v) {
			switch (v.getId()) {
			case R.id.btnbanconnect_btn:						
				// On the QR ready and connecting pages, closing also tells the activity to
				// disconnect the karaoke. On the finished and error pages it only closes.
				switch (_viewpageno) {
				case CON_QR_READY:
				case CON_ING:					
					_activity.disconnectKaraoke(true);
					dismiss();
					break;
				case CON_FINISH:
				case CON_ERR:
					dismiss();
					break;
				}
				dismiss();
				break;		
			}
		}
	};
	
	public CustomBanConncetDialog(Context context, int viewPageNo) {
		this(context, viewPageNo, null);
	}
	
	/**
	 * @param context must be an AbsWifiP2pActivity
	 * @param viewPageNo page shown when the dialog starts
	 * @param wifiApConfig hotspot shown on the QR ready page, may be null
	 */
	public CustomBanConncetDialog(Context context, int viewPageNo, WifiConfiguration wifiApConfig) {
		super(context);
		// The cast throws ClassCastException unless the context is an AbsWifiP2pActivity, which
		// supplies the resources and disconnectKaraoke.
		_activity = (AbsWifiP2pActivity) context;
		_viewpageno = viewPageNo;		
		_wifiApConfig = wifiApConfig;
		
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Neither back nor an outside tap closes the dialog; only the button or a service event
		// does.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		
		setContentView(R.layout.dialog_banconnect);

		_ivbanconnect_background = (ImageView)findViewById(R.id.ivbanconnect_background);
		_ivbanconnect_center = (ImageView)findViewById(R.id.ivbanconnect_center);
		_tvbanconnect_msg = (TextView)findViewById(R.id.tvbanconnect_msg);
		_btnbanconnect_btn = (Button)findViewById(R.id.btnbanconnect_btn);		
		
		_btnbanconnect_btn.setOnClickListener(_mclickListener);
		
		// The QR ready and error pages have no center image, so showView clears the center view on
		// those pages.
		_ivbanconnect_center_qr_ready = null;
		_ivbanconnect_center_ing = _activity.getResources().getDrawable(R.drawable.ani_s00_connect_ing);
		_ivbanconnect_center_finish = _activity.getResources().getDrawable(R.drawable.ani_s00_connect_ok);
		_ivbanconnect_center_err = null;
		
		_ivbanconnect_background_qr_ready = _activity.getResources().getDrawable(R.drawable.s00_connect_device_ok);
		_ivbanconnect_background_ing = _activity.getResources().getDrawable(R.drawable.s00_connect_device_ing);
		_ivbanconnect_background_finish = _activity.getResources().getDrawable(R.drawable.s00_connect_device_ok);
		_ivbanconnect_background_err = _activity.getResources().getDrawable(R.drawable.s00_connect_device_fail);		
		
		// Rebuilt by showView from the hotspot info each time the QR ready page is shown.
		_tvbanconnect_msg_qr_ready = "";
		_tvbanconnect_msg_ing = _activity.getResources().getString(R.string.strconnectdialog_text_ing);
		_tvbanconnect_msg_finish = _activity.getResources().getString(R.string.strconnectdialog_text_finish);
		_tvbanconnect_msg_err = _activity.getResources().getString(R.string.strconnectdialog_text_err);
		
		_btnbanconnect_msg_qr_ready = _activity.getResources().getString(R.string.strconnectdialog_btn_before);
		_btnbanconnect_msg_ing = _activity.getResources().getString(R.string.strconnectdialog_btn_ing);
		_btnbanconnect_msg_finish = _activity.getResources().getString(R.string.strconnectdialog_btn_finish);
		_btnbanconnect_msg_err = _activity.getResources().getString(R.string.strconnectdialog_btn_err);				
	}
	
	@Override
	public void onStart() {
		// showView runs here rather than in onCreate so the starting page is drawn after all views
		// and resources are loaded.
		Log.d(tag, String.valueOf(_viewpageno));
		showView(_viewpageno);		
		super.onStart();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	public void errMsg(String errCode) {
		// Replaces the error page text; it shows the next time the CON_ERR page is drawn.
		_tvbanconnect_msg_err = errCode;
	}
	
	/**
	 * Needs the dialog to be created, since showView writes to views found in onCreate; it does
	 * not update _viewpageno.
	 */
	public void nextView(int nextViewNum) {
		showView(nextViewNum);
	}
	
	private void showView(int nextViewNum) {
		switch (nextViewNum) {
		case CON_QR_READY:				
			// Without hotspot info nothing is drawn, so the views keep the previous page's
			// content.
			if (_wifiApConfig == null) {				
				break;
			}			
			// The string resource is a format taking the SSID first and the preSharedKey second.
			_tvbanconnect_msg_qr_ready = String.format(_activity.getResources()
					.getString(
							R.string.strmsgbox_common_hotspotInfo_for_banjugi),
					_wifiApConfig.SSID, _wifiApConfig.preSharedKey);		
			_ivbanconnect_background.setImageDrawable(_ivbanconnect_background_qr_ready);
			_ivbanconnect_center.setImageDrawable(_ivbanconnect_center_qr_ready);
			_tvbanconnect_msg.setText(_tvbanconnect_msg_qr_ready);
			_btnbanconnect_btn.setText(_btnbanconnect_msg_qr_ready);							
			break;
		case CON_ING:
			_ivbanconnect_background.setImageDrawable(_ivbanconnect_background_ing);
			_ivbanconnect_center.setImageDrawable(_ivbanconnect_center_ing);
			_tvbanconnect_msg.setText(_tvbanconnect_msg_ing);
			_btnbanconnect_btn.setText(_btnbanconnect_msg_ing);		
			
			// The connecting center drawable is an animation resource; stopping it first makes
			// start replay it from the first frame.
			_anicenter = (AnimationDrawable)_ivbanconnect_center.getDrawable();
			if (_anicenter != null) {
				if(_anicenter.isRunning()) {
					_anicenter.stop();
		    	}  
			}
	    	_anicenter.start();
			break;
		case CON_FINISH:
			// Stops the connecting animation before the center image is swapped for the finished
			// animation.
			if (_anicenter != null) {
				if(_anicenter.isRunning()){
					_anicenter.stop();
		    	}  
			}
			_ivbanconnect_background.setImageDrawable(_ivbanconnect_background_finish);
			_ivbanconnect_center.setImageDrawable(_ivbanconnect_center_finish);
			_tvbanconnect_msg.setText(_tvbanconnect_msg_finish);
			_btnbanconnect_btn.setText(_btnbanconnect_msg_finish);
			
			_anicenter = (AnimationDrawable)_ivbanconnect_center.getDrawable();
			if (_anicenter != null) {
				if(_anicenter.isRunning()) {
					_anicenter.stop();
		    	}  
			}
	    	_anicenter.start();
			break;
		// Stops whichever animation is running; the error page sets no center image and starts
		// nothing.
		case CON_ERR:
			if (_anicenter != null) {
				if(_anicenter.isRunning()) {
					_anicenter.stop();
				}  
			}
			_ivbanconnect_background.setImageDrawable(_ivbanconnect_background_err);
			_ivbanconnect_center.setImageDrawable(_ivbanconnect_center_err);
			_tvbanconnect_msg.setText(_tvbanconnect_msg_err);
			_btnbanconnect_btn.setText(_btnbanconnect_msg_err);
			break;
		}
	}
	
	public void showDialog() {			
		show();
	}
	
	public void showDialogNFC() {
		show();
	}
	
	/**
	 * what selects the event kind and arg carries its detail. For what 0, arg is a
	 * WifiP2pManagerService connection status. For what 1, arg 8 closes, 7 shows the timeout toast
	 * and closes, and any other value becomes the error text on the error page. what 2 shows the
	 * error page with the current error text, what 4 with arg 100 shows the connecting page, and
	 * other values are ignored.
	 */
	public void receiverFromService(int what, int arg) {	
		switch (what) {
		case 0:// connecting event
			int conStatus = arg;			
			switch (conStatus) {			
			case WifiP2pManagerService.COM_STATUS_WIFIP2P_ING:
				// Example: a Wi-Fi P2P connecting status with a null hotspot sets the page to
				// CON_QR_READY, but showView draws nothing for it, so the dialog keeps its current
				// look.
				if (_wifiApConfig == null) {
					_viewpageno = CON_QR_READY;
					showView(_viewpageno);
					Log.d(tag, "COM_STATUS_WIFIP2P_ING");
					break;
				}
				_viewpageno = CON_ING;
				showView(_viewpageno);
				Log.d(tag, "COM_STATUS_WIFIP2P_ING");
				break;		
			case WifiP2pManagerService.COM_STATUS_SOCKET_ING:
			case WifiP2pManagerService.COM_STATUS_BANJUGI_ING:
				// Skips redrawing when already on the connecting page, so repeated socket or
				// device statuses don't restart the animation.
				if (_viewpageno != CON_ING) {
					_viewpageno = CON_ING;
					showView(_viewpageno);
				}
				Log.d(tag, "conStatus:" + conStatus);
				break;			
			case WifiP2pManagerService.COM_STATUS_BANJUGI_ON:
				_viewpageno = CON_FINISH;
				showView(_viewpageno);
				Log.d(tag, "COM_STATUS_BANJUGI_ON");
				break;					
			}
			break;
		case 1:// end of connecting dialog or error message
			switch (arg) {
			case 8:
				dismiss();
				break;
			case 7:
				Toast.makeText(_activity, _activity.getResources().getString(R.string.strtoast_common_wifip2p_peer_conn_timeout), Toast.LENGTH_SHORT).show();
				dismiss();
				break;
			default:
				errMsg(MsgManager.getWifiExceptionMsg(arg, _activity.getResources()));
				_viewpageno = CON_ERR;
				showView(_viewpageno);
				break;
			}
			break;
		case 2:// connecting error
			_viewpageno = CON_ERR;
			showView(_viewpageno);
			break;
		case 4:// request select wifi p2p
			if (arg == 100) {
				_viewpageno = CON_ING;
				showView(_viewpageno);
				Log.d(tag, "CALLBACK_MSG_REQUEST_SELECT_WIFIP2P");
			}
			break;
		}
	}

}
