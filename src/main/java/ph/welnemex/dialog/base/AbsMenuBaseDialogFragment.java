package ph.welnemex.dialog.base;

import kr.tj.modcom.socket.AbsSocketClientManager;

/**
 * A dialog that MainActivity forwards the service and socket callbacks to while it is added.
 */
public abstract class AbsMenuBaseDialogFragment extends BaseDialogFragment {
	public enum dMenuList { }

	public abstract void recieveFromService(int what, Object obj);

	public abstract void recieveFromSocket(int what, AbsSocketClientManager.CallBackData data);
}
