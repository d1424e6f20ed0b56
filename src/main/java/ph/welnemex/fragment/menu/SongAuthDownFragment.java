/*
 * Shows the volumes offered by a web service as a checkable list, and lets the user start a bulk
 * download through the main activity, delete local volume files, view a volume's details, or fetch
 * and open its index PDF. Each refresh follows the same path: setList stops any running query,
 * getMyProgVer reads the local program version, and a new SearchTask fetches the rows off the UI
 * thread. The task sorts the rows into displayable volumes and three file lists, then swaps the
 * list in on the UI thread. The download button passes those shared lists to the main activity.
 * recieveFromWebCom then drives the progress bar from the transfer callbacks and refreshes the
 * list when the transfer ends or fails.
 */
package ph.welnemex.fragment.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.AbsSocketClientManager;
import kr.tj.modcom.socket.struct.ProcessingFileInfoWithTime;
import kr.tj.modcom.util.TjLog;

import ph.welnemex.R;
import ph.welnemex.adapter.VolumeInfoAdapter;
import ph.welnemex.common.FileManagerExt;
import ph.welnemex.common.FilePathConst;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.common.NetworkUtil;
import ph.welnemex.common.ServerURLManager;
import ph.welnemex.common.Utilities;
import ph.welnemex.customview.CustomProgressBar_addState;
import ph.welnemex.data.VolumeData;
import ph.welnemex.data.VolumeData.VolDownOption;
import ph.welnemex.data.VolumeData.VolFileOption;
import ph.welnemex.data.VolumeData.VolumeVersionFile;
import ph.welnemex.data.VolumeData.imgFiles;
import ph.welnemex.data.VolumeData.proFiles;
import ph.welnemex.dialog.AlertObjectDialog;
import ph.welnemex.dialog.CustomProgressDialog;
import ph.welnemex.dialog.VolumeInfoDialog;
import ph.welnemex.fragment.base.AbsMenuBaseFragment;
import ph.welnemex.fragment.nested.ITabManagerCallBack;
import ph.welnemex.net.WifiP2pManagerService;
import ph.welnemex.webcom.AbsDownloadUtility;
import ph.welnemex.webcom.WebComManager;
import ph.welnemex.xmlparse.DataRow;
import ph.welnemex.xmlparse.DataTable;
import ph.welnemex.xmlparse.ReValDataSet;

/**
 * Of the callbacks, only the service and web-com ones act: each can trigger a list refresh, and
 * web-com also updates progress; the socket and tab-refresh callbacks have empty bodies.
 */
@SuppressLint("ValidFragment")
public class SongAuthDownFragment extends AbsMenuBaseFragment implements ITabManagerCallBack {

    /**
     * Used both as the log tag and as the fragment-manager tag for the confirmation dialogs.
     */
    private static final String tag = "SongAuthDownFragment";

    ListView _volumeListView;
    /**
     * The latest list query; setList cancels it if unfinished, and a cancelled AsyncTask runs
     * onCancelled instead of onPostExecute, so it never swaps in its rows.
     */
    SearchTask _searchTask = null;

    int _scrollpoint = 0;
    /**
     * Replaced, not refilled, each time a SearchTask finishes; every handler indexes it by the row
     * position stored as the clicked view's Integer tag.
     */
    private ArrayList<VolumeData> _volumeinfo;
    String _currentVolNo;
    /**
     * Reset to "0000" on every refresh, then taken from the local version file; SearchTask copies
     * it into each proFiles entry it builds.
     */
    String _progver = "0000";
    VolumeData _volData;

    View _headerView;

    Button _btn_allselect, _btn_selectclear;
    Button _btnDel;
    Button _btnsongauth_down;

    CustomProgressBar_addState _customProgressBar;
    Cursor _providerCur;

    VolumeInfoAdapter _volumeAdapter;

    /**
     * When true, the index download, volume info and bulk download actions return without doing
     * anything.
     */
    boolean _blalert = false;


    private List<VolumeVersionFile> _versionFileInfos = null;
    private List<imgFiles> _imgFileInfos = null;
    private List<proFiles> _proFileInfos = null;

    /**
     * Given to the adapter for the controls inside each row; each control is expected to carry its
     * row position as an Integer tag.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        AlertDialog _alertDialog;

        @SuppressLint("CutPasteId")
        @Override
        public void onClick(View v) {
            final int position;

            switch (v.getId()) {

                case R.id.chk_volume:

                    // Toggling a row applies the same state to every row after it. Example: with
                    // five rows all unchecked, clicking row 2 checks rows 2, 3 and 4 and leaves
                    // rows 0 and 1 as they were.
                    position = (Integer) v.getTag();
                    if (_volumeinfo.get(position).getCheckedState() == true) {
                        _volumeinfo.get(position).setCheckedState(false);
                        for (int k = 0; k < _volumeinfo.size(); k++) {
                            if (k > position) {
                                _volumeinfo.get(k).setCheckedState(false);
                            }
                        }

                    } else {
                        _volumeinfo.get(position).setCheckedState(true);
                        for (int k = 0; k < _volumeinfo.size(); k++) {
                            if (k > position) {
                                _volumeinfo.get(k).setCheckedState(true);
                            }
                        }
                    }

                    // The adapter must be told after every change to the checked states, or the
                    // check boxes show stale values.
                    _volumeAdapter.notifyDataSetChanged(_volumeinfo);

                    break;
                case R.id.btnsongauth_idxdown:
                    if (_blalert)
                        return;
                    try {
                        position = (Integer) v.getTag();
                        String idxPath = _volumeinfo.get(position).get_idxpath();
                        // An index path is refused when it is empty, equals the
                        // newline-plus-spaces text, or is shorter than 8 characters; the user gets
                        // a toast and nothing is fetched.
                        if (TextUtils.isEmpty(idxPath) || idxPath.equals("\n    ") || idxPath.length() < 8) {
                            Toast.makeText(_mainActivity, _mainActivity.getResources().getString(R.string.strtoast_common_indexnofile), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // DownTask saves the file under the external Download folder and opens it
                        // as a PDF on success.
                        new DownTask().execute(idxPath);
                    } catch (Exception e) {
                        // Any failure here, such as a missing or non-Integer tag, is only logged.
                        TjLog.d(e.getMessage());
                    }
                    break;
                case R.id.btnsongauth_volumeinfo:
                    if (_blalert)
                        return;

                    try {
                        position = (Integer) v.getTag();
                        VolumeData vData = _volumeinfo.get(position);

                        // The dialog is built from the row's own VolumeData object.
                        VolumeInfoDialog dialog = new VolumeInfoDialog(vData);
                        dialog.show(getFragmentManager(), "volinfo");
                    } catch (Exception e) {
                        TjLog.d(e.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Wired in onCreateView to the select-all, clear, download and delete buttons.
     */
    View.OnClickListener TJButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            try {
                switch (v.getId()) {
                    case R.id.btn_allselect:

                        // Select-all and clear change every row regardless of its download state,
                        // then redraw.
                        for (int i = 0; i < _volumeinfo.size(); i++) {
                            _volumeinfo.get(i).setCheckedState(true);
                        }
                        _volumeAdapter.notifyDataSetChanged(_volumeinfo);

                        break;
                    case R.id.btn_selectclear:

                        for (int i = 0; i < _volumeinfo.size(); i++) {
                            _volumeinfo.get(i).setCheckedState(false);
                        }

                        _volumeAdapter.notifyDataSetChanged(_volumeinfo);
                        break;

                    case R.id.btnsongauth_down:

                        if (_blalert)
                            return;
                        boolean anyToDownload = false;

                        // The download is offered only if at least one checked row has a
                        // getAllExist state other than _NONE.
                        for (int i = 0; i < _volumeinfo.size(); i++) {
                            if (_volumeinfo.get(i).getCheckedState() && _volumeinfo.get(i).getAllExist() != VolDownOption._NONE) {
                                anyToDownload = true;
                                break;
                            }
                        }

                        if (anyToDownload) {
                            AlertObjectDialog dialog = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener() {
                                @Override
                                public void onClick(View touchView, Object object) {
                                    // Only the left (yes) button starts work; any other button id
                                    // falls to default and does nothing here.
                                    switch (touchView.getId()) {
                                        case R.id.commonpopup_leftbtn:
                                            ArrayList<VolumeData> newVolData = new ArrayList<VolumeData>();
                                            // Every row whose filegubun is "I" or "P" is included
                                            // whether checked or not; any other row is included
                                            // only if checked.
                                            for (int i = 0; i < _volumeinfo.size(); i++) {
                                                if (_volumeinfo.get(i).get_filegubun().equals("I")) {
                                                    newVolData.add(_volumeinfo.get(i));
                                                } else if (_volumeinfo.get(i).get_filegubun().equals("P")) {
                                                    newVolData.add(_volumeinfo.get(i));
                                                } else if (_volumeinfo.get(i).getCheckedState()) {
                                                    newVolData.add(_volumeinfo.get(i));
                                                }
                                            }

                                            List<imgFiles> newImgFileInfos = new ArrayList<imgFiles>();
                                            // Image entries already marked _EXIST are left out,
                                            // while the version and pro lists are passed whole.
                                            for (int i = 0; i < _imgFileInfos.size(); i++) {
                                                if (_imgFileInfos.get(i).get_isExist() != VolFileOption._EXIST) {
                                                    newImgFileInfos.add(_imgFileInfos.get(i));
                                                }
                                            }

                                            boolean started = _mainActivity.downVolumeFile(_versionFileInfos, newImgFileInfos, _proFileInfos, newVolData);

                                            // A false return from downVolumeFile is reported with
                                            // the in-progress toast.
                                            if (!started) {
                                                Toast.makeText(_mainActivity, getResources().getString(R.string.strsongauth_toast_songdown_ing_msg), Toast.LENGTH_SHORT).show();
                                            }

                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }, null);

                            dialog.setLeftBtn(View.VISIBLE, getResources().getString(R.string.strmsgbox_common_yes));
                            dialog.setMidBtn(View.GONE, "");
                            dialog.setRightBtn(View.VISIBLE, getResources().getString(R.string.strmsgbox_common_no));
                            dialog.setMsgText(getResources().getString(R.string.strvoldown_info1));
                            dialog.setCancelable(false);
                            dialog.show(getFragmentManager(), tag);

                        } else {
                            Toast.makeText(_mainActivity, _mainActivity.getResources().getString(R.string.strsongauth_toast_notselfile), Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case R.id.btnsongauth_down_del:
                        boolean anyToDelete = false;
                        // Deletion is offered only if at least one checked row has a getAllExist
                        // state other than _DOWN.
                        for (int i = 0; i < _volumeinfo.size(); i++) {
                            if (_volumeinfo.get(i).getCheckedState() && _volumeinfo.get(i).getAllExist() != VolDownOption._DOWN) {
                                anyToDelete = true;
                                break;
                            }
                        }

                        if (anyToDelete) {
                            // Once allowed, files are removed for every checked row, not only the
                            // rows that passed the check above.
                            for (int i = 0; i < _volumeinfo.size(); i++) {
                                if (_volumeinfo.get(i).getCheckedState()) {
                                    for (int j = 0; j < _volumeinfo.get(i).getVolumeFiles().size(); j++) {
                                        String targetPath = FilePathConst.SUPPLY_VOL_PATH + File.separator + _volumeinfo.get(i).getVolumeFiles().get(j).getFileName();

                                        // A file name whose path resolves outside SUPPLY_VOL_PATH,
                                        // for example one with "../" segments, is skipped instead
                                        // of deleted.
                                        if (!isInsideFolder(FilePathConst.SUPPLY_VOL_PATH + File.separator, targetPath)) {
                                            continue;
                                        }

                                        // 한개의 파일을 삭제한다.
                                        FileManagerExt.fileDelete(targetPath);

                                    }
                                }
                            }
                            // After deleting, setList runs a fresh query, which rebuilds the rows.
                            setList();
                        } else {
                            Toast.makeText(_mainActivity, getResources().getString(R.string.strsongauth_toast_notselfile), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Failures in any branch of this listener are logged and otherwise ignored.
                TjLog.d("ERROR : ", e.getMessage());
            }
        }
    };

    /**
     * Both paths are made canonical, so "." and ".." segments and symbolic links are resolved
     * before comparing. A separator is added to the end of the base so the prefix test respects
     * directory bounds. Example: with base "/a/vol/", the target "/a/volume2/x" does not match;
     * without the separator, "/a/vol" would have matched. If canonicalisation fails, the method
     * returns false and the caller skips the file.
     */
    private static boolean isInsideFolder(String basePath, String targetPath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(targetPath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate");

        // _menu is assigned before super.onCreate, so anything the base class does there already
        // sees SONGDOWN.
        _menu = MenuList.SONGDOWN;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_songauth_down, container, false);
        TjLog.d(tag, "onCreateView");

        _volumeListView = (ListView) v.findViewById(R.id.infolist);

        _btnsongauth_down = (Button) v.findViewById(R.id.btnsongauth_down);
        _btnDel = (Button) v.findViewById(R.id.btnsongauth_down_del);

        _btnsongauth_down.setOnClickListener(TJButtonClickListener);
        _btnDel.setOnClickListener(TJButtonClickListener);

        // The delete button starts unselected.
        _btnDel.setSelected(false);

        _btn_allselect = (Button) v.findViewById(R.id.btn_allselect);
        _btn_selectclear = (Button) v.findViewById(R.id.btn_selectclear);
        _btn_allselect.setOnClickListener(TJButtonClickListener);
        _btn_selectclear.setOnClickListener(TJButtonClickListener);

        _mainActivity.setCurrentMenu(this, _mainActivity.getResources().getString(R.string.strtitle_authdown_down));
        // initevent has to run after the list view is found, since it attaches the adapter to
        // _volumeListView and starts the first query.
        initevent();

        return v;
    }

    public void openPDF(String filepath) {
        File file = new File(filepath);

        // A missing file is ignored silently.
        if (file.exists()) {
            // The content Uri comes from Utilities.changeUri; the read-permission flag lets the
            // viewer open it, and NO_HISTORY keeps the viewer off the back stack.
            Uri path = Utilities.changeUri(_mainActivity, filepath);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                // If the device has no PDF viewer, the user sees a toast instead of a crash.
                Toast.makeText(_mainActivity, "There is no viewer for pdf on this phone", Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void onPause() {
        Log.d(tag, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d(tag, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(tag, "onDetach");
        super.onDetach();
    }


    @Override
    public void recieveFromService(int kind, Object value) {
        // Only kind 0 is handled; its value must be an Integer status. Only BANJUGI_ON and ALL_OFF
        // count, and _bfRefreshStatus stops a repeated status from querying again. Example: ON,
        // ON, ALL_OFF refreshes at most twice. Any other status is ignored and leaves
        // _bfRefreshStatus unchanged.
        if (kind == 0) {
            int iStat = (Integer) value;

            if (iStat == WifiP2pManagerService.COM_STATUS_BANJUGI_ON || iStat == WifiP2pManagerService.COM_STATUS_ALL_OFF) {
                if (iStat != _bfRefreshStatus) {
                    _bfRefreshStatus = iStat;

                    setList();
                }
            }
        }
    }

    @Override
    public void recieveFromSocket(int what, AbsSocketClientManager.CallBackData data) {
    }

    /**
     * For request kind 0, bodyType selects a progress event and data carries its payload. For kind
     * 1, bodyType selects an end state, and the list is refreshed afterwards.
     */
    public void recieveFromWebCom(int iReqKind, AbsDownloadUtility.CallBackData data) {
        int bodyType = data.get_bodytype();

        if (iReqKind == 0) { // 다운로드
            switch (bodyType) {
                case 0:
                    TjLog.d(tag, "WEB_SUB_START_ALL");
                    // The total count is applied only when the bar was hidden; if the bar is
                    // already showing, this start event leaves its total unchanged.
                    int iTotalCnt = (Integer) data.get_data();

                    if (_customProgressBar.isShowing()) {

                    } else {
                        _customProgressBar.show();
                        _customProgressBar.setTotal(iTotalCnt);
                    }

                    break;
                case 1:
                    TjLog.d(tag, "WEB_SUB_START");

                    if (_customProgressBar != null) {
                        if (!_customProgressBar.isShowing()) {
                            _customProgressBar.show();
                        }

                        // Each file start resets the bar's maximum from the file info in the
                        // payload.
                        ProcessingFileInfoWithTime pi = (ProcessingFileInfoWithTime) data.get_data();
                        _customProgressBar.setMax(pi);

                    }
                    break;
                case 2:
                    if (_customProgressBar != null) {
                        ProcessingFileInfoWithTime pi = (ProcessingFileInfoWithTime) data.get_data();
                        // Body types 2 and 6 both report progress and differ only in the boolean
                        // flag passed to setProgress.
                        _customProgressBar.setProgress(pi, false);
                    }
                    break;
                case 3:
                    TjLog.d(tag, "WEB_SUB_END");
                    break;
                case 4:
                    // At the end of the whole batch the bar is closed before the completion dialog
                    // opens.
                    _customProgressBar.setProgressEnd();
                    _customProgressBar.dismiss();

                    TjLog.d(tag, "WEB_SUB_END_ALL");

                    // The dialog's callback ignores which view was touched, so any button
                    // refreshes the list.
                    AlertObjectDialog dialog = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener() {
                        @Override
                        public void onClick(View touchView, Object object) {
                            setList();
                        }
                    }, "");
                    dialog.setLeftBtn(View.GONE, "");
                    dialog.setMidBtn(View.VISIBLE, getResources().getString(R.string.strmsgbox_common_confirm));
                    dialog.setRightBtn(View.GONE, "");
                    dialog.setMsgText(getResources().getString(R.string.strvoldown_downinfo_downloadcomplete));
                    dialog.setCancelable(false);
                    dialog.show(getFragmentManager(), tag);
                    break;
                case 5:
                    TjLog.d(tag, "WEB_SUB_PREEXECUTE");
                    if (_customProgressBar != null) {
                        ProcessingFileInfoWithTime pi = (ProcessingFileInfoWithTime) data.get_data();
                        // Body type 5 reports the pre-execute phase and passes the file info to
                        // the bar for display.
                        _customProgressBar.dispPreExcute(pi);
                    }
                    break;
                case 6:
                    if (_customProgressBar != null) {
                        ProcessingFileInfoWithTime pi = (ProcessingFileInfoWithTime) data.get_data();
                        _customProgressBar.setProgress(pi, true);
                    }
                    break;
            }
        } else if (iReqKind == 1) {
            switch (bodyType) {
                case 0:
                    String errMsg = (String) data.get_data();
                    // Body type 0 carries the error text itself.
                    _customProgressBar.setProgressErrEnd(errMsg);
                    break;
                case 1:
                    int ierrno = (Integer) data.get_data();
                    // Body type 1 carries an Integer error number: 1 gets the server-connection
                    // message, and any other number is put into the formatted error text.
                    if (ierrno == 1) {
                        _customProgressBar.setProgressErrEnd(getResources().getString(R.string.strsongauth_toast_ftp_server_conn_error));
                    } else {
                        _customProgressBar.setProgressErrEnd(String.format(getResources().getString(R.string.strsongauth_toast_voldown_error), ierrno));
                    }
                    break;
                case 2:
                    // Body type 2 is a user cancel: the bar is ended normally rather than marked
                    // as an error.
                    Toast.makeText(_mainActivity, getResources().getString(R.string.strsongauth_toast_voldown_cancel), Toast.LENGTH_SHORT).show();
                    _customProgressBar.setProgressEnd();
                    break;
            }

            // Runs after every kind-1 event, including body types not listed above.
            setList();
        }
    }

    private void initevent() {
        Log.d(tag, "initevent");

        // The progress bar's button cancels the transfer through the main activity.
        _customProgressBar = new CustomProgressBar_addState(_mainActivity, new CustomProgressBar_addState.ProgCallBackListener() {
            @Override
            public void onClick(View dummyView) {
                _mainActivity.cancelVolumeFile();
            }
        });

        _volumeinfo = new ArrayList<VolumeData>();
        // The adapter starts out bound to an empty list; the first SearchTask fills it.
        _volumeAdapter = new VolumeInfoAdapter(_mainActivity, R.layout.row_authdown, _volumeinfo, "000", mOnClickListener);

        _volumeListView.setAdapter(_volumeAdapter);

        setList();
    }

    private void setList() {

        TjLog.d(tag, "setList");

        // An unfinished query is cancelled first so an older result cannot overwrite the newer
        // one.
        if (_searchTask != null && _searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            _searchTask.cancel(true);
        }

        // getMyProgVer both reads the version and starts the new SearchTask.
        getMyProgVer();
    }

    /**
     * 버전 파일의 두 번째 줄에서 프로그램 버전을 읽은 뒤 목록 조회를 시작한다.
     */
    private void getMyProgVer() {
        try {
            // Reset first, so a version from an earlier read is not kept once the file is gone.
            _progver = "0000";
            File file = new File(FilePathConst.SUPPLY_VOL_PATH + File.separator + "tkr-306p_prog.ver");
            if (file.exists()) {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                String line = "";
                int count = 0;
                // All lines are read, but only the second is kept, with "ver=" removed wherever it
                // appears. Example: a second line of "ver=1234" gives "1234". A file with fewer
                // than two lines leaves "0000".
                while ((line = br.readLine()) != null) {
                    if (++count == 2) {
                        _progver = line.replace("ver=", "");
                        TjLog.d("verfile result: " + _progver);
                    }
                }

                fr.close();
                br.close();
            }

        } catch (Exception e) {

        }
        // A new task is made for each refresh because an AsyncTask instance can be executed only
        // once.
        _searchTask = new SearchTask();
        _searchTask.execute(new String[0]);
    }

    /**
     * Collects rows into its own mlist in doInBackground and hands them over in onPostExecute on
     * the UI thread; the three shared file lists, however, are replaced directly from the
     * background thread.
     */
    private class SearchTask extends AsyncTask<String, Void, String> {
        ArrayList<VolumeData> mlist = new ArrayList<VolumeData>();
        private CustomProgressDialog _Progress;


        @Override
        protected void onPreExecute() {
            // Each run gets a new progress dialog, shown until the result is handed over or the
            // task is cancelled.
            _Progress = new CustomProgressDialog(_mainActivity);

            if (_Progress.isShowing()) {
                _Progress.cancel();
            }

            _Progress.setText(getResources().getString(R.string.strcommon_downloing));

            _Progress.setCancelable(false);
            _Progress.showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            TjLog.d(tag, "Thread doInBackground");
            String returnval = "";
            try {
                // An exception here leaves the empty result, which showSongListAdapter reports as
                // a network problem.
                returnval = setListDB();
            } catch (Exception e) {
                TjLog.d("setListDB", e.getMessage());

                if (_Progress.isShowing()) {
                    _Progress.dismiss();
                }
            }

            return returnval;
        }

        @Override
        protected void onPostExecute(String result) {

            showSongListAdapter(result);
        }

        @Override
        protected void onCancelled() {
            if (_Progress.isShowing()) {
                _Progress.dismiss();
            }
        }

        /**
         * 서버에서 볼륨 목록을 받아 종류별 목록에 나눠 담는다.
         *
         * @return 조회 결과 코드
         */
        private String setListDB() {
            // Stays empty unless the server answered, which is what triggers the retry toast
            // later.
            String resultCode = "";
            try {
                // Filled here off the UI thread; showSongListAdapter hands it over on the UI thread.
                mlist.clear();
                _versionFileInfos = new ArrayList<VolumeVersionFile>();
                _imgFileInfos = new ArrayList<imgFiles>();
                _proFileInfos = new ArrayList<proFiles>();

                VolumeData volume = null;
                String strProgVer = "0000";
                String strImgVer = "0000";

                // Unless the network status is BANJUGI_ON, the program and image versions come
                // from the global info when present; in every other case both stay "0000".
                if (_mainActivity.getNetStatus() != WifiP2pManagerService.COM_STATUS_BANJUGI_ON) {
                    if (GlobalVar.getInstance().get_banjugiInfo() != null) {
                        strProgVer = GlobalVar.getInstance().get_banjugiInfo().get_strProgVer();
                        strImgVer = GlobalVar.getInstance().get_banjugiInfo().get_strImgVer();
                    }
                }

                ReValDataSet res = WebComManager.getWebCom(WebComManager.WEB_COM_WEBSERVICE).getVolumeList(strProgVer, strImgVer);
                // The check value becomes the task's result; only an empty value is treated as a
                // failure.
                resultCode = res.get_reChkVal();

                DataTable table = res.get_reVal();
                // With no table, the task returns with empty lists, so the screen shows no rows.
                if (table == null)
                    return resultCode;

                SparseArray<DataRow> rows = table.get_rows();
                if (rows.size() < 0) return resultCode;

                // Rows are routed by FileGubun: "C" becomes an unchecked VolumeData row on screen,
                // "P" becomes a proFiles entry carrying the local _progver, "I" becomes an
                // imgFiles entry, and anything else becomes a version file. If an exception occurs
                // partway, the rows already routed stay in the lists.
                for (int i = 0; i < rows.size(); i++) {
                    //다운받을수 있는곡 정보
                    DataRow rowVal = rows.get(i);
                    if (rowVal.getValue("FileGubun").equals("C")) {
                        volume = new VolumeData(0, rowVal.getValue("modelgubun"), rowVal.getValue("Version"), rowVal.getValue("Subject"), rowVal.getValue("FileGubun"),
                                rowVal.getValue("FilePath"), rowVal.getValue("idxPath"), false);
                        mlist.add(volume);
                    } else if (rowVal.getValue("FileGubun").equals("P")) {
                        _proFileInfos.add(new proFiles(rowVal.getValue("Version"), rowVal.getValue("FileGubun"), rowVal.getValue("FilePath"), _progver));
                    } else if (rowVal.getValue("FileGubun").equals("I")) {
                        _imgFileInfos.add(new imgFiles(rowVal.getValue("Version"), rowVal.getValue("FileGubun"), rowVal.getValue("FilePath")));
                    } else {
                        _versionFileInfos.add(new VolumeVersionFile(rowVal.getValue("FilePath"), rowVal.getValue("FileGubun")));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (_Progress.isShowing()) {
                    _Progress.dismiss();
                }
            }
            return resultCode;
        }

        private void showSongListAdapter(String result) {
            TjLog.d("showSongListAdapter");
            // The toast does not stop the swap, so a failed query clears the list.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(_mainActivity, getResources().getString(R.string.strtoast_common_badnetwork_retry), Toast.LENGTH_SHORT).show();
            }

            // Done here on the UI thread, so the adapter and click handlers never see a list that
            // is still being filled.
            _volumeinfo = mlist;
            _volumeAdapter.notifyDataSetChanged(_volumeinfo);

            if (_Progress.isShowing()) {
                _Progress.dismiss();
            }
        }
    }

    /**
     * 백그라운드 다운로드 작업.
     */
    private class DownTask extends AsyncTask<String, String, String> {
        /**
         * mFilename is set from the requested path, mSavepath is the external Download folder, and
         * _isStoped is set when the dialog is cancelled and checked by the copy loop.
         */
        ProgressDialog mDlg;
        private String mFilename = "";
        private String mSavepath = Environment.getExternalStorageDirectory() + "/Download";
        boolean _isStoped = false;

        /**
         * 다이얼로그 등을 보여줍니다.
         */
        @Override
        protected void onPreExecute() {
            /**
             * 프로그레스 다이얼로그 설정을 합니다.
             */
            mDlg = new ProgressDialog(_mainActivity);
            mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDlg.setMessage("Start");
            mDlg.setCancelable(true);
            mDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    _isStoped = true;
                }
            });
            mDlg.show();
            super.onPreExecute();
        }

        /**
         * 네트워크 작업등 각각의 쓰레드가 수행할 내용등을 설정합니다.
         */
        @Override
        protected String doInBackground(String... param) {
            // Result codes: "10" no connection, "1" not found, "2" any other bad status, "3"
            // cancelled, "99" saved. On a caught exception the result stays "0", which
            // onPostExecute reports as a download error.
            String sDownResult = "0";
            String filePath = param[0];
            int status = NetworkUtil.getConnectivityStatus(_mainActivity);
            if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
                return "10";
            }

            HttpURLConnection conn = null;
            InputStream is = null;
            RandomAccessFile outStream = null;
            try {

                // The name keeps its leading separator; for example "docs/a.pdf" gives "/a.pdf".
                mFilename = filePath.substring(filePath.lastIndexOf(File.separator), filePath.length());
                Thread.sleep(100);
                // The whole path is encoded in EUC-KR as a single segment, and "+" is turned back
                // into "%20" because URLEncoder writes spaces as "+". Example: "a b/c.pdf" becomes
                // "a%20b%2Fc.pdf".
                String strurl = ServerURLManager.getURL(ServerURLManager.KIND_DOWN) + "/" + URLEncoder.encode(filePath, "euc-kr").replaceAll("\\+", "%20");
                URL url = new URL(strurl);

                conn = (HttpURLConnection) url.openConnection();
                int responseCode = conn.getResponseCode();

                // 정상 응답은 200 또는 206 이다.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // The content length is the denominator for the percentage below.
                    int totalBytes = conn.getContentLength();
                    File dir = new File(mSavepath);
                    if (!dir.exists()) {
                        // The folder and file are created if missing before the file is opened for
                        // writing.
                        dir.mkdirs();
                    }
                    File fileSave = new File(mSavepath + "/" + mFilename);

                    if (!fileSave.exists()) {
                        fileSave.createNewFile();
                    }
                    is = conn.getInputStream();
                    outStream = new RandomAccessFile(fileSave, "rw");
                    // An older, longer copy must not leave its tail behind.
                    outStream.setLength(0);

                    // UI 업데이트
                    int read = 0;
                    long total = 0;
                    byte[] buffer = new byte[1024];
                    // The maximum is fixed at 100, so progress is reported as a percentage.
                    publishProgress(new String[]{"max", String.valueOf(100)});
                    while (true) {
                        read = is.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        // Cancellation is checked after each read, before that chunk is written;
                        // the streams are closed and "3" is returned, and onPostExecute then
                        // deletes the partial file.
                        if (_isStoped) {
                            if (conn != null) {
                                conn.disconnect();
                            }
                            outStream.close();
                            if (is != null) {
                                is.close();
                            }
                            return "3";
                        }
                        outStream.write(buffer, 0, read);
                        total += read;
                        // The product is computed as a long, so large files do not overflow int.
                        // Example: 512 of 2048 bytes gives 512*100/2048 = 25.
                        publishProgress(new String[]{"progress", String.valueOf(total * 100 / totalBytes), mFilename});
                    }

                    outStream.close();

                    if (is != null) {
                        is.close();
                    }
                    sDownResult = "99";
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    return "1";
                } else {
                    return "2";
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interruption or I/O failure the dialog is closed here, and "0" is returned.
                if (mDlg.isShowing()) {
                    mDlg.dismiss();
                }
            } catch (IOException e) {
                if (mDlg.isShowing()) {
                    mDlg.dismiss();
                }
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early returns; errors while closing are
                // ignored.
                try {
                    if (outStream != null) outStream.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return sDownResult;

        }

        /**
         * 각각의 쓰레드가 진행되는 중간 중간 다이얼로그상의 진행바등 각각의 내용을 수정합니다.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // A "progress" update carries the percentage and the file name; a "max" update carries
            // only the new maximum.
            if (progress[0].equals("progress")) {
                mDlg.setProgress(Integer.parseInt(progress[1]));
                mDlg.setMessage(progress[2]);
            } else if (progress[0].equals("max")) {
                mDlg.setMax(Integer.parseInt(progress[1]));
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(_mainActivity, _mainActivity.getResources().getString(R.string.strtoast_common_getdownloadfile_err), Toast.LENGTH_SHORT).show();
            } else if (result.equals("99")) {
                try {
                    // The file is opened from the same path it was saved to.
                    openPDF(mSavepath + "/" + mFilename);
                } catch (Exception e) {
                    Toast.makeText(_mainActivity, _mainActivity.getResources().getString(R.string.strtoast_common_opendownloadfile_err), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else if (result.equals("1")) {
                Toast.makeText(_mainActivity, _mainActivity.getResources().getString(R.string.strtoast_common_nodowndata), Toast.LENGTH_SHORT).show();
            } else if (result.equals("2")) {
                Toast.makeText(_mainActivity, _mainActivity.getResources().getString(R.string.strtoast_common_download_err), Toast.LENGTH_SHORT).show();
            } else if (result.equals("3")) {
                Toast.makeText(_mainActivity, _mainActivity.getResources().getString(R.string.strtoast_common_download_cancel), Toast.LENGTH_SHORT).show();
                // After a cancel, the partly written file is removed.
                File f = new File(mSavepath + "/" + mFilename);
                if (f.exists()) {
                    f.delete();
                }
            } else if (result.equals("10")) {
                Toast.makeText(_mainActivity, _mainActivity.getResources().getString(R.string.strtoast_common_badnetwork_retry), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(_mainActivity, _mainActivity.getResources().getString(R.string.strtoast_common_download_err), Toast.LENGTH_SHORT).show();
            }

            // The dialog is closed whatever the result was.
            if (mDlg.isShowing()) {
                mDlg.dismiss();
            }

        }
    }

    /**
     * Tab refresh requests are accepted and ignored.
     */
    @Override
    public void completeTabRefresh(int tab) {
    }

}
