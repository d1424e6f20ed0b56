/*
 * Shows the given names in the frag_wifilist layout as a plain one-line list and hands user
 * actions to the callback passed to the constructor. A row tap reports the row's position and
 * text, and the cancel button reports its own view.
 */
package ph.welnemex.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ph.welnemex.R;

/**
 * Lists the Wi-Fi Direct device names. A tap on a row or on cancel goes to the callback.
 */
@SuppressLint("ValidFragment")
public class WifiListFragment extends Fragment {
	private ArrayList<CharSequence> _names;
	private ICallbackFragmentToActivity _callback;

	public WifiListFragment(ArrayList<CharSequence> names, ICallbackFragmentToActivity cb) {
		_names = names;
		_callback = cb;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_wifilist, container, false);
		ListView list = (ListView) view.findViewById(R.id.infolist);
		// The adapter reads _names directly, so a row's position is also its index into _names
		// when the row is tapped.
		list.setAdapter(new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_list_item_1, _names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// With names ["TJ_A", "TJ_B"], tapping the second row calls callBack(1, "TJ_B").
				_callback.callBack(position, _names.get(position).toString());
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_callback.clickListener(v);
			}
		});
		return view;
	}
}
