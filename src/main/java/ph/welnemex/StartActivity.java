/*
 * Acts as a launch screen. On creation it steps aside if the app's MainActivity already heads a
 * task holding more than one activity; otherwise it makes sure nine runtime permissions are
 * granted before any setup runs. Setup waits briefly, checks connectivity and, when connected,
 * runs StartTask on a background thread to ask the web service whether this build's version code
 * is current. showview routes the returned pair of task kind and check value either straight to
 * MainActivity or to a non-cancelable dialog whose buttons open MainActivity, open the store page,
 * retry setup or close. A stopped flag kept by the lifecycle callbacks holds back a result that
 * arrives while the screen is hidden and replays it on the next resume.
 */
package ph.welnemex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import kr.tj.modcom.util.TjLog;

import ph.welnemex.common.GlobalVar;
import ph.welnemex.common.NetworkUtil;
import ph.welnemex.common.TjPackageManager;
import ph.welnemex.dialog.AlertObjectDialog;
import ph.welnemex.filemanager.DBFileManager;
import ph.welnemex.db.MySQLiteOpenHelper;
import ph.welnemex.webcom.IWebComRequest;
import ph.welnemex.webcom.WebComManager;

public class StartActivity extends FragmentActivity {
    private final static String TAG = "StartActivity";
    private final String TASK_VERCHECK = "versionCheck",
            TASK_UPDATE_SONGDATA = "updateSongData",
            TASK_UPDATE_NOTICE = "noticeinfo",
            TASK_UPDATE_MODEL = "updatemodelData";

    Context _context;
    Handler _handler;
    TextView _tvLoadMsg;
    ProgressBar _progress;
    /**
     * True from onStop until the next onStart. showview reads it to decide whether to act on a
     * result now or defer it.
     */
    private boolean _saveInstanceState;
    String _gcmMsg, _RegID = "";

    /**
     * Together with _result, holds a deferred version-check result. onResume replays _result only
     * while this flag is set and the array is non-empty.
     */
    private boolean _showflag = false;
    String _result[] = null;
    /**
     * Delay in milliseconds before the connectivity check runs, applied on first setup and on each
     * retry.
     */
    long CHECK_DELAY_MS = 500;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _saveInstanceState = false;

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);

        // Leaves at once when a running task's base activity is this app's MainActivity and that
        // task holds more than one activity, so launching again does not rebuild setup over a live
        // session. Returning here also skips the layout, permission and setup steps.
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity.getClassName().equals(getPackageName() + ".MainActivity") && task.numActivities > 1) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_start);
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

        _progress = (ProgressBar) findViewById(R.id.commonprogbar);
        _tvLoadMsg = (TextView) findViewById(R.id.start_loading);
        _context = this;

        checkPermission();
        startGCM();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // Below API 23 permissions are granted at install, so setup starts directly. From 23 on,
        // setup starts only when all nine are already held.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    ) {
                initAction();
            } else {
                // The rationale toast depends on write storage alone, while the request below
                // still asks for all nine at once under request code 300.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    Toast.makeText(this, "Read/Write external storage", Toast.LENGTH_SHORT).show();

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECORD_AUDIO}, 300);
            }
        } else {
            initAction();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request lists read storage before write storage, unlike the check above, but every
        // index from 0 through 8 must be granted, so the order does not change the outcome. If any
        // permission is refused, only a log line follows: initAction does not run and the loading
        // screen stays as it is.
        if (requestCode == 300) {
            // grantResults is empty when the permission request was interrupted
            if (grantResults.length >= 9
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED
                    && grantResults[4] == PackageManager.PERMISSION_GRANTED
                    && grantResults[5] == PackageManager.PERMISSION_GRANTED
                    && grantResults[6] == PackageManager.PERMISSION_GRANTED
                    && grantResults[7] == PackageManager.PERMISSION_GRANTED
                    && grantResults[8] == PackageManager.PERMISSION_GRANTED
                    ) {
                initAction();
            } else {
                Log.d(TAG, "Permission always deny");
            }
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        TjLog.d(TAG, "onStop");
        _saveInstanceState = true;
        super.onStop();
    }

    @Override
    protected void onStart() {
        TjLog.d(TAG, "onStart");
        _saveInstanceState = false;
        super.onStart();
    }

    @Override
    protected void onResume() {
        TjLog.d(TAG, "onResume");
        super.onResume();

        // Replays a result that showview stored while stopped. onStart has already cleared
        // _saveInstanceState by now, so showview acts on the result and resets _showflag, and each
        // stored result is shown once.
        if (_showflag && _result != null && _result.length > 0) {
            showview(_result);
        }
    }


    private void startGCM() {
        TjLog.d(TAG, "regID:" + _RegID);
    }

    View.OnClickListener mDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private void initAction() {
        // Session fields and the server type, once storage may be read.
        GlobalVar.getInstance().initialize();
        DBFileManager.getInstance().isCheckDB(this, MySQLiteOpenHelper.DB_USERDATA);

        // Posts _networkCheck after CHECK_DELAY_MS milliseconds. The retry button of the network
        // dialog calls initAction again, so each retry waits again and repeats the check.
        _handler = new Handler();
        _handler.postDelayed(_networkCheck, CHECK_DELAY_MS);
    }


    private void asyncAction() {
        // The installed version code, turned into a string, becomes params[0] of the task.
        new StartTask().execute(String.valueOf(TjPackageManager.getInstance().getVersionCode(this)));
    }

    /**
     * Checks the network connection and starts the version check.
     */
    Runnable _networkCheck = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {

            // Runs on the main thread through the handler. With no connection, the network dialog
            // (kind 4) lets the user retry or go on to MainActivity anyway.
            if (NetworkUtil.getConnectivityStatus(StartActivity.this) == NetworkUtil.TYPE_NOT_CONNECTED)
                showAlertDlg(4);
            else
                asyncAction();

        }
    };

    /**
     * Runs the version check against the web service.
     */
    private class StartTask extends AsyncTask<String, String, String[]> {

        IWebComRequest _ws = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With a maximum of 1, the step value "1" published in doInBackground already fills
            // the bar, and ProgressBar clamps larger values such as "4" to the maximum.
            _progress.setMax(1);
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Returns a pair: index 0 names the task kind, and index 1 holds the check value from
            // the service, which showview matches against its known codes.
            String[] reVal = new String[2];
            _ws = WebComManager.getWebCom(WebComManager.WEB_COM_WEBSERVICE);

            // values[0] is the message text and values[1] the progress step, which
            // onProgressUpdate parses as an int on the main thread.
            publishProgress(getResources().getString(R.string.start_versioncheck), "1");

            reVal[0] = TASK_VERCHECK;
            reVal[1] = _ws.versionCheck("ANDROID_SNS", params[0]).get_reChkVal();

            return reVal;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, so showview may start activities and show
            // dialogs directly from here.
            publishProgress(getResources().getString(R.string.start_sync_songdata), "4");
            showview(result);

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            _tvLoadMsg.setText(values[0]);
            _progress.setProgress(Integer.parseInt(values[1]));
            super.onProgressUpdate(values);
        }

    }

    private void goMain() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in this task is brought forward
        // with the activities above it removed, and it receives the intent through onNewIntent
        // instead of being recreated. finish then drops this screen so Back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        finish();
    }

    private void goMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme opens this package's store listing. The screen then finishes, so
        // coming back does not show the version dialog again.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
        finish();
    }

    private void showview(String[] result) {
        try {
            _result = result;
            // Set only while stopped, so onResume replays a stored result once.
            _showflag = _saveInstanceState;

            if (!_saveInstanceState) {
                String strKind = "";      // task kind (versionCheck, ...)
                String strChkVal = "";    // value returned by the service

                // Only a two-element result whose kind is TASK_VERCHECK is acted on; anything else
                // is stored and dropped without a dialog. Example: {"versionCheck","99"} goes
                // straight to MainActivity, "88" shows the new-version dialog, "20" the web
                // service error dialog, and any other value such as "0" the version error dialog.
                if (result.length == 2) {
                    strKind = result[0];
                    strChkVal = result[1];

                    if (strKind.equals(TASK_VERCHECK)) {
                        if (strChkVal.equals("99")) {
                            goMain();
                        } else if (strChkVal.equals("88")) {
                            showAlertDlg(0);
                        } else if (strChkVal.equals("20")) {
                            showAlertDlg(3);
                        } else {
                            showAlertDlg(1);
                        }
                    }
                }
            }
        } catch (Exception err) {
            TjLog.d(TAG, "ERROR - " + err.getMessage());
        }
    }

    /**
     * Each kind builds a non-cancelable AlertObjectDialog, so the user must pick a button. The
     * kind is also handed to the dialog, and the tag given to show tells the instances apart.
     */
    private void showAlertDlg(int kind) {
        AlertObjectDialog dialog;
        switch (kind) {
            case 0: // new version available
                dialog = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener() {
                    @Override
                    public void onClick(View v, Object extraData) {
                        switch (v.getId()) {
                            // Cancel still continues to MainActivity with the current version,
                            // while confirm leaves for the store.
                            case R.id.commonpopup_leftbtn:
                                goMain();
                                break;
                            case R.id.commonpopup_rightbtn:
                                goMarket();
                                break;
                        }
                    }
                }, kind);

                dialog.setLeftBtn(View.VISIBLE, getResources().getString(R.string.strcommon_cancel));
                dialog.setMidBtn(View.GONE, "");
                dialog.setRightBtn(View.VISIBLE, getResources().getString(R.string.strcommon_confirm));
                dialog.setMsgText(getResources().getString(R.string.alertdlg_msg_versioncheck));
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "go_market");
                break;
            // Kinds 1 and 2 share buttons and differ only in message and tag: yes continues to
            // MainActivity and no closes this screen.
            case 1: // version check error
            case 2: // list update error
                dialog = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener() {
                    @Override
                    public void onClick(View v, Object extraData) {
                        switch (v.getId()) {
                            case R.id.commonpopup_leftbtn:
                                goMain();
                                break;
                            case R.id.commonpopup_rightbtn:
                                finish();
                                break;
                        }
                    }
                }, kind);

                dialog.setLeftBtn(View.VISIBLE, getResources().getString(R.string.strcommon_yes));
                dialog.setMidBtn(View.GONE, "");
                dialog.setRightBtn(View.VISIBLE, getResources().getString(R.string.strcommon_no));
                if (kind == 1)
                    dialog.setMsgText(getResources().getString(R.string.alertdlg_msg_versionerr));
                else
                    dialog.setMsgText(getResources().getString(R.string.alertdlg_msg_listupdate));

                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), kind == 1 ? "version_err" : "update_err");

                break;
            // Same buttons as kinds 1 and 2 with the web service message, shown when the service
            // answers "20".
            case 3: // web service error

                dialog = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener() {
                    @Override
                    public void onClick(View v, Object extraData) {
                        switch (v.getId()) {
                            case R.id.commonpopup_leftbtn:
                                goMain();
                                break;
                            case R.id.commonpopup_rightbtn:
                                finish();
                                break;
                        }
                    }
                }, kind);

                dialog.setLeftBtn(View.VISIBLE, getResources().getString(R.string.strcommon_yes));
                dialog.setMidBtn(View.GONE, "");
                dialog.setRightBtn(View.VISIBLE, getResources().getString(R.string.strcommon_no));
                dialog.setMsgText(getResources().getString(R.string.alertdlg_msg_webserviceerror));
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "webservice err");
                break;
            case 4: // check network
                dialog = new AlertObjectDialog(new AlertObjectDialog.ObjectCallBackListener() {

                    @Override
                    public void onClick(View v, Object extraData) {
                        switch (v.getId()) {
                            case R.id.commonpopup_leftbtn:
                                goMain();
                                break;
                            // Retry reruns initAction, which repeats the global and database setup
                            // before posting the delayed connectivity check again.
                            case R.id.commonpopup_rightbtn:
                                initAction();
                                break;
                        }
                    }
                }, kind);

                dialog.setLeftBtn(View.VISIBLE, getResources().getString(R.string.strcommon_cancel));
                dialog.setMidBtn(View.GONE, "");
                dialog.setRightBtn(View.VISIBLE, getResources().getString(R.string.strcommon_retry));
                dialog.setMsgText(getResources().getString(R.string.alertdlg_msg_network));
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "network_err");
                break;
        }
    }

}
