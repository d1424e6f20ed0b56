package ph.welnemex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import ph.welnemex.common.ServerURLManager;
import ph.welnemex.dialog.AlertInputDialog;
import ph.welnemex.dialog.AlertObjectDialog;
import ph.welnemex.net.WifiP2pManagerService;
import stubs.karaoke.KaraokeMachine;
import stubs.webservice.WebServiceStub;

/**
 * The host's part under Robolectric, what Android and the user do (not the app): grants the runtime
 * permissions, hands the app its own bound service, gives the Wi-Fi state on loopback, and starts the
 * stand-ins (the web service on the port of the welnemex.host setting, the karaoke machine).
 */
public class Host {
    static {
        if (System.getProperty(ServerURLManager.HOST_SETTING) == null)
            System.setProperty(ServerURLManager.HOST_SETTING, "127.0.0.1:18080");
    }

    public static final int LOOPBACK = 0x0100007f; // 127.0.0.1, little-endian as WifiManager gives it
    public static WebServiceStub web;
    public static KaraokeMachine machine;

    /** Permissions granted, own service bound, Wi-Fi joined on loopback, web service up. */
    public static Application prepare() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: no dialog left from an earlier test holds the one-dialog flags
        ReflectionHelpers.setStaticField(AlertObjectDialog.class, "_alreadyShow", false);
        ReflectionHelpers.setStaticField(AlertInputDialog.class, "_alreadyShow", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.RECORD_AUDIO);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WifiP2pManagerService.class),
                Robolectric.buildService(WifiP2pManagerService.class).create().get().onBind(null));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = wifi.getConnectionInfo();
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(java.net.InetAddress.class, java.net.InetAddress.getLoopbackAddress()));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = LOOPBACK;
        dhcp.gateway = LOOPBACK;
        dhcp.netmask = 0xffffffff; // 255.255.255.255: the broadcast address is 127.0.0.1, where the machine listens
        shadowOf(wifi).setDhcpInfo(dhcp);
        if (web == null) {
            web = new WebServiceStub(ServerURLManager.getPingPort(), new File("stubs/webservice/data"));
            web.start();
        }
        return app;
    }

    /** Stops the stand-ins, so the next prepare() starts them anew. */
    public static void release() {
        stopMachine();
        if (web != null) web.stop();
        web = null;
    }

    /** Starts the activity the intent names, as the system would, and returns it resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Screenshot of the activity's window with each showing dialog's window over it. */
    public static void screen(Activity a, String name) throws IOException {
        List<View> over = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) over.add(d.getWindow().getDecorView());
        screenshot(a.getWindow().getDecorView(), name, over.toArray(new View[0]));
    }

    /** The window of the dialog fragment shown under tag, or null while none shows. */
    public static View dialog(android.support.v4.app.FragmentActivity a, String tag) {
        android.support.v4.app.DialogFragment f = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f.getDialog().getWindow().getDecorView() : null;
    }

    /** The karaoke machine on loopback with its default ports, receiving files into target/machine. */
    public static KaraokeMachine startMachine() throws IOException {
        stopMachine();
        machine = new KaraokeMachine(7040, 7070, 7071, new File(System.getProperty("buildDir", "target"), "machine"));
        machine.start();
        return machine;
    }

    public static void stopMachine() {
        if (machine != null) machine.stop();
        machine = null;
    }

    /** The hotspot state broadcast (13 on, 11 off) that the system sends, sticky. */
    public static void hotspot(int state) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
    }

    /**
     * Runs the main looper, its clock going with the real time, and lets worker threads answer,
     * until done holds or ms pass.
     */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (done.call()) return true;
            Thread.sleep(20);
        }
        return done.call();
    }

    /**
     * Saves a PNG of the view (and of the views over it, dimmed behind and centred, as dialogs
     * show) and a text file of the texts they show, under target/screens.
     */
    public static void screenshot(View root, String name, View... over) throws IOException {
        File dir = new File(System.getProperty("buildDir", "target"), "screens");
        dir.mkdirs();
        lay(root, View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(bmp);
        root.draw(c);
        for (View v : over) {
            lay(v, View.MeasureSpec.makeMeasureSpec(bmp.getWidth(), View.MeasureSpec.AT_MOST));
            c.drawColor(0x99000000);
            c.save();
            c.translate((bmp.getWidth() - v.getWidth()) / 2f, Math.max(0, (bmp.getHeight() - v.getHeight()) / 2f));
            v.draw(c);
            c.restore();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter w = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            texts(root, w);
            for (View v : over) texts(v, w);
        }
    }

    private static void lay(View v, int widthSpec) {
        if (v.getWidth() > 0) return;
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    private static void texts(View v, PrintWriter w) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) w.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), w);
    }
}
