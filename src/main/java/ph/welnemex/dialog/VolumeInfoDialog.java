/*
 * Lists the songs of one volume in a full-screen, untitled dialog with a transparent background.
 * The volume comes in through the constructor, and with none both onCreate and onCreateView close
 * the dialog. onCreateView builds the list and calls initevent, which attaches the adapter and
 * starts SearchTask. The task shows a progress dialog, fetches the song rows from the web service
 * on a background thread into _listdata, then on the UI thread hands the list to the adapter, sets
 * the empty-list text and closes the progress dialog.
 */
package ph.welnemex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.tj.modcom.util.TjLog;

import ph.welnemex.MainActivity;
import ph.welnemex.R;
import ph.welnemex.adapter.VolumeSongAdapter;
import ph.welnemex.data.ListSongData;
import ph.welnemex.data.VolumeData;
import ph.welnemex.listener.OnSingleClickListener;
import ph.welnemex.webcom.IWebComRequest;
import ph.welnemex.webcom.WebComManager;
import ph.welnemex.xmlparse.DataRow;
import ph.welnemex.xmlparse.DataTable;
import ph.welnemex.xmlparse.ReValDataSet;

/**
 * 볼륨곡정보 Dialog
 */
@SuppressLint("ValidFragment")
public class VolumeInfoDialog extends DialogFragment {
    private static final String TAG= "VolumeInfoDialog";

    ListView _listview;
    VolumeSongAdapter _listAdapter;
    protected MainActivity _mainActivity;
    Context _context;

    View _footerView;
    TextView _emptyText;
    /**
     * Filled by setListDB on the background thread and read by showSongListAdapter on the UI
     * thread; AsyncTask runs doInBackground before onPostExecute, so the reader sees the finished
     * list. Rows are only appended here, never cleared.
     */
    private ArrayList<ListSongData> _listdata = new ArrayList<ListSongData>();

    VolumeData _voldata;

    /**
     * The volume is held only in a field, not in an argument bundle, so a dialog the system
     * restores uses the no-argument constructor and has none.
     */
    public VolumeInfoDialog(VolumeData vd){
        _voldata = vd;
    }

    /** For the system's restore: with no volume the dialog closes itself. */
    public VolumeInfoDialog() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate; the cast throws ClassCastException if the host activity is
        // not a MainActivity.
        _mainActivity = (MainActivity) getActivity();
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
        // Closing here pairs with the null view returned by onCreateView, so a restored dialog
        // without a volume never shows.
        if (_voldata == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the window's content is set, which happens later when the
        // fragment attaches its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets the layout's own background shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (_voldata == null) return null;
        View view = inflater.inflate(R.layout.dialog_volumeinfo, container, false);
        TjLog.d(TAG, "Start");

        _context = this.getActivity();

        View btnClose = view.findViewById(R.id.btndialog_close);
        btnClose.setOnClickListener(TJSubButtonClickListener);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Appends the subject in parentheses to the layout's title text, so a title "Volume" and
        // subject "12" read "Volume (12)".
        tvTitle.setText(tvTitle.getText()+" ("+_voldata.get_subject()+")");

        _listview = (ListView) view.findViewById(R.id.infolist);
        _listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        _emptyText = (TextView)view.findViewById(R.id.tvempty_text);

        initevent();

        return view;
    }

    /**************************************************
     * 목록뷰 이벤트처리를 진행한다.
     **************************************************/
    private void initevent() {
        _listAdapter = new VolumeSongAdapter(_context, R.layout.row_songinfo);
        // A new adapter that reports no rows gets the empty TextView attached, which stays visible
        // until showSongListAdapter fills the list.
        if(_listAdapter.getCount() == 0 || _listAdapter.isEmpty()){
            _listview.setEmptyView(_emptyText);
        }
        _listview.setAdapter(_listAdapter);

        // Returns at once; the rows arrive later through SearchTask's onPostExecute.
        setList();
    }

    /**************************************************
     * 볼륨곡 목록을 불러온다.
     **************************************************/
    private void setList() {
        SearchTask st = new SearchTask();
        st.execute();
    }

    OnSingleClickListener TJSubButtonClickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btndialog_close:
                    dismiss();
                    break;
            }
        }
    };

    /**************************************************
     * 백그라운드에서 목록정보를 받는 작업을 진행한다.
     **************************************************/
    private class SearchTask extends AsyncTask<String, Void, Boolean> {
        int _allCnt;
        // No reply from the web service, or no volume number to ask for.
        boolean _failed;
        CustomProgressDialog _Progress;
        @Override
        protected void onPreExecute() {
            _Progress = new CustomProgressDialog(_mainActivity);
            _Progress.setText(getResources().getString(R.string.strcommon_loding));
            // Not cancelable, so the user cannot dismiss it mid-fetch; only the finally block in
            // showSongListAdapter closes it.
            _Progress.setCancelable(false);
            if (!_Progress.isShowing())
                _Progress.showDialog();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // 목록은 Web에서 읽는다.
            setListDB();
            // Always true. A failed fetch leaves the list empty and sets _failed, which
            // showSongListAdapter reports instead of "no songs".
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == true) {
                showSongListAdapter();
            }
        }

        private void setListDB() {
            try {
                IWebComRequest webcom = WebComManager.getWebCom(WebComManager.WEB_COM_WEBSERVICE);
                // The request uses the first six characters of the version name, so "1234567" asks
                // for "123456"; a shorter or null name throws, and the catch below sets _failed.
                ReValDataSet res = webcom.getVolumeSongList(_voldata.getVersionName().substring(0,6));
                // TextUtils.isEmpty treats null as empty, so a missing or blank check value marks
                // the fetch failed even if rows come back.
                _failed = TextUtils.isEmpty(res.get_reChkVal());
                DataTable reVal = res.get_reVal();

                // A null table adds nothing and leaves _failed as set above.
                if (reVal != null) {
                    SparseArray<DataRow> rows = reVal.get_rows();

                    if (rows.size() >= 0) {

                        String songno = "";
                        String country = "";
                        String title = "";
                        String singer = "";
                        String theme = "";
                        String songtype = "";

                        // SparseArray.get looks up by key, not position, so this relies on rows
                        // keyed 0 to size-1; a gap returns null, the getValue call throws, and the
                        // catch marks the fetch failed while keeping the rows already added.
                        for (int i = 0; i < rows.size(); ++i) {


                            songno = rows.get(i).getValue("songno");
                            country = rows.get(i).getValue("countrycode");
                            title = rows.get(i).getValue("title");
                            singer = rows.get(i).getValue("singer");
                            theme = rows.get(i).getValue("themecode");
                            songtype = rows.get(i).getValue("songtype");

                            // Constructor order is song number, country, title, singer, theme,
                            // song type.
                            _listdata.add(new ListSongData(songno, country, title, singer, theme, songtype));
                        }
                    }
                }
            } catch (Exception ex) {
                TjLog.d(ex.getMessage());
                _failed = true;
            }
        }

        private void showSongListAdapter() {
            try {
                if(_listdata.size() == 0) {
                    // An empty list reads as a network problem when the fetch failed and as "no
                    // songs in this volume" otherwise; for example, a thrown exception sets
                    // _failed and shows the retry text.
                    _emptyText.setText(_context.getResources().getString(_failed ? R.string.strtoast_common_badnetwork_retry : R.string.strtext_empty_notexist_volumesong));
                }else{
                    // Clears the empty text once rows exist.
                    _emptyText.setText("");
                }
                // Reattaches the adapter if the list has none.
                if (_listview.getAdapter() == null)
                    _listview.setAdapter(_listAdapter);
                // Passes the collected list to the adapter so it can redraw the rows.
                _listAdapter.notifyDataSetChanged(_listdata);
            } catch (Exception ex) {
                TjLog.d(TAG, ex.getMessage());
            }
            finally {
                // In finally, so the progress dialog closes even when updating the list throws.
                if (_Progress.isShowing())
                    _Progress.dismiss();
            }
        }
    }
}
