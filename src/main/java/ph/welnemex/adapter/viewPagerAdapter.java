/*
 * Supplies a fixed number of pager pages chosen by menu type, and keeps a map from position to
 * fragment so callers can reach live page fragments. Pages are created in getItem and recorded
 * there, and again in instantiateItem, which also covers fragments the FragmentManager restored.
 * The page at the start index is flagged when it is created.
 */
package ph.welnemex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;

import ph.welnemex.dialog.base.AbsMenuBaseDialogFragment;
import ph.welnemex.fragment.base.AbsMenuBaseFragment;
import ph.welnemex.fragment.base.AbsNestedBaseFragment;
import ph.welnemex.fragment.menu.SongAuthAuthFragment;
import ph.welnemex.fragment.menu.SongAuthDownFragment;

public class viewPagerAdapter extends FragmentPagerAdapter{

	/** Pager start index
	 **/
    private int _selectedIdx=0;
    
    /**
     * Number of pages
     */
    private int _viewCNT;
    
    /**
     * 현재 페이지 객체 저장 변수
     */
    private HashMap<Integer, Fragment> _pageReferenceFragments;

	/** 메뉴리스트
	 */
	private AbsMenuBaseFragment.MenuList _menulist;
	
	/** 다이얼로그리스트
	 */
	private AbsMenuBaseDialogFragment.dMenuList _dmenulist;
	
	@SuppressWarnings("unused")
	private LinearLayout _tabLinear;
	
	/**
	 * Leaves the menu type and the map null, so getItem and instantiateItem need one of the other
	 * constructors.
	 */
	public viewPagerAdapter(FragmentManager fm){
		super(fm);
	}
	
	public viewPagerAdapter(FragmentManager fm, int viewCount, AbsMenuBaseFragment.MenuList menuList, int selectedIdx){
		super(fm);
		_viewCNT        =viewCount;
		_menulist       =menuList;			
    	// The page count is only an initial capacity; positions beyond it still fit.
    	_pageReferenceFragments=new HashMap<Integer, Fragment>(viewCount);
    	_selectedIdx    =selectedIdx;        	
	}
	
	public viewPagerAdapter(FragmentManager fm, int viewCount, AbsMenuBaseFragment.MenuList menuList){
		this(fm,viewCount,menuList,0);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Only SONGAUTH with positions 0 and 1 builds a fragment; other cases leave it null.
		switch (_menulist) {
		case SONGAUTH:
			switch(position){
			case 0:
				fragment = new SongAuthAuthFragment();
				break;
			case 1:
				fragment = new SongAuthDownFragment();
				break;
			}
			break;
		}
		
		// FragmentPagerAdapter calls getItem only when the manager has no fragment for this
		// position; instantiateItem records a restored fragment.
		_pageReferenceFragments.put(position, fragment);
		if( position == _selectedIdx ){
			((AbsNestedBaseFragment)fragment).set_isIniSelectedMe(true);
        }
		return fragment;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		_pageReferenceFragments.put(position, fragment);
		return fragment;
	}

	/**
	 * Returns null for a position whose fragment this adapter has not instantiated.
	 */
	public Fragment getFragment(int position){
		return _pageReferenceFragments.get(position);
	}

	@Override
	public int getCount() {
		return _viewCNT;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
}
