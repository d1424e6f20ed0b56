package ph.welnemex.dialog.reciever;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the device-pick activity when the service broadcasts "My_Dialog_dismiss" with
 * "DISSMISS" true (the pick timed out).
 */
public class DialogReciever extends BroadcastReceiver {
	private Activity _activity;

	public DialogReciever(Activity activity) {
		_activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra("DISSMISS", false)) {
			_activity.finish();
		}
	}
}
