/*
 * Notifies a listener that the tab with the given index has finished refreshing.
 */
package ph.welnemex.fragment.nested;

public interface ITabManagerCallBack {
	public void completeTabRefresh(int tab);
}
