/*
 * Backs a list of volume rows that show a check state, a period formatted from the volume's
 * subject, two image buttons and a status line. Rows come from a private list that
 * notifyDataSetChanged(list) replaces. The list handed to the constructor goes only to the
 * superclass, so rows appear only after that call. One click listener supplied by the caller
 * serves the checkbox and both buttons. The status text uses GlobalVar's shared info object when
 * it is present, and otherwise only the volume's download option.
 */
package ph.welnemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import ph.welnemex.R;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.common.Utilities;
import ph.welnemex.data.VolumeData;
import ph.welnemex.data.VolumeData.VolDownOption;

public class VolumeInfoAdapter extends ArrayAdapter<VolumeData>{
	private final static String TAG = "VolumeInfoAdapter";
	
	private Context _mContext;
	private int _mLayoutID;
	private ArrayList<VolumeData> _mData;
	private LayoutInflater _inflater;
	private String _lastVolume;
	
	private View.OnClickListener _clickListener = null;

	public VolumeInfoAdapter(Context context, int layoutResourceId, ArrayList<VolumeData> list_volinfo, String lastVolume, View.OnClickListener clickListener) {
		super(context, layoutResourceId, list_volinfo);
		this._mContext = context;
		this._mLayoutID = layoutResourceId;
		this._inflater = LayoutInflater.from(context);
		this._mData = new ArrayList<VolumeData>();
		this._lastVolume = lastVolume;
		_clickListener = clickListener;
	}
	
	/**
	 * Reads _mData, so it is 0 before the first notifyDataSetChanged(list).
	 */
	public int getCount(){
		return _mData.size();
	}
	
	/**
	 * Delegates to ArrayAdapter, which searches the constructor's list rather than _mData.
	 */
	public int getPosition(VolumeData item){
		return super.getPosition(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewWrapper wrapper;
		
		// A new row stores a ViewWrapper as its tag and a recycled row reuses it, so child lookups
		// are cached per row view.
		if(row == null){
			row = _inflater.inflate(_mLayoutID, parent, false);
			wrapper = new ViewWrapper(row);
			row.setTag(wrapper);
		}else{
			wrapper = (ViewWrapper)row.getTag();
		}
		
		String volName = "";
		
		wrapper.getCheckStat().setChecked(_mData.get(position).getCheckedState());
		volName = Utilities.convertStringToDateToStringAddMonth(_mData.get(position).get_subject(), "MM/yyyy");
		wrapper.get_volName().setText(volName);
		
		// The position is set as the tag on every bind because recycled views move between
		// positions, and it lets the shared listener tell which row was clicked.
		wrapper.getCheckStat().setOnClickListener(_clickListener);
		wrapper.getCheckStat().setTag(position);
		
		wrapper.getAuthDown().setOnClickListener(_clickListener);
		wrapper.getAuthDown().setTag(position);
		
		wrapper.getVolInfo().setOnClickListener(_clickListener);
		wrapper.getVolInfo().setTag(position);
		
		wrapper.get_tv_stat().setVisibility(View.VISIBLE);
		
		if(GlobalVar.getInstance().get_banjugiInfo() != null){
			int authVol = GlobalVar.getInstance().get_banjugiInfo().get_authVol();
			int songIdxVol = GlobalVar.getInstance().get_banjugiInfo().get_volNo();
			
			boolean isNew = false;
			// True if any file of this volume has a version above the installed index volume; e.g.
			// volNo 5 with file versions 3 and 7 turns true at the second file.
			for(int i=0; i<_mData.get(position).getVolumeFiles().size(); i++){
				if(songIdxVol < _mData.get(position).getVolumeFiles().get(i).get_fileversion_Int()){
					isNew = true;
					break;
				}
			}
			// no volume file is newer than the installed song index
			if(!isNew){
				// Parses the first six characters of the version name, which must be at least six
				// digits long; e.g. "123456ab" gives 123456, so an authVol of 123456 or more shows
				// Complete.
				if(authVol >= Integer.parseInt(_mData.get(position).getVersionName().substring(0, 6))){
					wrapper.get_tv_stat().setText("Complete");
				}else{
					wrapper.get_tv_stat().setText("Song transper Complete");
				}		
			}else{
				if(_mData.get(position).getAllExist() == VolDownOption._DOWN){
					wrapper.get_tv_stat().setText("");
				}else if(_mData.get(position).getAllExist() == VolDownOption._UPDATE){
					wrapper.get_tv_stat().setText("New Update Exist");
				}else{
					wrapper.get_tv_stat().setText("Down Complete");
				}
			}
		}else{
			if(_mData.get(position).getAllExist() == VolDownOption._DOWN){
				wrapper.get_tv_stat().setText("");
			}else if(_mData.get(position).getAllExist() == VolDownOption._UPDATE){
				wrapper.get_tv_stat().setText("New Update Exist");
			}else{
				wrapper.get_tv_stat().setText("Down Complete");
			}
		}
		

		return row;
	}

	public void notifyDataSetChanged(ArrayList<VolumeData> list){
		// Clearing first replaces the rows instead of appending to them.
		_mData.clear();
		_mData.addAll(list);
		getFilter();
		super.notifyDataSetChanged();
	}
	
	public VolumeData getSelectedRecordInfo(int position){
		return _mData.get(position);
	}
	
	/**
	 * Each getter looks its child up on first use and caches it; a child missing from the layout
	 * stays null and is searched again on each call.
	 */
	public static class ViewWrapper{
		TextView _volName;
		CheckBox _checkbox;
		ImageButton _down;
		ImageButton _info;
		TextView _tv_stat;
		View _base;
		
		public ViewWrapper(View base){
			this._base = base;
		}

		public TextView get_volName() {
			if(_volName == null){
				_volName = (TextView) _base.findViewById(R.id.txttitle);
			}
			return _volName;
		}
		
		public TextView get_tv_stat() {
			if(_tv_stat == null){
				_tv_stat = (TextView) _base.findViewById(R.id.tv_stat);
			}
			return _tv_stat;
		}

		public CheckBox getCheckStat(){
			if(_checkbox == null){
				_checkbox = (CheckBox)_base.findViewById(R.id.chk_volume);
			}
			return _checkbox;
		}
		
		public ImageButton getAuthDown(){
			if(_down == null){
				_down = (ImageButton)_base.findViewById(R.id.btnsongauth_idxdown);
			}
			
			return _down;
		}
		
		public ImageButton getVolInfo(){
			if(_info == null){
				_info = (ImageButton)_base.findViewById(R.id.btnsongauth_volumeinfo);
			}
			return _info;
		}
	}
}
