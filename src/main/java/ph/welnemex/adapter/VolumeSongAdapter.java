/*
 * Shows song rows with a number, singer, title and song-type icon, taken from a private list that
 * notifyDataSetChanged(list) replaces. The superclass is built without items, so getCount, getItem
 * and getPosition all read the private list instead. Each row view holds a ViewWrapper whose
 * children are looked up once at inflation. getView rebinds every field, icon and visibility
 * because views are recycled across positions.
 */
package ph.welnemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ph.welnemex.R;
import ph.welnemex.data.ListSongData;

public class VolumeSongAdapter extends ArrayAdapter<ListSongData> {

	private final static String TAG = "VolumeSongAdapter";
	private Context _mContext;
	private int _mLayoutID;
	
	private ArrayList<ListSongData> _songlist;
	
	/**
	 * Calls the two-argument ArrayAdapter constructor, so the superclass's own item list starts
	 * empty and is never filled here.
	 */
	public VolumeSongAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this._mContext = context;
		this._mLayoutID = layoutResourceId;
		this._songlist = new ArrayList<ListSongData>();
	}
	
	@Override
	public int getCount(){
		return _songlist.size();
	}
	
	@Override
	public ListSongData getItem(int position){
		return _songlist.get(position);
	}

	@Override
	public int getPosition(ListSongData item){
		// Searches _songlist, which notifyDataSetChanged(list) fills; the superclass's items stay empty.
		return _songlist.indexOf(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched from the context on each call but is only used when there is no
		// view to recycle.
		LayoutInflater inflater = (LayoutInflater)_mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null){
			convertView = inflater.inflate(_mLayoutID, parent, false);
		
			ViewWrapper viewWrapper = new ViewWrapper(convertView);
			convertView.setTag(viewWrapper);
		}
		
		ViewWrapper wrapper = (ViewWrapper)convertView.getTag();
		
		wrapper.get_tvsongno().setText(_songlist.get(position).getSongno());
		wrapper.get_tvsinger().setText(_songlist.get(position).getSinger());
		wrapper.get_tvtitle().setText(_songlist.get(position).getSongtitle());
		
		// An ImageButton is focusable by default and in a list row would take focus from the row,
		// blocking item clicks; clearing it keeps rows clickable.
		wrapper.get_songType().setFocusable(false);

		// Theme and type are compared case-insensitively and must be non-null. Theme "d" picks a
		// duet icon for every type, with the plain duet icon for unknown types; e.g. theme "D" and
		// type "MTV" show the mtv duet icon.
		if(_songlist.get(position).get_themeCode().equalsIgnoreCase("d")){
			if(_songlist.get(position).getsongtype().equalsIgnoreCase("rs")){
				wrapper.get_songType().setImageResource(R.drawable.s02_sub_list_rs_duet);
			}else if(_songlist.get(position).getsongtype().equalsIgnoreCase("chorus")){
				wrapper.get_songType().setImageResource(R.drawable.s02_sub_list_chorus_duet);
			}else if(_songlist.get(position).getsongtype().equalsIgnoreCase("multiplex")){
				wrapper.get_songType().setImageResource(R.drawable.s02_sub_list_mp_duet);
			}else if(_songlist.get(position).getsongtype().equalsIgnoreCase("mtv")){
				wrapper.get_songType().setImageResource(R.drawable.s02_sub_list_mtv_duet);
			}else{
				wrapper.get_songType().setImageResource(R.drawable.s02_sub_list_duet);
			}

			wrapper.get_songType().setVisibility(View.VISIBLE);
		} else {
			// Outside theme "d" only the four known types get an icon, and any other type hides it
			// with GONE. Each branch sets visibility again because a recycled row may have had the
			// icon hidden.
			if(_songlist.get(position).getsongtype().equalsIgnoreCase("rs")){
				wrapper.get_songType().setImageResource(R.drawable.s02_sub_list_rs);
				wrapper.get_songType().setVisibility(View.VISIBLE);
			}else if(_songlist.get(position).getsongtype().equalsIgnoreCase("chorus")){
				wrapper.get_songType().setImageResource(R.drawable.s02_sub_list_chorus);
				wrapper.get_songType().setVisibility(View.VISIBLE);
			}else if(_songlist.get(position).getsongtype().equalsIgnoreCase("multiplex")){
				wrapper.get_songType().setImageResource(R.drawable.s02_sub_list_mp);
				wrapper.get_songType().setVisibility(View.VISIBLE);
			}else if(_songlist.get(position).getsongtype().equalsIgnoreCase("mtv")){
				wrapper.get_songType().setImageResource(R.drawable.s02_sub_list_mtv);
				wrapper.get_songType().setVisibility(View.VISIBLE);
			}else{
				wrapper.get_songType().setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	public void notifyDataSetChanged(ArrayList<ListSongData> list){
		// Clearing first makes this a replacement, not an append.
		_songlist.clear();
		_songlist.addAll(list);
		super.notifyDataSetChanged();
	}
	
	/**
	 * All children are looked up once in the constructor; setBackColor assumes the layout has the
	 * background view.
	 */
	private static class ViewWrapper{
		RelativeLayout	_background = null;
		TextView		_tvsongno = null;
		TextView		_tvsinger = null;
		TextView		_tvtitle = null;
		ImageButton		_songType = null;
		
		public ViewWrapper(View v){
			_background = (RelativeLayout) v.findViewById(R.id.linbackground);
			_tvsongno = (TextView) v.findViewById(R.id.txtsongno);
			_tvsinger = (TextView) v.findViewById(R.id.txtsinger);
			_tvtitle = (TextView) v.findViewById(R.id.txttitle);
			_songType = (ImageButton) v.findViewById(R.id.songtype);
		}
		
		public void setBackColor(int color){
			_background.setBackgroundColor(color);
		}

		public TextView get_tvsongno() {
			return _tvsongno;
		}

		public void set_tvsongno(TextView _tvsongno) {
			this._tvsongno = _tvsongno;
		}

		public TextView get_tvsinger() {
			return _tvsinger;
		}

		public void set_tvsinger(TextView _tvsinger) {
			this._tvsinger = _tvsinger;
		}

		public TextView get_tvtitle() {
			return _tvtitle;
		}

		public void set_tvtitle(TextView _tvtitle) {
			this._tvtitle = _tvtitle;
		}

		public ImageButton get_songType() {
			return _songType;
		}

		public void set_songType(ImageButton _songType) {
			this._songType = _songType;
		}
		
		
	}
}
