package ph.welnemex.fragment.base;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments a tab pager shows. The pager flags the page it starts on.
 */
public abstract class AbsNestedBaseFragment extends Fragment {
	protected boolean _isIniSelectedMe = false;

	public void set_isIniSelectedMe(boolean isIniSelectedMe) {
		_isIniSelectedMe = isIniSelectedMe;
	}
}
