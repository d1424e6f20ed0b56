/*
 * Shows a message, up to three configurable buttons and a text field, and returns a four-digit
 * numeric code through a callback. Callers pass the callback to a constructor and set texts,
 * visibilities and the right-button tag before show(), because onCreateView() copies them into the
 * views once through setSytle(). The left button checks the input and, if it passes, hands the
 * string on; the right button reports null. A static flag lets only one instance show at a time,
 * set in show() and cleared by dismiss() or onDestroy().
 */
package ph.welnemex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ph.welnemex.R;
import ph.welnemex.common.Utilities;
import ph.welnemex.listener.OnSingleClickListener;

/**
 * Listener and payload arrive through constructors instead of fragment arguments, so the
 * no-default-constructor lint check is suppressed. The empty constructor is for the system's
 * restore; such a dialog has no listener and closes itself.
 */
@SuppressLint("ValidFragment")
public class AlertInputDialog extends DialogFragment {
	static private final String TAG = "AlertDialog";

	/**
	 * Set to the host activity in onCreateView(); used only as the context for the input toasts.
	 */
	Context _context;
	TextView _tvMsg;
	EditText _ed_inputvalue;
	Button _btnLeft;
	Button _btnMid;
	Button _btnRight;
	String _leftText;
	String _midText;
	String _rightText;
	String _msgText;
	/**
	 * Passed unchanged to View.setVisibility(); left at the default 0 (View.VISIBLE), a button
	 * shows even if its setter was never called.
	 */
	int _visibleLeft;
	int _visibleMid;
	int _visibleRight;

	
	/**
	 * Payload from the constructor, replaced by the entered text when the left button accepts the
	 * input.
	 */
	Object _object = null;
	Object _rightBtnTag = null;
	/**
	 * Static, so it is shared by every AlertInputDialog: while one is showing, show() on any other
	 * instance is ignored until dismiss() runs, or onDestroy() when the dialog goes without it.
	 */
	static private boolean _alreadyShow = false;

	public AlertInputDialog(ObjectCallBackListener onClickListener,
			Object object) {
		_clickListner = onClickListener;
		_object = object;
	}

	public AlertInputDialog(ObjectCallBackListener onClickListener) {
		this(onClickListener, null);
	}

	public AlertInputDialog() { }

	private ObjectCallBackListener _clickListner = null;

	OnSingleClickListener _mclickListener = new OnSingleClickListener() {

		@Override
		public void onSingleClick(View v) {
			switch (v.getId()) {
			case R.id.commonpopup_leftbtn:
				// Checks run in order and stop at the first failure: "" shows the empty toast,
				// "123" the length toast, "12a4" the digits-only toast, and "1234" passes.
				if (TextUtils.isEmpty(_ed_inputvalue.getText())) {
					Toast.makeText(
							_context,
							getResources().getString(
									R.string.strmsgbox_input_pwd),
							Toast.LENGTH_SHORT).show();
				} else if (_ed_inputvalue.getText().length() != 4) {
					Toast.makeText(
							_context,
							getResources().getString(
									R.string.strmsgbox_input_pwd_4),
							Toast.LENGTH_SHORT).show();
				}  else if (!TextUtils.isDigitsOnly(_ed_inputvalue.getText())) {
					Toast.makeText(
							_context,
							getResources().getString(
									R.string.strmsgbox_input_pwd_onlynumber),
							Toast.LENGTH_SHORT).show();
				} else {
					// Dismissing first clears _alreadyShow, so the callback can show another
					// AlertInputDialog straight away.
					dismiss();
					_object = String.valueOf(_ed_inputvalue.getText());
					_clickListner.onClick(v, _object);
				}
				break;
			case R.id.commonpopup_rightbtn:
				// Reports null whatever was typed; dismiss() runs after the callback, so a show()
				// made from inside it is ignored while the flag is still true.
				_clickListner.onClick(v, null);
				dismiss();
				break;
			}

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
		// Not removing means the dialog went without dismiss(), e.g. with its finishing activity,
		// so the shared flag is cleared here instead.
		if (!isRemoving()) _alreadyShow = false;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Back and outside touches are blocked, so only the overridden dismiss() closes the
		// dialog. A cancel would skip it and leave _alreadyShow stuck at true until onDestroy().
		dialog.setCanceledOnTouchOutside(false);
		// A window feature must be requested before content is set, which the fragment does after
		// this method returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must have every id looked up below, or the following calls on the views
		// throw.
		View mView = inflater.inflate(R.layout.dialog_msgbox_bypwdchk,
				container, false);
		Utilities.setGlobalFont(mView);
		_context = getActivity();
		_tvMsg = (TextView) mView.findViewById(R.id.commonpopup_msg);
		_btnLeft = (Button) mView.findViewById(R.id.commonpopup_leftbtn);
		_btnMid = (Button) mView.findViewById(R.id.commonpopup_midbtn);
		_btnRight = (Button) mView.findViewById(R.id.commonpopup_rightbtn);
		_ed_inputvalue = (EditText) mView.findViewById(R.id.ed_inputvalue);
		_btnLeft.setOnClickListener(_mclickListener);
		_btnMid.setOnClickListener(_mclickListener);
		_btnRight.setOnClickListener(_mclickListener);
		setSytle();

		return mView;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// A second call while any instance is showing does nothing. commitAllowingStateLoss() lets
		// the dialog be added even after the host saved its state.
		if (_alreadyShow)
			return;
		_alreadyShow = true;
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		_alreadyShow = false;
	}

	/**
	 * Views are null until onCreateView() has run, so calling this earlier throws; calling it
	 * later refreshes the views from the fields.
	 */
	public void setSytle() {
		_btnLeft.setVisibility(_visibleLeft);
		_btnLeft.setText(_leftText);

		_btnMid.setVisibility(_visibleMid);
		_btnMid.setText(_midText);

		_btnRight.setVisibility(_visibleRight);
		_btnRight.setText(_rightText);
		_btnRight.setTag(_rightBtnTag);

		_tvMsg.setText(_msgText);
	}

	/**
	 * The object is the entered code as a String for the left button and null for the right one.
	 */
	public interface ObjectCallBackListener {
		void onClick(View view, Object object);
	}

	/**
	 * Must be called before the dialog is shown; later calls take effect only if setSytle() is
	 * called again.
	 */
	public void setLeftBtn(int visibleLeft, String leftText) {
		this._visibleLeft = visibleLeft;
		this._leftText = leftText;
	}

	public void setMidBtn(int visibleMid, String midText) {
		this._visibleMid = visibleMid;
		this._midText = midText;
	}

	public void setRightBtn(int visibleRight, String rightText) {
		this._visibleRight = visibleRight;
		this._rightText = rightText;
	}

	public void setMsgText(String msg) {
		this._msgText = msg;
	}
	
	public void setTagToRightBtn(Object righttag) {
		this._rightBtnTag = righttag;
	}
}
