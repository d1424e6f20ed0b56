/*
 * Collects a coupon code typed in three fields and passes it to a callback. onCreateView() gives
 * both buttons one ClickListener, which joins the three field texts on each click. The confirm
 * button needs exactly four characters in each field, toasting at the first one that fails;
 * otherwise it calls the callback and then dismisses. Cancel also passes the joined text, of any
 * length. There is no shared show-once guard here.
 */
package ph.welnemex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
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

@SuppressLint("ValidFragment")
public class CooponDialog extends DialogFragment {
	private Intent intent;

	static private final String tag = "AlertDialog";
	private static final int COOPON_NUMB_SIZE = 12;
	TextView _tvMsg;
	Button _btnCooponAuth;
	Button _btnCooponCancel;
	EditText _etTextstart;
	EditText _etTextmid;
	EditText _etTextend;

	/**
	 * The listener is held only in a field, so a fragment recreated by the system has none and
	 * closes itself (see onCreate).
	 */
	public CooponDialog(CallBackListener onClickListener) {
		_clickListner = onClickListener;
	}

	public CooponDialog() { }

	private CallBackListener _clickListner = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment recreated by the system has no listener, so it closes itself instead of
		// waiting for clicks it could not report.
		if (_clickListner == null) dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Neither back nor an outside touch closes the dialog, so only the two buttons end it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
		.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.dialog_coopon, container, false);
		Utilities.setGlobalFont(mView);
		Log.d(tag, "Start");
		ClickListener clickListener = new ClickListener();
		_btnCooponAuth = (Button) mView.findViewById(R.id.btncoopon_auth);
		_btnCooponCancel = (Button) mView.findViewById(R.id.btncoopon_cancel);
		_btnCooponAuth.setOnClickListener(clickListener);
		_btnCooponCancel.setOnClickListener(clickListener);

		_etTextstart = (EditText) mView.findViewById(R.id.etcoopon_input1);
		// Only the first field gets this private option string for the input method; the other two
		// use the keyboard's defaults.
		_etTextstart.setPrivateImeOptions("defaultInputmode=english;");
		_etTextmid = (EditText) mView.findViewById(R.id.etcoopon_input2);
		_etTextend = (EditText) mView.findViewById(R.id.etcoopon_input3);

		return mView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	public interface CallBackListener {
		/**
		 * id is the three field texts joined in order, for both buttons.
		 */
		void onClick(View view, String id);
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The texts are read before the switch, so both buttons see the same joined value.
			String startNumb = _etTextstart.getText().toString();
			String midNumb = _etTextmid.getText().toString();
			String endNumb = _etTextend.getText().toString();

			// For example, "ABCD", "1234" and "WXYZ" give "ABCD1234WXYZ".
			String totalNumb = startNumb + midNumb + endNumb;

			switch (v.getId()) {
			case R.id.btncoopon_auth:
				// Only the length is checked, so any characters pass; with "AB1" in the first
				// field, the later fields are not checked on that click.
				if (startNumb.length() != 4) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.strtoast_common_nocoopon),
							Toast.LENGTH_SHORT).show();
					_etTextstart.setFocusable(true);
				} else if (midNumb.length() != 4) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.strtoast_common_nocoopon),
							Toast.LENGTH_SHORT).show();
					_etTextmid.setFocusable(true);
				} else if (endNumb.length() != 4) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.strtoast_common_nocoopon),
							Toast.LENGTH_SHORT).show();
					_etTextend.setFocusable(true);
				} else {
					// The callback runs before dismiss(), while the dialog is still attached.
					_clickListner.onClick(v, totalNumb);
					dismiss();
				}
				break;
			case R.id.btncoopon_cancel:
				// The joined text is passed even on cancel, so a callback must tell the buttons
				// apart by the view's id, not by the value.
				_clickListner.onClick(v, totalNumb);
				dismiss();
				break;
			}
		}
	}

}
