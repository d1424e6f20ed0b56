/*
 * Wraps a Toast whose view is an inflated TextView, so each showToast call can set new text and
 * duration before showing.
 */
package ph.welnemex.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import ph.welnemex.R;

/**
 * A toast with the app's own look.
 */
public class CustomToast extends Toast {
	private TextView _tvMsg;

	public CustomToast(Context context) {
		super(context);
		// The inflated root is cast to TextView, so the root of toast_custom must be a TextView.
		_tvMsg = (TextView) LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
		setView(_tvMsg);
	}

	public void showToast(String msg, int duration) {
		_tvMsg.setText(msg);
		setDuration(duration);
		show();
	}
}
