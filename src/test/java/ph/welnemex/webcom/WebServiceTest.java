/*
 * Tests the app's web-service client, its XML row parser and HttpDownloadUtility over loopback,
 * against WebServiceStub or a bare HttpServer that ignores Range. The static block sets the host
 * property before WebService loads. setUp frees the port kept by the app tests' Host, then starts
 * a fresh stub on ServerURLManager.getPingPort() serving DATA. tearDown stops the stub and, when a
 * test made one, the plain server. Download tests record each callback in _calls through _cb, and
 * the last entry shows the outcome of the latest call.
 */
package ph.welnemex.webcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.SparseArray;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.welnemex.common.FilePathConst;
import ph.welnemex.common.ServerURLManager;
import ph.welnemex.data.VolumeData;
import ph.welnemex.xmlparse.DataRow;
import ph.welnemex.xmlparse.ReValDataSet;
import ph.welnemex.xmlparse.ReValString;
import ph.welnemex.xmlparse.ssdXmlParsing;
import stubs.karaoke.KaraokeMachine;
import stubs.webservice.WebServiceStub;

/** WebService, ssdXmlParsing and HttpDownloadUtility against the web-service stand-in (or a server that ignores Range) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    static {
        // WebService reads its addresses when it loads
        if (System.getProperty(ServerURLManager.HOST_SETTING) == null)
            System.setProperty(ServerURLManager.HOST_SETTING, "127.0.0.1:18080");
    }
    static final File DATA = new File("stubs/webservice/data");
    WebServiceStub _stub;
    /**
     * Field initialisers run after the static block, so this client already sees the host
     * property.
     */
    IWebComRequest _ws = WebComManager.getWebCom(0);
    List<String> _calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ph.welnemex.Host.release(); // frees the port from the stand-in the app tests keep
        // The port comes from ServerURLManager, so the URLs the client builds reach this stub.
        _stub = new WebServiceStub(ServerURLManager.getPingPort(), DATA);
        _stub.start();
    }

    @After
    public void tearDown() {
        _stub.stop();
        // _plain is set only by plainServer(). stop(0) closes it without waiting for open
        // exchanges.
        if (_plain != null) _plain.stop(0);
    }

    @Test
    public void versionCheck() {
        assertEquals("99", _ws.versionCheck("ANDROID_SNS", "1").get_reChkVal());
        assertEquals("88", _ws.versionCheck("ANDROID_SNS", "0").get_reChkVal());
        _stub.stop();
        // With the stub stopped, the call still returns a result, and its check value is empty.
        assertEquals("", _ws.versionCheck("ANDROID_SNS", "1").get_reChkVal());
    }

    @Test
    public void volumeListGivesVolumeStatesFromDisk() throws Exception {
        File dir = new File(FilePathConst.SUPPLY_VOL_PATH);
        dir.mkdirs();
        // The folder is emptied before the three empty volume files are created. The states read
        // below then depend only on those files.
        for (File f : dir.listFiles()) f.delete();
        for (String n : new String[]{"tkr_vol_20160301.dat", "tkr_vol_20160201.dat", "tkr_vol_20160215.dat"})
            new File(dir, n).createNewFile();
        ReValDataSet res = _ws.getVolumeList("0000", "0000");
        assertEquals("99", res.get_reChkVal());
        SparseArray<DataRow> rows = res.get_reVal().get_rows();
        List<Object> got = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            DataRow r = rows.get(i);
            // Volume rows ("C") are turned into a VolumeData whose getAllExist() gives the
            // download state from which of the volume's files exist. Other rows contribute their
            // FileGubun letter.
            got.add(!r.getValue("FileGubun").equals("C") ? r.getValue("FileGubun") : new VolumeData(0, r.getValue("modelgubun"),
                    r.getValue("Version"), r.getValue("Subject"), "C", r.getValue("FilePath"), r.getValue("idxPath"), false).getAllExist());
        }
        assertEquals(Arrays.asList(VolumeData.VolDownOption._UPDATE, VolumeData.VolDownOption._NONE, VolumeData.VolDownOption._DOWN,
                "P", "I", "PV"), got);
        // A volume's Version holds its file versions separated by commas. Row 0's first version is
        // on disk and its second is not.
        assertEquals("20160301,20160315", rows.get(0).getValue("Version"));
    }

    @Test
    public void authChain() {
        String serial = "TKR306P0001234", coupon = "AB12CD34EF56";
        ReValString r = _ws.getBanAuthCheck(serial, coupon, serial, "201602", "20160315", "010");
        assertEquals("99", r.get_reChkVal());
        // Each step feeds the value returned by the step before into the next request.
        r = _ws.getBanAuthConfirm(r.get_reVal(), coupon, serial, "201602", "010");
        assertEquals("99", r.get_reChkVal());
        String code = r.get_reVal();
        r = _ws.getAuthSendData(code, coupon, serial, "201602", "010");
        // Sent with month 201602, the stub hands back the auth string for the following month,
        // 201603.
        assertEquals(KaraokeMachine.authString(serial, 201603), r.get_reVal());
        assertEquals("99", _ws.getAuthComplete(code, "100", "010").get_reChkVal());
        // After completion, the same serial and coupon get "06". An unknown coupon gets "04".
        assertEquals("06", _ws.getBanAuthCheck(serial, coupon, serial, "201602", "20160315", "010").get_reChkVal());
        assertEquals("04", _ws.getBanAuthCheck(serial, "ZZZZZZZZZZZZ", serial, "201602", "20160315", "010").get_reChkVal());
    }

    /**
     * Logs each callback as "type/bodytype", plus "/data" for type 1, so the last entry shows how
     * a download ended. isStop() is always false, so nothing is cut short.
     */
    IDownloadCallBack _cb = new IDownloadCallBack() {
        public void callBack(int callType, Object inData) {
            AbsDownloadUtility.CallBackData d = (AbsDownloadUtility.CallBackData) inData;
            _calls.add(callType + "/" + d.get_bodytype() + (callType == 1 ? "/" + d.get_data() : ""));
        }

        public boolean isStop() {
            return false;
        }
    };

    @Test
    public void downloadResumeAndError() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        String path = "/vol/201603/tkr_vol_20160301.dat";
        byte[] want = Files.readAllBytes(new File(DATA, "files" + path).toPath());
        HttpDownloadUtility du = new HttpDownloadUtility(_cb);
        File out = new File(dir, "tkr_vol_20160301.dat");

        // With offset 0 the whole file is fetched and saved in dir under the URL's last path
        // segment.
        du.downloadFile(0, 1, 0, ServerURLManager.getURL(1) + path, dir.getPath(), 0);
        assertArrayEquals(want, Files.readAllBytes(out.toPath()));

        out.delete();
        // Leaves the first 5 bytes under the .temp name. Resuming from 5 must complete and rename
        // it to the whole file.
        try (FileOutputStream fo = new FileOutputStream(out.getPath() + ".temp")) {
            fo.write(want, 0, 5);
        }
        du.downloadFile(0, 1, 0, ServerURLManager.getURL(1) + path, dir.getPath(), 5);
        assertArrayEquals(want, Files.readAllBytes(out.toPath()));

        // A path the stub does not have makes downloadFile return false, and the last callback
        // carries the 404.
        assertFalse(du.downloadFile(0, 1, 0, ServerURLManager.getURL(1) + "/vol/none.dat", dir.getPath(), 0));
        assertEquals("1/1/404", _calls.get(_calls.size() - 1));
    }

    HttpServer _plain;
    byte[] _want = "0123456789abcdef".getBytes();
    File _dir;

    /** A file server that ignores Range: 200 and the whole body, with the given Content-Disposition (or none). */
    String plainServer(String disposition) throws Exception {
        _dir = Files.createTempDirectory("dl").toFile();
        // Port 0 takes a free ephemeral port. The URL built below reads it back from the bound
        // address.
        _plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _plain.createContext("/", ex -> {
            if (disposition != null) ex.getResponseHeaders().set("Content-Disposition", disposition);
            // Replies 200 with the full 16 bytes whatever Range the request carries.
            ex.sendResponseHeaders(200, _want.length);
            ex.getResponseBody().write(_want);
            ex.close();
        });
        _plain.start();
        return "http://127.0.0.1:" + _plain.getAddress().getPort() + "/a.dat";
    }

    /** That server, with the first 5 bytes already on disk under the temp name. */
    String resumeFrom(String temp) throws Exception {
        String url = plainServer(null);
        try (FileOutputStream fo = new FileOutputStream(new File(_dir, temp))) {
            fo.write(_want, 0, 5);
        }
        return url;
    }

    byte[] saved() throws Exception {
        return Files.readAllBytes(new File(_dir, "a.dat").toPath());
    }

    @Test
    public void resumeAnswered200KeepsFileWhole() throws Exception {
        String url = resumeFrom("a.dat.temp");
        // The server ignores the resume offset and sends all 16 bytes. The result must be those 16
        // bytes, not the 5 on disk followed by all 16 (21).
        new HttpDownloadUtility(_cb).downloadFile(0, 1, 0, url, _dir.getPath(), 5);
        assertArrayEquals(_want, saved());
    }

    @Test
    public void quietResumeAnswered200KeepsFileWhole() throws Exception {
        String url = resumeFrom("a.dat.temp");
        // The same 200 answer through the quiet overload.
        new HttpDownloadUtility(_cb).downloadFile(0, url, _dir.getPath(), 5, true);
        assertArrayEquals(_want, saved());
    }

    @Test
    public void prefixedResumeAnswered200KeepsFileWhole() throws Exception {
        String url = resumeFrom("7_a.dat.temp");
        // With prefix "7" the partial file is named "7_a.dat.temp". The finished file is still
        // saved as a.dat.
        new HttpDownloadUtility(_cb).downloadFile(0, 1, 0, url, _dir.getPath(), 5, "7");
        assertArrayEquals(_want, saved());
    }

    @Test
    public void dispositionWithoutFilenameUsesUrlName() throws Exception {
        // "inline" has no filename parameter, so the saved name falls back to the URL's last
        // segment, a.dat.
        new HttpDownloadUtility(_cb).downloadFile(0, 1, 0, plainServer("inline"), _dir.getPath(), 0);
        assertArrayEquals(_want, saved());
    }

    static SparseArray<DataRow> rows(String xml) {
        return new ssdXmlParsing(xml).getData().get_rows();
    }

    @Test
    public void xmlColumnNamedLikeTableStaysInItsRow() {
        // A column whose name begins with "Table" must stay a value in the current row and not
        // start a new one, so one row holds all three values.
        SparseArray<DataRow> r = rows("<NewDataSet><Table><a>1</a><TableNo>2</TableNo><b>3</b></Table></NewDataSet>");
        assertEquals(1, r.size());
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(r.get(0).getValue("a"), r.get(0).getValue("TableNo"), r.get(0).getValue("b")));
    }

    @Test
    public void xmlLeafBeforeFirstRowIsSkipped() {
        // Elements inside the schema come before the first Table and are not stored as a row.
        SparseArray<DataRow> r = rows("<NewDataSet><xs:schema><xs:element name=\"a\"/></xs:schema><Table><a>1</a></Table></NewDataSet>");
        assertEquals(1, r.size());
        assertEquals("1", r.get(0).getValue("a"));
    }

    @Test
    public void xmlEmptyColumnIsEmpty() {
        // Both a self-closed and an empty element read as "". The whitespace between elements does
        // not become a value.
        SparseArray<DataRow> r = rows("<NewDataSet>\n <Table>\n  <a>1</a>\n  <b/>\n  <c></c>\n </Table>\n</NewDataSet>");
        assertEquals(Arrays.asList("1", "", ""), Arrays.asList(r.get(0).getValue("a"), r.get(0).getValue("b"), r.get(0).getValue("c")));
    }
}
