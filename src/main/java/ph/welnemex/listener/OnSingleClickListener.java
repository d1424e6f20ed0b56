/*
 * Drops a click that comes within 200 ms of the previous click, and passes the rest to
 * onSingleClick.
 */
package ph.welnemex.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener 
{
	public abstract void onSingleClick( View v );
	
	private static final long MIN_CLICK_INTERVAL=200;
	private long _lastClickTime = 0;
	
	
	@Override
	public void onClick( View v ) 
	{
		long currentClickTime = SystemClock.uptimeMillis();
		long elapsedTime = currentClickTime - _lastClickTime;
		// The time is recorded even for dropped clicks. Taps spaced 150 ms apart are therefore all
		// dropped after the first one.
		_lastClickTime = currentClickTime;
		// 중복 클릭인 경우
		if( elapsedTime <= MIN_CLICK_INTERVAL )
			return;
		
		onSingleClick( v );
	}

}
