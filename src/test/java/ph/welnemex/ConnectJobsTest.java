/*
 * Runs MainActivity and its bound WifiP2pManagerService under Robolectric, with a KaraokeMachine
 * reachable on loopback. setUp creates the user database and global state, makes the shadowed
 * WifiManager report a completed join to "TJ_KARAOKE", starts the machine and then the activity.
 * Helpers feed QR scan results, fill the password popup, find dialogs by tag and poll
 * getNetStatus. The tests follow status going from 1 to 6 after a scan and to 7 after the
 * password, along with the toasts, dialogs and connection icon this produces. Two tests read the
 * raw packet the service's data socket sends to a plain ServerSocket.
 */
package ph.welnemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import kr.tj.modcom.socket.AbsSocketClientManager;
import kr.tj.modcom.socket.DataSocketManager;
import kr.tj.modcom.socket.packet.PacketManager;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.db.SQLiteHandler;
import ph.welnemex.dialog.ActivityDialog;
import ph.welnemex.dialog.KaraokeConnectionDialog;
import ph.welnemex.dialog.KaraokeHotSpotConnectDialog;
import ph.welnemex.filemanager.DBFileManager;
import ph.welnemex.fragment.menu.SongAuthDownFragment;
import ph.welnemex.net.MsgManager;
import ph.welnemex.net.WifiP2pManagerService;
import stubs.karaoke.KaraokeMachine;

/** J3, J4, J5, J14 through MainActivity and its bound service, the karaoke machine on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {
    ActivityController<MainActivity> ctl;
    MainActivity act;
    KaraokeMachine m;
    WifiManager wifi;
    DhcpInfo dhcp;

    @Before
    public void setUp() throws Exception {
        android.app.Application app = Host.prepare();
        // The database file and its table are created before the activity is built, and the
        // connect tests read the saved connection back from that table.
        DBFileManager.getInstance().isCheckDB(app, "TJUserData.db");
        GlobalVar.getInstance().initialize();
        wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        // The default lease is kept so ssid() can put it back each time it replaces the connection
        // info.
        dhcp = wifi.getDhcpInfo();
        ssid("TJ_KARAOKE"); // joined to the machine's AP
        m = Host.startMachine();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        // Lets work the activity posted during setup run before a test starts.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @After
    public void tearDown() {
        // Pairing is closed before the activity is destroyed, and the machine is stopped last.
        act.closeWifiPairing();
        ctl.pause().stop().destroy();
        Host.stopMachine();
    }

    /**
     * Reports the phone as fully joined (COMPLETED) to ssid, which TJWifiManager.isMyWifi compares
     * without quotes.
     */
    void ssid(String ssid) {
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(dhcp); // the network's lease on loopback
    }

    /**
     * Answers the scanner activity that showBanConnectDialog starts with RESULT_OK and text as a
     * QR_CODE result, as though the code had been read by the camera.
     */
    void scan(String text) {
        act.showBanConnectDialog();
        Intent scanIntent = shadowOf(act).getNextStartedActivity();
        shadowOf(act).receiveResult(scanIntent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    void scanFlag(int onoff) {
        // Builds an eight-field code with the machine's serial third and onoff seventh. With onoff
        // 1 the scan heads for status 6; with onoff 2 it opens KaraokeHotSpotConnectDialog.
        scan("TJ_KARAOKE;pw;" + m._serial + ";1;0;TJ_KARAOKE;" + onoff + ";1");
    }

    /**
     * Polls for up to 10 s; returns false if the status never arrives.
     */
    boolean status(int s) throws Exception {
        return Host.waitFor(() -> act.getNetStatus() == s, 10000);
    }

    Fragment dialog(String tag) {
        // Idling first lets pending fragment transactions commit, so a dialog just shown is found;
        // null means no fragment with that tag.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return act.getSupportFragmentManager().findFragmentByTag(tag);
    }

    void click(String tag, int id) {
        ((DialogFragment) dialog(tag)).getView().findViewById(id).performClick();
    }

    /**
     * Types into the popup tagged "MainActivity" and presses its left button, which submits the
     * password.
     */
    void password(String pwd) {
        ((EditText) ((DialogFragment) dialog("MainActivity")).getView().findViewById(R.id.ed_inputvalue)).setText(pwd);
        click("MainActivity", R.id.commonpopup_leftbtn);
    }

    void connect() throws Exception {
        scanFlag(1);
        assertTrue(status(6));
        password(m._password);
        assertTrue(status(7));
    }

    /** The machine connects back to the phone's listening server, as it does once it finds the phone's hotspot. */
    boolean connectBack() throws Exception {
        // connectBack throws IOException while nothing accepts on 9999, so it is retried until it
        // succeeds or 10 s pass.
        return Host.waitFor(() -> {
            try {
                m.connectBack("127.0.0.1", 9999, false);
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        }, 10000);
    }

    /** The machine's 3001 answer rsp arrives while the screen is stopped; the connecting dialog is gone on return. */
    void answerWhileStopped(int rsp) throws Exception {
        scanFlag(1);
        assertTrue(status(6));
        // The 3001 answer with body type 3 is injected while the activity is stopped, the same
        // callback the socket layer would deliver, so the dialog can only close on the following
        // start and resume.
        ctl.pause().stop();
        act.receiverFromSocket(102, new AbsSocketClientManager.CallBackData(3001, 3, rsp, null));
        ctl.start().resume();
        assertNull(dialog("callFromShowBaConnectDialog"));
        // A second stop and return must find nothing left to close.
        ctl.pause().stop().start().resume(); // the next return closes nothing again
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void apConnectWithPasswordReachesStatus7() throws Exception {
        // 201605 is newer than the machine's 201603 songs, so after connecting the popup leads
        // with the authbig message and its left button opens SongAuthDownFragment.
        m._authVol = 201605; // newer than its songs (201603)
        ssid("HOME");
        ScanResult ap = new ScanResult();
        ap.SSID = "TJ_KARAOKE";
        // The phone starts on HOME with the machine's AP in the scan results, so scanFlag(1) has
        // to join that AP instead of connecting directly.
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(ap));
        scanFlag(1);
        assertNotNull(GlobalVar.getInstance().get_banConnInfo()); // joining the machine's AP
        ssid("TJ_KARAOKE");
        // Switching the SSID and sending CONNECTIVITY_ACTION is what lets the activity continue
        // once the join completes.
        act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(status(6));
        KaraokeConnectionDialog coning = (KaraokeConnectionDialog) dialog("callFromShowBaConnectDialog");
        // In this flow the connecting dialog hides its Wi-Fi settings button.
        assertEquals(View.GONE, coning.getView().findViewById(R.id.btn_setwifi).getVisibility());
        password(m._password);
        assertTrue(status(7));
        assertEquals(act.getString(R.string.strtoast_common_banconnect_complete), toast());
        assertTrue(act.findViewById(R.id.img_connection).isSelected());
        assertNull(dialog("callFromShowBaConnectDialog"));
        // Reaching status 7 saves the machine's serial in the user table.
        assertEquals(m._serial, SQLiteHandler.getInstance(act).selectBanConnectInfo().get_serialno());
        TextView msg = ((DialogFragment) dialog("MainActivity")).getView().findViewById(R.id.commonpopup_msg);
        assertTrue(msg.getText().toString().startsWith(act.getString(R.string.strauth_msg_authbig)));
        click("MainActivity", R.id.commonpopup_leftbtn);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SongAuthDownFragment);
    }

    @Test
    public void hotspotModePairsWhenHotspotIsOn() throws Exception {
        scanFlag(2);
        assertTrue(dialog("callFromShowBaConnectDialog") instanceof KaraokeHotSpotConnectDialog);
        // In hotspot mode nothing happens until the hotspot is on; Host.hotspot(13) reports
        // WIFI_AP_STATE_ENABLED, as TJWifiManager defines it.
        assertEquals(1, act.getNetStatus());
        Host.hotspot(13);
        // the machine finds the phone's hotspot address by itself
        assertTrue(connectBack());
        assertTrue(status(6));
        assertTrue(m.isConnected());
    }

    @Test
    public void hotspotConnectAfterEarlierAttemptPairs() throws Exception {
        scanFlag(1);
        assertTrue(status(6));
        // Closing the first attempt must return the status to 1 before the hotspot attempt begins.
        act.closeWifiPairing();
        assertTrue(status(1));
        Host.hotspot(13);
        // Idling delivers the hotspot state change before the second scan reads it.
        ShadowLooper.idleMainLooper(); // the hotspot comes on before the second scan
        scanFlag(2);
        assertTrue(connectBack());
        assertTrue(status(6));
    }

    @Test
    public void anotherManagerWhileStoppedClosesDialogOnReturn() throws Exception {
        answerWhileStopped(3004);
    }

    @Test
    public void answer3005WhileStoppedClosesDialogOnReturn() throws Exception {
        answerWhileStopped(3005);
    }

    @Test
    public void banConnectDialogTakesConnectMessages() throws Exception {
        // The connect dialog is already showing when the scan comes in, and the connect messages
        // must still reach status 6.
        act._banConnectDialog.show();
        scanFlag(1);
        assertTrue(status(6));
    }

    @Test
    public void hotspotDirectConnectsToMachineAddress() throws Exception {
        Host.hotspot(13);
        scanFlag(1);
        assertTrue(status(6));
        // With the hotspot on but onoff 1, the machine's own address is stored as ban_ip.
        assertEquals("127.0.0.1", GlobalVar.getInstance().get_banConnInfo().get_ban_ip());
    }

    @Test
    public void wrongPasswordOrAnotherManagerEndsPairing() throws Exception {
        scanFlag(1);
        assertTrue(status(6));
        // An empty password and one with a letter are both rejected with a toast before anything
        // is sent, as the empty _received list shows.
        password("");
        assertEquals(act.getString(R.string.strmsgbox_input_pwd), toast());
        password("12a4");
        assertEquals(act.getString(R.string.strmsgbox_input_pwd_onlynumber), toast());
        assertTrue(m._received.isEmpty());
        // A wrong password drops the status back to 1. A second manager on the machine then ends a
        // correct-password attempt the same way, with its own toast.
        password("9999");
        assertTrue(status(1));
        assertTrue(ShadowToast.showedToast(act.getString(R.string.strtoast_common_wifip2p_close_not_equal_pw)));
        m._manager = "another phone";
        scanFlag(1);
        assertTrue(status(6));
        password("1234");
        assertTrue(status(1));
        assertTrue(ShadowToast.showedToast(act.getString(R.string.strcommon_msg_another_manageruser)));
    }

    @Test
    public void disconnectSends3900AndTurnsIconOff() throws Exception {
        connect();
        // The icon opens a popup whose middle button disconnects; the machine receives 3900 and
        // the toast matches MsgManager's text for 13.
        act.findViewById(R.id.img_connection).performClick();
        click("MainActivity", R.id.commonpopup_midbtn);
        assertTrue(status(1));
        assertTrue(m._received.contains("3900"));
        assertFalse(act.findViewById(R.id.img_connection).isSelected());
        assertEquals(MsgManager.getWifiExceptionMsg(13, act.getResources()), toast());
    }

    @Test
    public void machineRestartCloseReachesUser() throws Exception {
        connect();
        // A close pushed by the machine with 35 ends the connection with the restart toast.
        m.pushClose(35);
        assertTrue(status(1));
        assertEquals(act.getString(R.string.strtoast_common_wifip2p_close_restart), toast());
        assertFalse(act.findViewById(R.id.img_connection).isSelected());
    }

    @Test
    public void searchDialogFindsMachineAndConnects() throws Exception {
        act.showBanConnectDialog();
        act.showApDialog();
        TextView serial = ((DialogFragment) dialog("callFromShowBaConnectDialog")).getView().findViewById(R.id.tv_wifiinfo2);
        // The search dialog fills tv_wifiinfo2 once it finds the machine; the test waits up to 10
        // s for the serial to appear there.
        assertTrue(Host.waitFor(() -> serial.getText().toString().contains(m._serial), 10000));
        click("callFromShowBaConnectDialog", R.id.btn_wifibanconnect);
        assertTrue(status(6));
    }

    @Test
    public void searchDialogAsksPasswordOfManagedMachine() throws Exception {
        // With _manType 1 the search dialog shows the password field.
        m._manType = 1;
        act.showBanConnectDialog();
        act.showApDialog();
        View pwd = ((DialogFragment) dialog("callFromShowBaConnectDialog")).getView().findViewById(R.id.et_inputpwd);
        assertTrue(Host.waitFor(() -> pwd.getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void qrWithoutEightFieldsToasts() {
        // Only three fields, so parsing fails with a toast and the status stays 1.
        scan("TJ_KARAOKE;pw;TKR306P0001234");
        assertEquals(act.getString(R.string.strtoast_common_qrcode_parseerr), toast());
        assertEquals(1, act.getNetStatus());
    }

    @Test
    public void wifiDirectPickerListsNamesAndFinishesOnPick() {
        // The picker gets its rows from the DEVICENAME extra, and tapping one finishes it.
        Intent i = new Intent(act, ActivityDialog.class)
                .putCharSequenceArrayListExtra("DEVICENAME", new ArrayList<CharSequence>(Arrays.asList("TJ_A", "TJ_B")));
        ActivityDialog picker = Robolectric.buildActivity(ActivityDialog.class, i).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ListView list = (ListView) picker.findViewById(R.id.infolist);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("TJ_B", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
    }

    /** The packet that a request on the service's data socket sends, read by a listener in the machine's place. */
    ByteBuffer dataRequest(java.util.function.Consumer<WifiP2pManagerService.WifiP2pManagerServiceBinder> req) throws Exception {
        // The service is created unbound, and its private _dataSocketMgr is pointed at a loopback
        // listener on a free port with a backlog of 1. req makes the request through the binder,
        // and the accepted socket yields exactly one packet. Accept waits 5 s and the read 3 s,
        // and the service is destroyed even on failure.
        ServiceController<WifiP2pManagerService> sc = Robolectric.buildService(WifiP2pManagerService.class).create();
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ((DataSocketManager) ReflectionHelpers.getField(sc.get(), "_dataSocketMgr")).setSocketInfo(1, "127.0.0.1", ss.getLocalPort());
            req.accept((WifiP2pManagerService.WifiP2pManagerServiceBinder) sc.get().onBind(null));
            ss.setSoTimeout(5000);
            try (Socket s = ss.accept()) {
                s.setSoTimeout(3000);
                return PacketManager.readPacket(s.getInputStream());
            }
        } finally {
            sc.destroy();
        }
    }

    @Test
    public void dataSocketRequestKeepsSubCommand() throws Exception {
        // Sub-command byte 9 arrives as the packet's body type.
        assertEquals(9, PacketManager.getBodyType(dataRequest(b -> b.requestToKaraoke(1, 3400, (byte) 9, null))));
    }

    @Test
    public void dataSocketSwitchFlagRequestIsSent() throws Exception {
        ByteBuffer p = dataRequest(b -> b.requestToKaraoke(1, 1000, (byte) 1, (byte) 9, 100, null));
        assertEquals(1000, PacketManager.getCmd(p));
        // The six-argument request sends command 1000 with 100 as the first int of its body.
        assertEquals(100, PacketManager.getBody(p).getInt(0));
    }
}
