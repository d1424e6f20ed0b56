/*
 * Shows a loading dialog with a rotating progress bar on a transparent background that back and
 * outside taps cannot close. Its message must be set through setText before creation.
 */
package ph.welnemex.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import ph.welnemex.R;

public class CustomProgressDialog extends ProgressDialog {
	private static final String TAG = "CustomProgressDialog";
	ProgressBar _ivLoading;
	TextView _tvLoading;
	String _msg;
	
	Context _context;
	
	public CustomProgressDialog(Context context) {
		super(context);
		_context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		
		setContentView(R.layout.dialog_loading);			
		_ivLoading = (ProgressBar)findViewById(R.id.ivCommonloading);
		if (_ivLoading != null)_ivLoading.clearAnimation();
		
		_tvLoading = (TextView)findViewById(R.id.tvCommonLoadingMsg);
		// _msg is read only here, so a setText call after the dialog is created leaves the shown
		// text unchanged.
		_tvLoading.setText(_msg);		
		loading();
			
	}
	
	@Override
	public void dismiss() {
		// Clears the rotation started by loading so it does not keep running after the dialog
		// closes.
		if (_ivLoading != null)_ivLoading.clearAnimation();
		super.dismiss();
	}
	
	private void loading() {
		// Runs the ani_rotate animation on the progress bar found in onCreate.
		Animation animationLoading = AnimationUtils.loadAnimation(_context, R.anim.ani_rotate);
		_ivLoading.startAnimation(animationLoading);
	}
	
	public void showDialog() {
		show();
	}
	
	/**
	 * Must be called before the dialog is created; the text is applied in onCreate.
	 * @param msg
	 */
	public void setText(String msg) {
		_msg = msg;
	}
	
}
