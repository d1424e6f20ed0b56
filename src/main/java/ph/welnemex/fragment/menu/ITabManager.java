/*
 * Declares switching tabs by position and getting the fragment shown in the current tab.
 */
package ph.welnemex.fragment.menu;

import ph.welnemex.fragment.base.AbsNestedBaseFragment;

public interface ITabManager {
    public void setCurrentItem(int position);
    public int getCurrentItem();
    public AbsNestedBaseFragment getCurrentFragment();
}
