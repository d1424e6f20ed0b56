/*
 * Drives MainActivity's home screen under Robolectric after Host.prepare() has granted
 * permissions, bound the app's own service, set Wi-Fi on loopback and started the local web
 * service. setUp creates an empty marker file in the app folder, resets the GlobalVar singleton
 * and builds the activity. It then waits for net status 1 and advances the main looper clock so
 * the first taps count. Tests tap views or drive the lifecycle through the ActivityController,
 * pump the looper with Host.waitFor, and find dialogs by their fragment tag through Host.dialog.
 * tearDown undoes setUp's steps so no test sees another's state.
 */
package ph.welnemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kr.tj.modcom.socket.packet.structs.ResBanjugiInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import ph.welnemex.adapter.viewPagerAdapter;
import ph.welnemex.common.FilePathConst;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.data.ConBanjugiInfo;
import ph.welnemex.dialog.AlertInputDialog;
import ph.welnemex.dialog.CooponDialog;
import ph.welnemex.fragment.base.AbsMenuBaseFragment;
import ph.welnemex.fragment.menu.MainMenuFragment;

/** J2, J11, J12, J13: the home menu of MainActivity, started as StartActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The process-wide Application returned by Host.prepare(); used for string resources and,
     * through its shadow, for the intents the app started.
     */
    Application _app;
    /**
     * Lifecycle controller; some tests replace it with a freshly built one, so only the field,
     * never an earlier copy, names the live activity.
     */
    ActivityController<MainActivity> _ctl;
    /**
     * Reassigned after recreate() or a rebuild; the lambdas passed to waitFor read this field
     * through the test instance, so they always see the current activity.
     */
    MainActivity _main;
    /**
     * Created empty before the activity starts and deleted after each test, so each test begins
     * with exactly one such file present.
     */
    File _svtype = new File(FilePathConst.APP_FOLDER_PATH, "TEST.svtype");

    @Before
    public void setUp() throws Exception {
        // Must come first: prepare() clears the dialog classes' static one-shown flags and brings
        // up the web service the activity talks to.
        _app = Host.prepare();
        // mkdirs first, since createNewFile throws IOException when the parent folder is missing.
        _svtype.getParentFile().mkdirs();
        _svtype.createNewFile();
        // Resets the singleton before the activity reads it, so values set by an earlier test do
        // not leak in.
        GlobalVar.getInstance().initialize();
        // setup() runs create, start, resume and makes the window visible, so findViewById and
        // isShown work at once.
        _ctl = Robolectric.buildActivity(MainActivity.class).setup();
        _main = _ctl.get();
        // Net status 1 is the state every test starts from; waitFor pumps the looper in 20 ms
        // steps for up to 5 s while worker threads answer.
        Host.waitFor(() -> _main.getNetStatus() == 1, 5000);
        // taps in the first 200 ms of the clock are dropped as double taps
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @After
    public void tearDown() {
        // Removing the marker lets the next setUp's createNewFile start from no file.
        _svtype.delete();
        GlobalVar.getInstance().initialize();
        // Stops the machine and web service and nulls them, so the next prepare() starts new ones.
        Host.release();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if it is
     * absent from the layout.
     */
    private String text(int id) {
        return ((TextView) _main.findViewById(id)).getText().toString();
    }

    /** Taps the button of the dialog shown under tag. */
    private void answer(String tag, int btn) throws Exception {
        // Dialogs are shown through fragment transactions that commit on a later looper turn,
        // hence the wait.
        Host.waitFor(() -> Host.dialog(_main, tag) != null, 5000);
        Host.dialog(_main, tag).findViewById(btn).performClick();
        // A condition already true returns after one 20 ms looper step, letting the click's
        // effects run before the caller checks them.
        Host.waitFor(() -> true, 100);
    }

    @Test
    public void homeShowsMenuAndConnection() throws Exception {
        assertEquals(_app.getString(R.string.strtitle_home), text(R.id.btn_title));
        assertEquals("v1.0(T)", text(R.id.tv_version));
        // Every home tile must be visible, which needs the activity resumed and laid out.
        for (int id : new int[]{R.id.btn_main_songauth, R.id.btn_main_songdown, R.id.btn_main_banconnect, R.id.btn_main_smartsonglist})
            assertTrue(_main.findViewById(id).isShown());
        View icon = _main.findViewById(R.id.img_connection);
        // as the 3100 reply does: the machine's info, then status 7
        GlobalVar.getInstance().set_banjugiInfo(new ConBanjugiInfo(new ResBanjugiInfo("TKR306P0001234", 1, 12, 3, 20160315, 201601, (byte) 0, (byte) 2, "TJ")));
        _main.setNetStatus(7);
        // With machine info set, status 7 selects the connection icon; waitFor turns true once the
        // UI thread applies it.
        assertTrue(Host.waitFor(() -> icon.isSelected(), 2000));
        _main.setNetStatus(1);
        // waitFor returns false only if the icon is still unselected at the end, so status 1 must
        // clear the selection within 500 ms.
        assertFalse(Host.waitFor(() -> icon.isSelected(), 500));
    }

    @Test
    public void companionAppRunsOrIsInstalled() throws Exception {
        // The companion package has no launchable activity yet, so confirming the dialog opens its
        // store page instead.
        _main.findViewById(R.id.btn_main_smartsonglist).performClick();
        answer("MainActivity", R.id.commonpopup_rightbtn);
        // getNextStartedActivity pops the oldest started intent, so each assertion consumes
        // exactly one.
        assertEquals("market://details?id=ph.teldelor", shadowOf(_app).getNextStartedActivity().getDataString());
        ComponentName app = new ComponentName("ph.teldelor", "ph.teldelor.Main");
        shadowOf(_app.getPackageManager()).addActivityIfNotPresent(app);
        // Registering a MAIN/LAUNCHER filter for the component gives the package manager a launch
        // intent for it, so the same tap now starts that activity.
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(_app.getPackageManager()).addIntentFilterForActivity(app, f);
        _main.findViewById(R.id.btn_main_smartsonglist).performClick();
        answer("MainActivity", R.id.commonpopup_rightbtn);
        assertEquals(app, shadowOf(_app).getNextStartedActivity().getComponent());
    }

    @Test
    public void backReturnsHomeThenExits() throws Exception {
        // Opens the authorisation menu, replacing the home fragment in content_frame and changing
        // the title.
        _main.findViewById(R.id.btn_main_songauth).performClick();
        Host.waitFor(() -> true, 300);
        assertEquals(_app.getString(R.string.strtitle_authdown_auth_top), text(R.id.btn_title));
        // Back from a submenu returns to MainMenuFragment rather than leaving.
        _main.onBackPressed();
        Host.waitFor(() -> true, 300);
        assertTrue(_main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainMenuFragment);
        assertEquals(_app.getString(R.string.strtitle_home), text(R.id.btn_title));
        // Back on the home menu asks first; the right button confirms and the activity finishes.
        _main.onBackPressed();
        answer("MainActivity", R.id.commonpopup_rightbtn);
        assertTrue(_main.isFinishing());
    }

    @Test
    public void exitDialogShowsAgainAfterItsActivityIsGone() throws Exception {
        _main.onBackPressed();
        assertTrue(Host.waitFor(() -> Host.dialog(_main, "MainActivity") != null, 5000));
        // The activity is destroyed while its exit dialog still shows; no prepare() runs before
        // the new activity, so nothing resets the dialog's static flag in between.
        _ctl.pause().stop().destroy();
        // Both fields are reassigned so later lambdas and calls reach the new instance.
        _main = (_ctl = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The rebuilt activity gets the same 300 ms advance as in setUp before its first back
        // press.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        _main.onBackPressed();
        assertTrue(Host.waitFor(() -> Host.dialog(_main, "MainActivity") != null, 5000));
    }

    @Test
    public void exitDialogRestoredWithoutListenerCloses() throws Exception {
        _main.onBackPressed();
        assertTrue(Host.waitFor(() -> Host.dialog(_main, "MainActivity") != null, 5000));
        // recreate() tears down and rebuilds from saved state, so the framework restores the
        // dialog fragment without the listener its constructor was given.
        _main = _ctl.recreate().get();
        assertTrue(Host.waitFor(() -> Host.dialog(_main, "MainActivity") == null, 5000)); // no listener left: closed
        // Once the restored copy has closed, a new back press must still produce a working exit
        // dialog.
        _main.onBackPressed();
        answer("MainActivity", R.id.commonpopup_rightbtn);
        assertTrue(_main.isFinishing());
    }

    @Test
    public void couponDialogRestoredWithoutListenerCloses() throws Exception {
        // An empty listener is enough; what matters is that the restored copy has none.
        new CooponDialog((v, id) -> { }).show(_main.getSupportFragmentManager(), "coupon");
        assertTrue(Host.waitFor(() -> Host.dialog(_main, "coupon") != null, 5000));
        _main = _ctl.recreate().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Checks the fragment is removed, not only that its dialog stopped showing.
        assertNull(_main.getSupportFragmentManager().findFragmentByTag("coupon"));
    }

    @Test
    public void passwordDialogRestoredWithoutListenerCloses() throws Exception {
        new AlertInputDialog((v, o) -> { }).show(_main.getSupportFragmentManager(), "pwd");
        assertTrue(Host.waitFor(() -> Host.dialog(_main, "pwd") != null, 5000));
        _main = _ctl.recreate().get();
        // Waits for removal of the fragment itself, since Host.dialog is also null for a fragment
        // whose dialog merely is not showing.
        assertTrue(Host.waitFor(() -> _main.getSupportFragmentManager().findFragmentByTag("pwd") == null, 5000));
        // A second dialog under the same tag must show, so closing the restored one must not leave
        // the class's static _alreadyShow flag set.
        new AlertInputDialog((v, o) -> { }).show(_main.getSupportFragmentManager(), "pwd");
        assertTrue(Host.waitFor(() -> Host.dialog(_main, "pwd") != null, 5000));
    }

    @Test
    public void notConnectedOffersScan() throws Exception {
        _main.findViewById(R.id.btn_main_songauth).performClick();
        Host.waitFor(() -> true, 300);
        // At net status 1, confirm in the authorisation menu shows the start dialog asking the
        // user to connect.
        _main.findViewById(R.id.btnsongauth_down_confirm).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog(_main, "start") != null, 5000));
        assertEquals(_app.getString(R.string.strmsgbox_common_disban_connect),
                ((TextView) Host.dialog(_main, "start").findViewById(R.id.commonpopup_msg)).getText().toString());
        // The left button chooses scanning, which starts the barcode scanner's SCAN action.
        answer("start", R.id.commonpopup_leftbtn);
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(_app).getNextStartedActivity().getAction());
    }

    @Test
    public void screenStaysOnOnlyWhileStarted() {
        // The latest wake lock is the one the activity acquired during setup.
        android.os.PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Held only while started: stop releases it and start/resume acquires it again.
        _ctl.pause().stop();
        assertFalse(lock.isHeld());
        _ctl.start().resume();
        assertTrue(lock.isHeld());
    }

    @Test
    public void destroyEndsCallStateListening() {
        // After destroy the phone-state listener must be unregistered, so the shadow's event flags
        // are LISTEN_NONE.
        _ctl.pause().stop().destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf((TelephonyManager) _app.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
    }

    @Test
    public void pagerAdapterFindsRestoredPage() {
        // Tag android:switcher:1:0 matches what FragmentPagerAdapter gives position 0 in a
        // container of id 1, so this view plays the pager.
        FrameLayout pager = new FrameLayout(_main);
        pager.setId(1);
        Fragment page = new Fragment();
        _main.getSupportFragmentManager().beginTransaction().add(page, "android:switcher:1:0").commit();
        // Runs the add now so the page can be found by tag before the adapter looks.
        _main.getSupportFragmentManager().executePendingTransactions();
        viewPagerAdapter a = new viewPagerAdapter(_main.getSupportFragmentManager(), 2, AbsMenuBaseFragment.MenuList.SONGAUTH);
        // instantiateItem must return the existing page rather than make a new one, and
        // getFragment(0) must return that same page.
        assertSame(page, a.instantiateItem(pager, 0));
        assertSame(page, a.getFragment(0));
    }
}
