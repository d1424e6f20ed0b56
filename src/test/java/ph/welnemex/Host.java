package ph.welnemex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import ph.welnemex.common.ServerURLManager;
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

    /** Runs the main looper and lets worker threads answer, until done holds or ms pass. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return true;
            Thread.sleep(20);
        }
        return done.call();
    }

    /** Saves a PNG of the view and a text file of the texts it shows, under target/screens. */
    public static void screenshot(View root, String name) throws IOException {
        File dir = new File(System.getProperty("buildDir", "target"), "screens");
        dir.mkdirs();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter w = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            texts(root, w);
        }
    }

    private static void texts(View v, PrintWriter w) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) w.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), w);
    }
}
