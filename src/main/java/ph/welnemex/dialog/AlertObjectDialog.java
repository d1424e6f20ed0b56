package ph.welnemex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ph.welnemex.R;
import ph.welnemex.common.Utilities;
import ph.welnemex.listener.OnSingleClickListener;

/**
 * Listener and payload arrive through constructors instead of fragment arguments, so the
 * no-default-constructor lint check is suppressed. The empty constructor is for the system's
 * restore; such a dialog has no listener and closes itself.
 */
@SuppressLint("ValidFragment")
public class AlertObjectDialog extends DialogFragment {
	static private final String TAG = "AlertDialog";

	TextView _tvMsg;
	Button _btnLeft;
	Button _btnMid;
	Button _btnRight;

	int _visibleLeft;
	int _visibleMid;
	int _visibleRight;

	String _leftText;
	String _midText;
	String _rightText;
	String _msgText;
	
	Object _object = null;
	/**
	 * Static per class and separate from AlertInputDialog's flag: only one AlertObjectDialog shows
	 * at a time. The flag is cleared in dismiss(), or in onDestroy() when the dialog goes without
	 * it, e.g. with its activity.
	 */
	static private boolean _alreadyShow = false;
	
	Object _rightBtnTag = null;

	public AlertObjectDialog() { }

	/**
	 * Assigns nothing, so _clickListner and _object stay null with this constructor.
	 */
	public AlertObjectDialog(View.OnClickListener onClickListener) { }

	public AlertObjectDialog(ObjectCallBackListener onClickListener, Object object) {
		_clickListner = onClickListener;
		_object = object;
	}

	private ObjectCallBackListener _clickListner = null;

	OnSingleClickListener _mclickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			dismiss();
			_clickListner.onClick(v, _object);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system after its activity was recreated: listener and texts are gone.
		if (_clickListner == null) super.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isRemoving()) _alreadyShow = false;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Not cancellable, so only a button click runs dismiss(); onDestroy() clears _alreadyShow
		// when the dialog goes some other way.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.dialog_msgbox, container, false);
		Utilities.setGlobalFont(mView);
		_tvMsg = (TextView)mView.findViewById(R.id.commonpopup_msg);
		_btnLeft = (Button) mView.findViewById(R.id.commonpopup_leftbtn);
		_btnMid = (Button) mView.findViewById(R.id.commonpopup_midbtn);
		_btnRight = (Button) mView.findViewById(R.id.commonpopup_rightbtn);

		_btnLeft.setOnClickListener(_mclickListener);
		_btnMid.setOnClickListener(_mclickListener);
		_btnRight.setOnClickListener(_mclickListener);
		
		// Pushes setter values into the views, so setters must be called before the dialog is
		// shown.
		setSytle();
		return mView;
	}	

	@Override
	public void show(FragmentManager manager, String tag) {
		if (_alreadyShow)
			return;
		_alreadyShow = true;
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Tolerates a state-saved activity at the cost of possibly losing the dialog on restore.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		_alreadyShow = false;
	}

	public void setSytle() {
		_btnLeft.setVisibility( _visibleLeft );
		_btnLeft.setText( _leftText );
			
		_btnMid.setVisibility( _visibleMid );
		_btnMid.setText( _midText );
			
		_btnRight.setVisibility( _visibleRight);
		_btnRight.setText(  _rightText );
		_btnRight.setTag(_rightBtnTag);
		
		_tvMsg.setText( _msgText );
	}
	
	public interface ObjectCallBackListener {
		void onClick(View view, Object object);
	}
	
	public void setLeftBtn ( int visibleLeft, String leftText) {
		this._visibleLeft = visibleLeft;
		this._leftText      = leftText;
	}
	
	public void setMidBtn ( int visibleMid, String midText) {
		this._visibleMid = visibleMid;
		this._midText     = midText;
	}

	public void setRightBtn ( int visibleRight, String rightText) {
		this._visibleRight = visibleRight;
		this._rightText     = rightText;
	}

    public void setMsgText ( String msg ) {
    	this._msgText = msg;
    }	
    
	public void setTagToRightBtn(Object righttag) {
		this._rightBtnTag = righttag;
	}
}
