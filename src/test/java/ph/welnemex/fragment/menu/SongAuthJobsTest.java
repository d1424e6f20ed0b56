package ph.welnemex.fragment.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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

import com.google.zxing.integration.android.IntentIntegrator;

import ph.welnemex.Host;
import ph.welnemex.MainActivity;
import ph.welnemex.R;
import ph.welnemex.common.FilePathConst;
import stubs.karaoke.KaraokeMachine;

/** J9 coupon authorisation and J10 volume supply through SongAuthAuthFragment, against both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SongAuthJobsTest {
    MainActivity _act;
    KaraokeMachine _m;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        _m = Host.startMachine();
    }

    @After
    public void tearDown() {
        if (_act != null) _act.closeWifiPairing();
        Host.stopMachine();
    }

    /** Connected (Host.connect), then the home tile "authorisation" with its server list loaded. */
    View open() throws Exception {
        _act = connect();
        _act.findViewById(R.id.btn_main_songauth).performClick();
        Host.waitFor(() -> text(R.id.tvsongauth_info_server_auth).length() > 0, 5000);
        return _act.findViewById(R.id.ban_infoview);
    }

    /** Home screen, QR of the machine with the phone's hotspot on (direct connect), password: status 7. */
    MainActivity connect() throws Exception {
        Host.hotspot(13);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> a.getNetStatus() > 0, 3000);
        a.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "TJ_KARAOKE;pw;" + _m._serial + ";1;pp;TJ_KARAOKE;1;1"));
        assertTrue(Host.waitFor(() -> find(R.id.ed_inputvalue) != null, 5000));
        ((EditText) find(R.id.ed_inputvalue)).setText(_m._password);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        find(R.id.commonpopup_leftbtn).performClick();
        assertTrue(Host.waitFor(() -> a.getNetStatus() == 7, 5000));
        return a;
    }

    /** A view of the latest dialog. */
    static View find(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.findViewById(id);
    }

    String text(int id) {
        View v = _act.findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    boolean got(String packet) throws Exception {
        return Host.waitFor(() -> _m._received.contains(packet), 5000);
    }

    /** Types the coupon into the open coupon dialog and presses "auth". */
    void coupon(String c) throws Exception {
        assertTrue(Host.waitFor(() -> find(R.id.etcoopon_input1) != null, 5000));
        Dialog d = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.etcoopon_input1, R.id.etcoopon_input2, R.id.etcoopon_input3};
        for (int i = 0; i < 3; i++) ((EditText) d.findViewById(ids[i])).setText(c.substring(4 * i, 4 * i + 4));
        d.findViewById(R.id.btncoopon_auth).performClick();
    }

    @Test
    public void goodCouponAuthorises() throws Exception {
        open();
        assertEquals("TKR-306P", text(R.id.tvsongauth_info_modelnm));
        assertEquals(_m._serial, text(R.id.tvsongauth_info_serial));
        _act.findViewById(R.id.btnsongauth_down_confirm).performClick();
        assertTrue(got("8200"));
        coupon("GH78IJ90KL12");
        assertTrue(Host.waitFor(() -> _m._authVol == 201603, 5000));
        Map<String, Boolean> used = ReflectionHelpers.getField(Host.web, "_coupons");
        assertTrue(Host.waitFor(() -> used.get("GH78IJ90KL12"), 5000));
        assertEquals("Successfully processed.(100)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownCouponSends8210WithItsCode() throws Exception {
        open();
        _act.findViewById(R.id.btnsongauth_down_confirm).performClick();
        coupon("ZZZZYYYYXXXX");
        assertTrue(got("8210=8304"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(04)"));
        assertEquals(201601, _m._authVol);
    }

    /** The volumes of 201602-201603 as J6's download leaves them in the supply folder. */
    File[] volumes(long size) throws Exception {
        File dir = new File(FilePathConst.SUPPLY_VOL_PATH);
        dir.mkdirs();
        String[] names = {"tkr_vol_20160215.dat", "tkr_vol_20160301.dat", "tkr_vol_20160315.dat"};
        File[] f = new File[3];
        for (int i = 0; i < 3; i++) {
            try (RandomAccessFile r = new RandomAccessFile(f[i] = new File(dir, names[i]), "rw")) {
                r.setLength(size);
            }
            new File(_m._folder, names[i]).delete();
            new File(_m._folder, names[i] + ".part").delete();
            _m._wanted.add(names[i]);
        }
        new File(_m._folder, KaraokeMachine.VER_FILE).delete();
        _m._volNo = 20160201;
        return f;
    }

    @Test
    public void supplyUploadsTheVolumes() throws Exception {
        volumes(1000);
        open();
        _act.findViewById(R.id.btnsongauth_down_supply).performClick();
        assertTrue(Host.waitFor(() -> "8150".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).replaceAll("\\D", "")), 10000));
        for (String n : _m._wanted) assertTrue(n, new File(_m._folder, n).isFile());
        assertTrue(new File(_m._folder, KaraokeMachine.VER_FILE).isFile());
    }

    @Test
    public void cancelStopsTheUpload() throws Exception {
        volumes(64 << 20);
        open();
        _act.findViewById(R.id.btnsongauth_down_supply).performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.commonpopup_cancel) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.commonpopup_cancel).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertFalse(new File(_m._folder, "tkr_vol_20160315.dat").exists());
    }
}
