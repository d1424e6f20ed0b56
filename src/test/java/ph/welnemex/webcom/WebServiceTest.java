package ph.welnemex.webcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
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
import stubs.karaoke.KaraokeMachine;
import stubs.webservice.WebServiceStub;

/** WebService and HttpDownloadUtility against the web-service stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    static {
        // WebService reads its addresses when it loads
        if (System.getProperty(ServerURLManager.HOST_SETTING) == null)
            System.setProperty(ServerURLManager.HOST_SETTING, "127.0.0.1:18080");
    }
    static final File DATA = new File("stubs/webservice/data");
    WebServiceStub _stub;
    IWebComRequest _ws = WebComManager.getWebCom(0);
    List<String> _calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ph.welnemex.Host.release(); // frees the port from the stand-in the app tests keep
        _stub = new WebServiceStub(ServerURLManager.getPingPort(), DATA);
        _stub.start();
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    @Test
    public void versionCheck() {
        assertEquals("99", _ws.versionCheck("ANDROID_SNS", "1").get_reChkVal());
        assertEquals("88", _ws.versionCheck("ANDROID_SNS", "0").get_reChkVal());
        _stub.stop();
        assertEquals("", _ws.versionCheck("ANDROID_SNS", "1").get_reChkVal());
    }

    @Test
    public void volumeListGivesVolumeStatesFromDisk() throws Exception {
        File dir = new File(FilePathConst.SUPPLY_VOL_PATH);
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        for (String n : new String[]{"tkr_vol_20160301.dat", "tkr_vol_20160201.dat", "tkr_vol_20160215.dat"})
            new File(dir, n).createNewFile();
        ReValDataSet res = _ws.getVolumeList("0000", "0000");
        assertEquals("99", res.get_reChkVal());
        SparseArray<DataRow> rows = res.get_reVal().get_rows();
        List<Object> got = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            DataRow r = rows.get(i);
            got.add(!r.getValue("FileGubun").equals("C") ? r.getValue("FileGubun") : new VolumeData(0, r.getValue("modelgubun"),
                    r.getValue("Version"), r.getValue("Subject"), "C", r.getValue("FilePath"), r.getValue("idxPath"), false).getAllExist());
        }
        assertEquals(Arrays.asList(VolumeData.VolDownOption._UPDATE, VolumeData.VolDownOption._NONE, VolumeData.VolDownOption._DOWN,
                "P", "I", "PV"), got);
        assertEquals("20160301,20160315", rows.get(0).getValue("Version"));
    }

    @Test
    public void authChain() {
        String serial = "TKR306P0001234", coupon = "AB12CD34EF56";
        ReValString r = _ws.getBanAuthCheck(serial, coupon, serial, "201602", "20160315", "010");
        assertEquals("99", r.get_reChkVal());
        r = _ws.getBanAuthConfirm(r.get_reVal(), coupon, serial, "201602", "010");
        assertEquals("99", r.get_reChkVal());
        String code = r.get_reVal();
        r = _ws.getAuthSendData(code, coupon, serial, "201602", "010");
        assertEquals(KaraokeMachine.authString(serial, 201603), r.get_reVal());
        assertEquals("99", _ws.getAuthComplete(code, "100", "010").get_reChkVal());
        assertEquals("06", _ws.getBanAuthCheck(serial, coupon, serial, "201602", "20160315", "010").get_reChkVal());
        assertEquals("04", _ws.getBanAuthCheck(serial, "ZZZZZZZZZZZZ", serial, "201602", "20160315", "010").get_reChkVal());
    }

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

        du.downloadFile(0, 1, 0, ServerURLManager.getURL(1) + path, dir.getPath(), 0);
        assertArrayEquals(want, Files.readAllBytes(out.toPath()));

        out.delete();
        try (FileOutputStream fo = new FileOutputStream(out.getPath() + ".temp")) {
            fo.write(want, 0, 5);
        }
        du.downloadFile(0, 1, 0, ServerURLManager.getURL(1) + path, dir.getPath(), 5);
        assertArrayEquals(want, Files.readAllBytes(out.toPath()));

        assertFalse(du.downloadFile(0, 1, 0, ServerURLManager.getURL(1) + "/vol/none.dat", dir.getPath(), 0));
        assertEquals("1/1/404", _calls.get(_calls.size() - 1));
    }
}
