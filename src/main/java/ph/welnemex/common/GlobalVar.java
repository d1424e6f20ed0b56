/*
 * Holds app-wide connection state in one lazily created shared instance: server type, the
 * connected unit's info objects, Wi-Fi MAC, entered password, connect-mode flag and communication
 * mode. initialize() resets these fields and loads the server type from a marker file. The
 * constructor alone leaves _serverType at "R", _connectmodeflag at 0 and _comMode null. Both info
 * setters push a protocol version into PacketManager, so whichever of set_banjugiInfo or
 * set_banConnInfo runs last decides the version in effect.
 */
package ph.welnemex.common;

import java.io.File;
import java.io.FilenameFilter;

import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.util.TjLog;

import ph.welnemex.data.BanConnectInfoData;
import ph.welnemex.data.ConBanjugiInfo;

public class GlobalVar {
    private final String SERVER_TYPE = "R"; //B:베타,  R:리얼, T:테스트
    private String _wifiP2pMac = "";
    private String _serverType = "R";          //B:베타,  R:리얼, T:테스트
    private static GlobalVar _instance = null;

    private ConBanjugiInfo _banjugiInfo = null;
    private BanConnectInfoData _banConnInfo = null;

    /**
     * False after initialize and changed only through set_banImgProUpdateFlag.
     */
    private boolean _banImgProUpdateFlag; // 반제어기 이미지 업데이트 진행중 flag

    /**
     * Values for _connectmodeflag. Before initialize the int field defaults to 0, which equals
     * CHANGE_HOTSPOT, not INIT_CONNECT.
     */
    public static final int CHANGE_HOTSPOT = 0;
    public static final int NOT_CONNECT = 1 ;
    public static final int GO_DIRECT_BANAP = 2;
    public static final int GO_AP = 3;
    public static final int CHANGE_HOTSPOT_OK = 10;
    public static final int BANGUGI_CONNECT = 11;
    public static final int INIT_CONNECT = 9;

    private int _connectmodeflag;

    private String _inputpwd;
    private String _ban_ip;
    private String _comMode;

        public GlobalVar() {
            _banjugiInfo = null;
            _banConnInfo = null;
            _wifiP2pMac = "";
            _inputpwd = "";
        }

    /**
     * Resets every per-connection field, sets the mode flag to INIT_CONNECT (9) and the
     * communication mode to AP, then re-reads the server type from disk.
     */
    public void initialize() {
        _banjugiInfo = null;
        _banConnInfo = null;
        _wifiP2pMac = "";
        _banImgProUpdateFlag = false;
        _inputpwd = "";
        _connectmodeflag = INIT_CONNECT;

        _ban_ip = "";
        _comMode = BanConnectInfoData.COM_MODE_AP;

        setServerType();
    }

    public ConBanjugiInfo get_banjugiInfo() {
        return _banjugiInfo;
    }
    /**
     * A null argument resets PacketManager's version to 1; otherwise the version carried by the
     * info object is used.
     */
    public void set_banjugiInfo(ConBanjugiInfo banjugiInfo) {
        _banjugiInfo = banjugiInfo;
        if (_banjugiInfo != null) {
            PacketManager.set_comVer(_banjugiInfo.get_comVer());
        } else {
            PacketManager.set_comVer(1);
        }
    }

    public String get_serverType() {
        TjLog.d("ServerType:" + _serverType);
        return _serverType;
    }

    /**
     * Maps the one-letter type to a label; anything other than "T" or "B", including "R", gives
     * "REAL".
     */
    public String get_serverTypeFull() {
        if (_serverType.equals("T")) {
            return "TEST";
        } else if (_serverType.equals("B")) {
            return "BETA";
        } else if (_serverType.equals("R")) {
            return "REAL";
        } else {
            return "REAL";
        }
    }
    public void set_serverType(String server) {
        _serverType = server;
    }

    public BanConnectInfoData get_banConnInfo() {
        return _banConnInfo;
    }
    /**
     * Besides the version, this copies the info's mode into _comMode. Null restores version 1 and
     * AP mode, the same state initialize leaves.
     */
    public void set_banConnInfo(BanConnectInfoData banConnInfo) {
        _banConnInfo = banConnInfo;
        if (_banConnInfo != null) {
            PacketManager.set_comVer(_banConnInfo.get_comVer());
            _comMode = _banConnInfo.get_mode();
        } else {
            PacketManager.set_comVer(1);
            _comMode = BanConnectInfoData.COM_MODE_AP;
        }
    }

    public String get_wifiMac() {
        return _wifiP2pMac;
    }

    public void set_wifiMac(String wifiMac) {
        _wifiP2pMac = wifiMac;
    }

    public boolean get_banImgProUpdateFlag() {
        return _banImgProUpdateFlag;
    }

    public void set_banImgProUpdateFlag(boolean flag) {
        _banImgProUpdateFlag = flag;
    }

    /**
     * Creates the instance on first call without running initialize, so callers must call
     * initialize separately.
     */
    public static GlobalVar getInstance() {
        if (_instance == null) {
            _instance = new GlobalVar();
        }
        return _instance;
    }

    /**
     * Takes the first name the folder listing returns among files ending in ".svtype" in any case.
     * The filter ignores case but the comparisons below do not, so "beta.svtype" passes the filter
     * yet falls through to "R". No marker file, or a null listing, also gives "R".
     */
    private void setServerType() {
        String path = FilePathConst.APP_FOLDER_PATH+"/";
        String[] listFile = FileManagerExt.getFilesName(path, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".svtype");
            }
        });
        if (listFile != null && listFile.length > 0) {   // 정보가 있다면
            String fname = listFile[0];
            if (fname.equals("BETA.svtype")) {
                _serverType = "B";
            } else if (fname.equals("TEST.svtype")) {
                _serverType = "T";
            } else if (fname.equals("REAL.svtype")) {
                _serverType = "R";
            } else {
                _serverType = "R";
            }
        } else {
            _serverType = "R";
        }
    }


    public void setInputpwd(String pwd) {
        _inputpwd = pwd;
    }

    public String get_inputpwd() {
        return _inputpwd;
    }

    public void set_connectmodeflag(int flag){
        _connectmodeflag = flag;
    }

    public int get_connectmodeflag() {
        return _connectmodeflag;
    }

    public String get_comMode() {
        return _comMode;
    }

    public void set_comMode(String _comMode) {
        this._comMode = _comMode;
    }

}
