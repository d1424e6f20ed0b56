/*
 * Runs MainActivity's authorisation menu against the local web service and a KaraokeMachine on
 * loopback. open() sends the hotspot-on broadcast, builds the activity, feeds it a scan result for
 * the machine and types its password. It then waits for net status 7 and opens the authorisation
 * tile. Tests drive coupons or the volume supply, then read the machine's recorded fields and the
 * web service's _coupons map. tearDown closes pairing, stops the machine and deletes the files it
 * received and the volume files placed in the supply folder.
 */
package ph.welnemex.fragment.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kr.tj.modcom.socket.packet.codemsg.CodeMsgManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ph.welnemex.Host;
import ph.welnemex.MainActivity;
import ph.welnemex.R;
import ph.welnemex.common.FilePathConst;
import stubs.karaoke.KaraokeMachine;

/** J9 coupon authorisation and J10 volume supply in the SONGAUTH menu, against both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SongAuthJobsTest {
    /**
     * Placed in the supply folder by volumes() and deleted in tearDown; every date in them is
     * after the machine's 20160201.
     */
    static final String[] VOLS = {"tkr_vol_20160215.dat", "tkr_vol_20160301.dat", "tkr_vol_20160315.dat"};
    MainActivity _act;
    /**
     * Kept after stopMachine() nulls Host.machine, so tearDown can still clear its folder.
     */
    KaraokeMachine _m;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        _m = Host.startMachine();
    }

    @After
    public void tearDown() {
        // _act is null when the test never reached open(), since JUnit builds a new test instance
        // per test.
        if (_act != null) _act.closeWifiPairing();
        Host.stopMachine();
        // Clears what was uploaded, so the next machine starts with an empty folder.
        for (File f : _m._folder.listFiles()) f.delete();
        for (String n : VOLS) new File(FilePathConst.SUPPLY_VOL_PATH, n).delete();
    }

    /** Hotspot on, the machine's QR scanned (direct connect), its password: status 7; then the "authorisation" tile. */
    void open() throws Exception {
        // Sent before the activity exists; being sticky, it reaches the activity's receiver when
        // that registers.
        Host.hotspot(13);
        _act = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> _act.getNetStatus() > 0, 3000);
        // Handing the scan result straight to onActivityResult skips the scanner; the payload
        // carries this machine's serial.
        _act.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "TJ_KARAOKE;pw;" + _m._serial + ";1;pp;TJ_KARAOKE;1;1"));
        assertTrue(Host.waitFor(() -> find(R.id.ed_inputvalue) != null, 5000));
        ((EditText) find(R.id.ed_inputvalue)).setText(_m._password);
        // Lets the typed text settle and keeps the click clear of the window in which early taps
        // are dropped.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        find(R.id.commonpopup_leftbtn).performClick();
        assertTrue(Host.waitFor(() -> _act.getNetStatus() == 7, 5000));
        _act.findViewById(R.id.btn_main_songauth).performClick();
        // The server field fills only after the machine's info arrives, which marks the screen as
        // ready for taps.
        assertTrue(Host.waitFor(() -> text(R.id.tvsongauth_info_server_auth).length() > 0, 5000));
    }

    /** A view of the latest dialog. */
    static View find(int id) {
        // ShadowDialog records every dialog shown, so the latest may already be dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.findViewById(id);
    }

    String text(int id) {
        View v = _act.findViewById(id);
        // An empty string for a missing view lets waitFor conditions poll before the layout
        // exists.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** "authorise", the machine's 100 opens the coupon dialog, the coupon typed 4-4-4 and sent. */
    void authorise(String c) throws Exception {
        _act.findViewById(R.id.btnsongauth_down_confirm).performClick();
        assertTrue(Host.waitFor(() -> find(R.id.etcoopon_input1) != null, 5000));
        int[] ids = {R.id.etcoopon_input1, R.id.etcoopon_input2, R.id.etcoopon_input3};
        // The 12-character coupon is split across three fields: GH78IJ90KL12 gives GH78, IJ90 and
        // KL12.
        for (int i = 0; i < 3; i++) ((EditText) find(ids[i])).setText(c.substring(4 * i, 4 * i + 4));
        find(R.id.btncoopon_auth).performClick();
    }

    @Test
    public void goodCouponAuthorises() throws Exception {
        open();
        assertEquals("TKR-306P", text(R.id.tvsongauth_info_modelnm));
        assertEquals(_m._serial, text(R.id.tvsongauth_info_serial));
        authorise("GH78IJ90KL12");
        // A good coupon raises the machine's authorised volume from 201601 to 201603.
        assertTrue(Host.waitFor(() -> _m._authVol == 201603, 5000));
        // The web service's map from coupon to its used flag, read by reflection.
        Map<String, Boolean> used = ReflectionHelpers.getField(Host.web, "_coupons");
        assertTrue(Host.waitFor(() -> used.get("GH78IJ90KL12"), 5000)); // AuthComplete with 100
        assertEquals(CodeMsgManager.getCommonMsg(100), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownCouponSends8210WithItsCode() throws Exception {
        open();
        authorise("ZZZZYYYYXXXX");
        // An unknown coupon makes the app send 8210 carrying code 8304, and the toast appends (04)
        // to the bad-coupon text.
        assertTrue(Host.waitFor(() -> _m._received.contains("8210=8304"), 5000));
        assertEquals(_act.getString(R.string.strsongauth_toast_bad_coopon) + "(04)", ShadowToast.getTextOfLatestToast());
        // The authorised volume stays at the machine's starting 201601.
        assertEquals(201601, _m._authVol);
    }

    /** The volumes after 20160201 as J6's download leaves them in the supply folder; the machine lacks them. */
    void volumes(long size) throws Exception {
        new File(FilePathConst.SUPPLY_VOL_PATH).mkdirs();
        for (String n : VOLS) {
            try (RandomAccessFile r = new RandomAccessFile(new File(FilePathConst.SUPPLY_VOL_PATH, n), "rw")) {
                // Sets the size without writing any data, so even large files are made at once.
                r.setLength(size);
            }
            _m._wanted.add(n);
        }
        // The machine's current volume is older than every file in VOLS.
        _m._volNo = 20160201;
    }

    @Test
    public void supplyUploadsTheVolumes() throws Exception {
        volumes(1000);
        open();
        _act.findViewById(R.id.btnsongauth_down_supply).performClick();
        // Done once the toast for info-update state 8150 shows; the upload may take up to 10 s.
        assertTrue(Host.waitFor(() -> CodeMsgManager.getInfoUpdateState(8150).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowToast.getTextOfLatestToast().contains("\\"));
        for (String n : VOLS) assertTrue(n, new File(_m._folder, n).isFile());
        // Besides the volumes, the machine must also receive its version file.
        assertTrue(new File(_m._folder, KaraokeMachine.VER_FILE).isFile());
    }

    @Test
    public void cancelStopsTheUpload() throws Exception {
        // 64 << 20 = 67,108,864 bytes per file, so the upload is still running when cancel is
        // tapped.
        volumes(64 << 20);
        open();
        _act.findViewById(R.id.btnsongauth_down_supply).performClick();
        assertTrue(Host.waitFor(() -> find(R.id.commonpopup_cancel) != null, 10000));
        // Kept before the click, since a later dialog would replace the latest one.
        Dialog bar = ShadowDialog.getLatestDialog();
        find(R.id.commonpopup_cancel).performClick();
        assertTrue(Host.waitFor(() -> !bar.isShowing(), 5000));
        // The last volume never arrived, so the cancel stopped the upload before it finished.
        assertFalse(new File(_m._folder, VOLS[2]).exists());
        _act.findViewById(R.id.btnsongauth_down_confirm).performClick(); // supply mode left: the buttons work again
        // The machine receiving 8200 shows confirm sends again after the cancelled supply.
        assertTrue(Host.waitFor(() -> _m._received.contains("8200"), 5000));
    }
}
