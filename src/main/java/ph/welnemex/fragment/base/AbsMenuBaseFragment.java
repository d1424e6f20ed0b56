package ph.welnemex.fragment.base;

import android.app.Activity;

import kr.tj.modcom.socket.AbsSocketClientManager;

import ph.welnemex.MainActivity;

/**
 * Base of the menu screens MainActivity shows in its content frame. MainActivity forwards the
 * service and socket callbacks to the current menu.
 */
public abstract class AbsMenuBaseFragment extends AbsNestedBaseFragment {
	public enum MenuList { MAIN, SONGDOWN, SONGAUTH }

	/** Set by each subclass before it calls super.onCreate. */
	protected MenuList _menu;
	protected MainActivity _mainActivity;
	/** The last net status (1 or 7) that made the screen reload. */
	protected int _bfRefreshStatus = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_mainActivity = (MainActivity) activity;
	}

	public MenuList get_menu() {
		return _menu;
	}

	public abstract void recieveFromService(int what, Object obj);

	public abstract void recieveFromSocket(int what, AbsSocketClientManager.CallBackData data);
}
