/*
 * Launches StartActivity the way the launcher does and checks where its version check leads:
 * straight to MainActivity, to the store, through an error dialog, or nowhere. setUp only runs
 * Host.prepare(), so the web service answers unless a test releases it. Each test changes one host
 * condition before launch(): the versionCode, the active network or the running tasks. answer()
 * waits for a tagged dialog, checks its message and taps a button; started() waits for
 * StartActivity to finish and pops the next started intent.
 */
package ph.welnemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.welnemex.common.GlobalVar;

/** J1: the launcher activity's version check against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    Application _app;
    StartActivity _start;

    @Before
    public void setUp() throws Exception {
        _app = Host.prepare();
    }

    @After
    public void tearDown() {
        Host.release();
    }

    private void launch() throws Exception {
        // The launch intent is resolved from the manifest's launcher entry, and Host.launch builds
        // whichever activity it names.
        _start = Host.launch(_app.getPackageManager().getLaunchIntentForPackage(_app.getPackageName()));
    }

    /** Waits for the dialog under tag, checks its text and taps its button. */
    private void answer(String tag, int msg, int btn) throws Exception {
        // 15 s leaves room for the version request; a dialog that never shows fails at
        // assertNotNull with the tag as message.
        Host.waitFor(() -> Host.dialog(_start, tag) != null, 15000);
        View d = Host.dialog(_start, tag);
        assertNotNull(tag, d);
        assertEquals(_app.getString(msg), ((TextView) d.findViewById(R.id.commonpopup_msg)).getText().toString());
        d.findViewById(btn).performClick();
    }

    private Intent started() throws Exception {
        Host.waitFor(() -> _start.isFinishing(), 15000);
        return shadowOf(_app).getNextStartedActivity();
    }

    @Test
    public void latestVersionOpensMain() throws Exception {
        // Set to 0 first, so the assertion below shows that the launch itself set INIT_CONNECT.
        GlobalVar.getInstance().set_connectmodeflag(0);
        launch();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(GlobalVar.INIT_CONNECT, GlobalVar.getInstance().get_connectmodeflag());
        assertEquals("AP", GlobalVar.getInstance().get_comMode());
    }

    @Test
    public void olderVersionOffersStore() throws Exception {
        // Lowering the installed versionCode to 0 makes the app older than the version the web
        // service reports.
        shadowOf(_app.getPackageManager()).getInternalMutablePackageInfo(_app.getPackageName()).versionCode = 0;
        launch();
        answer("go_market", R.string.alertdlg_msg_versioncheck, R.id.commonpopup_rightbtn);
        assertEquals("market://details?id=ph.welnemex", started().getDataString());
    }

    @Test
    public void noAnswerShowsVersionError() throws Exception {
        // Stopping the web service before launch leaves the version request unanswered; the left
        // button carries on to MainActivity regardless.
        Host.release();
        launch();
        answer("version_err", R.string.alertdlg_msg_versionerr, R.id.commonpopup_leftbtn);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void noNetworkThenRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // No active network at launch shows network_err; the saved network is put back before
        // tapping retry, so the retry gets through.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        Host.waitFor(() -> Host.dialog(_start, "network_err") != null, 5000);
        shadowOf(cm).setActiveNetworkInfo(net);
        answer("network_err", R.string.alertdlg_msg_network, R.id.commonpopup_rightbtn);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void mainTaskAlreadyRunningLeavesAtOnce() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(_app, MainActivity.class);
        task.numActivities = 2;
        // A task based on MainActivity with two activities means the app is already running, so
        // StartActivity finishes during setup and starts nothing.
        shadowOf((ActivityManager) _app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        launch();
        assertTrue(_start.isFinishing());
        // The condition never holds, so this always waits the full 3 s, giving any delayed start
        // the chance to show up.
        Host.waitFor(() -> false, 3000);
        assertNull(shadowOf(_app).getNextStartedActivity());
    }
}
