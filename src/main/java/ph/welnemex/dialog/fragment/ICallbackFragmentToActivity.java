package ph.welnemex.dialog.fragment;

import android.view.View;

/**
 * What the device list fragment reports to its activity.
 */
public interface ICallbackFragmentToActivity {
	/** The fragment's own button (cancel) was pressed. */
	void clickListener(View v);

	/** The row at index was picked; ssid is the device name it shows. */
	void callBack(int index, String ssid);
}
