// Stands in for the maker's web service and file servers: the SOAP 1.1 endpoint /webservice/service1.asmx for the
// calls the app makes, the files its rows name and the index PDFs (/web_common_file/...) over HTTP with Range,
// and the app's reachability probe, all on one loopback port. Answers are computed from the request and a data
// folder: config.properties (latestVersion, index.<yyyyMM>, pace.<file path>), coupons.txt ("<coupon> new|used"),
// songs/<yyyyMM>.txt (tab-separated songno, countrycode, title, singer, themecode, songtype) and
// files/ (vol/<yyyyMM>/, prog/, img/, idx/).
// Run: java stubs.webservice.WebServiceStub <port> <data dir>
package stubs.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubs.karaoke.KaraokeMachine;

public class WebServiceStub {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final HttpServer _server;
    private final File _data;
    private final File _files;
    private final Properties _config = new Properties();
    /** coupon -> used */
    private final Map<String, Boolean> _coupons = new HashMap<>();
    /** AuthCheck idx, then AuthConfirm auth code -> {coupon, serial, month to authorise} */
    private final Map<String, String[]> _checks = new HashMap<>();
    private final Map<String, String[]> _auths = new HashMap<>();
    private int _seq;

    public WebServiceStub(int port, File dataDir) throws IOException {
        _data = dataDir;
        _files = new File(dataDir, "files");
        try (InputStream in = new FileInputStream(new File(dataDir, "config.properties"))) {
            _config.load(in);
        }
        for (String line : Files.readAllLines(new File(dataDir, "coupons.txt").toPath())) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2) _coupons.put(f[0], f[1].equals("used"));
        }
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", ex -> {
            try {
                if (ex.getRequestURI().getPath().equals("/webservice/service1.asmx")) soap(ex);
                else file(ex);
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
    }

    public void start() {
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new WebServiceStub(Integer.parseInt(args[0]), new File(args[1])).start();
    }

    private static List<Element> children(Node n) {
        List<Element> l = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element) l.add((Element) c);
        return l;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Reads the call and its parameters (by local name) and answers {check value, value} as an ASMX string[]. */
    private void soap(HttpExchange ex) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element body = (Element) f.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0);
        Element call = children(body).get(0);
        Map<String, String> p = new HashMap<>();
        for (Element e : children(call))
            p.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "null")) ? null : e.getTextContent());
        String m = call.getLocalName();
        String[] r;
        switch (m) {
            case "WS_APP_VersionCheck":
                r = new String[]{num(p.get("VersionValue")) < num(_config.getProperty("latestVersion")) ? "88" : "99", ""};
                break;
            case "WS_APP_NewSongFile_List": r = new String[]{"99", volumeList()}; break;
            case "WS_APP_VolumeSong_List": r = new String[]{"99", songList(p.get("volno"))}; break;
            case "WS_APP_AuthCheck_New": r = authCheck(p); break;
            case "WS_APP_AuthConfirm": r = authConfirm(p); break;
            case "WS_APP_AuthSendData": r = authSendData(p); break;
            case "WS_APP_AuthComplete": r = authComplete(p); break;
            default: ex.sendResponseHeaders(500, -1); return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><"
                + m + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + m + "Result><string>" + esc(r[0])
                + "</string><string>" + esc(r[1]) + "</string></" + m + "Result></" + m + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, xml.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8", 0);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One DataSet row; null columns are left out. */
    private static void row(StringBuilder x, String... kv) {
        x.append("  <Table>\n");
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) x.append("    <").append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append(">\n");
        x.append("  </Table>\n");
    }

    private String[] list(String dir) {
        String[] l = new File(_files, dir).list();
        if (l == null) return new String[0];
        Arrays.sort(l);
        return l;
    }

    /** "x_20160301.dat" gives "20160301". */
    private static String ver(String name) {
        return name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf('.'));
    }

    /** C rows (newest month first, parallel Version/FilePath lists), then P and I rows, then one PV row per .ver file. */
    private String volumeList() throws IOException {
        StringBuilder x = new StringBuilder("<NewDataSet>\n");
        String[] months = list("vol");
        for (int i = months.length - 1; i >= 0; i--) {
            String mo = months[i];
            List<String> vers = new ArrayList<>(), paths = new ArrayList<>();
            for (String n : list("vol/" + mo)) {
                vers.add(ver(n));
                paths.add("/vol/" + mo + "/" + n);
            }
            row(x, "FileGubun", "C", "modelgubun", "G1", "Version", String.join(",", vers), "Subject",
                    mo.substring(4) + "/" + mo.substring(0, 4), "FilePath", String.join(",", paths),
                    "idxPath", _config.getProperty("index." + mo));
        }
        String progVer = null;
        for (String n : list("prog"))
            if (n.endsWith(".ver")) progVer = Files.readAllLines(new File(_files, "prog/" + n).toPath()).get(1).replace("ver=", "");
        for (String n : list("prog"))
            if (!n.endsWith(".ver")) row(x, "FileGubun", "P", "Version", progVer, "FilePath", "/prog/" + n);
        for (String n : list("img")) row(x, "FileGubun", "I", "Version", ver(n), "FilePath", "/img/" + n);
        for (String n : list("prog"))
            if (n.endsWith(".ver")) row(x, "FileGubun", "PV", "FilePath", "/prog/" + n);
        return x.append("</NewDataSet>").toString();
    }

    private String songList(String volno) throws IOException {
        StringBuilder x = new StringBuilder("<NewDataSet>\n");
        File f = new File(_data, "songs/" + volno + ".txt");
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String[] c = line.split("\t");
                if (c.length == 6) row(x, "songno", c[0], "countrycode", c[1], "title", c[2], "singer", c[3], "themecode", c[4], "songtype", c[5]);
            }
        }
        return x.append("</NewDataSet>").toString();
    }

    /** 01 no coupon, 04 unknown, 06 used, 03 already authorised up to the supplied month, else 99 with an idx. */
    private String[] authCheck(Map<String, String> p) {
        String coupon = p.get("CooponNumber"), supply = p.get("BanSupplyMonth");
        if (coupon == null || coupon.isEmpty()) return new String[]{"01", ""};
        if (supply == null || supply.length() < 6) return new String[]{"02", ""};
        if (!_coupons.containsKey(coupon)) return new String[]{"04", ""};
        if (_coupons.get(coupon)) return new String[]{"06", ""};
        String month = supply.substring(0, 6);
        if (num(p.get("BanAuthMonth")) >= num(month)) return new String[]{"03", ""};
        String idx = String.valueOf(++_seq);
        _checks.put(idx, new String[]{coupon, p.get("BanSerialNo"), month});
        return new String[]{"99", idx};
    }

    /** 02 idx never given, 03 another coupon or serial, 04 coupon used since, else null. */
    private String[] checkAuth(Map<String, String[]> from, Map<String, String> p) {
        String[] c = from.get(p.get("idx"));
        if (c == null) return new String[]{"02", ""};
        if (!c[0].equals(p.get("CooponNumber")) || !c[1].equals(p.get("BanSerialNo"))) return new String[]{"03", ""};
        if (_coupons.get(c[0])) return new String[]{"04", ""};
        return null;
    }

    /** 99 with a numeric auth code for the checked idx. */
    private String[] authConfirm(Map<String, String> p) {
        String[] err = checkAuth(_checks, p);
        if (err != null) return err;
        String code = String.valueOf(100000 + num(p.get("idx")));
        _auths.put(code, _checks.get(p.get("idx")));
        return new String[]{"99", code};
    }

    /** idx is the auth code; 99 with the auth string the machine stand-in accepts for its serial and the month. */
    private String[] authSendData(Map<String, String> p) {
        String[] err = checkAuth(_auths, p);
        if (err != null) return err;
        String[] c = _auths.get(p.get("idx"));
        return new String[]{"99", KaraokeMachine.authString(c[1], num(c[2]))};
    }

    /** The machine's result 100 marks the coupon used. */
    private String[] authComplete(Map<String, String> p) {
        String[] c = _auths.get(p.get("idx"));
        if (c == null) return new String[]{"02", ""};
        if ("100".equals(p.get("ResultCode"))) _coupons.put(c[0], true);
        return new String[]{"99", ""};
    }

    /**
     * A file under files/, the index PDFs under /web_common_file/ (EUC-KR percent-encoded); "Range: bytes=N-" gives 206.
     * A file with pace.<path>=ms goes out in two halves ms apart, as over a slow line.
     */
    private void file(HttpExchange ex) throws Exception {
        String raw = ex.getRequestURI().getRawPath();
        boolean common = raw.startsWith("/web_common_file/");
        String rel = URLDecoder.decode(common ? raw.substring(16) : raw, common ? "EUC-KR" : "UTF-8");
        File f = new File(_files, rel);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(_files.getCanonicalPath() + File.separator)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long len = f.length(), from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
            if (from >= len) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        }
        byte[] b = new byte[(int) (len - from)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(b);
        }
        send(ex, from > 0 ? 206 : 200, b, f.getName().endsWith(".pdf") ? "application/pdf" : "application/octet-stream",
                num(_config.getProperty("pace." + rel)));
    }

    private static void send(HttpExchange ex, int code, byte[] b, String type, int pace) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b, 0, b.length / 2);
            os.flush();
            Thread.sleep(pace);
            os.write(b, b.length / 2, b.length - b.length / 2);
        }
    }
}
