/*
 * Holds the machine's info record. It is parsed from a received body by byteToObject, or built
 * with the nine-argument constructor and then serialised by getByte. getByte writes header type
 * 3100 and then the fields in the same order they are read. The getters only expose the fields,
 * and nothing changes a field after construction or parsing.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;

import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;

/**
 * 3100 (also pushed as 3110/3120): the machine's info. volNo starts with yyyyMM (at least six
 * digits), authVol is yyyyMM. Body (86 bytes): serialNumb[32], comVer, progVer, imgVer, volNo,
 * authVol (int each), manageFlag, onoffFlag (byte each), banssid[32].
 */
public class ResBanjugiInfo implements IRequestPacket, IResponsePacket {

    String _serialNumb;

    int _comVer;

    int _progVer;

    int _imgVer;

    int _volNo;

    int _authVol;

    byte _manageFlag;

    byte _onoffFlag;

    String _banssid;

    public ResBanjugiInfo() {
    }

    public ResBanjugiInfo(String serialNumb, int comVer, int progVer, int imgVer, int volNo, int authVol,
            byte manageFlag, byte onoffFlag, String banssid) {
        _serialNumb = serialNumb;
        _comVer = comVer;
        _progVer = progVer;
        _imgVer = imgVer;
        _volNo = volNo;
        _authVol = authVol;
        _manageFlag = manageFlag;
        _onoffFlag = onoffFlag;
        _banssid = banssid;
    }

    public String get_serialNumb() {
        return _serialNumb;
    }

    public int get_comVer() {
        return _comVer;
    }

    public int get_progVer() {
        return _progVer;
    }

    public int get_imgVer() {
        return _imgVer;
    }

    public int get_volNo() {
        return _volNo;
    }

    public int get_authVol() {
        return _authVol;
    }

    public byte get_manageFlag() {
        return _manageFlag;
    }

    public byte get_onoffFlag() {
        return _onoffFlag;
    }

    public String get_banssid() {
        return _banssid;
    }

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            _serialNumb = PacketManager.getString(a_bufRead, 32);
            // The five ints are read in a_bufRead's current byte order, so they decode correctly
            // only when the sender wrote them in that same order.
            _comVer = a_bufRead.getInt();
            _progVer = a_bufRead.getInt();
            _imgVer = a_bufRead.getInt();
            _volNo = a_bufRead.getInt();
            _authVol = a_bufRead.getInt();
            _manageFlag = a_bufRead.get();
            _onoffFlag = a_bufRead.get();
            _banssid = PacketManager.getString(a_bufRead, 32);
            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    @Override
    public byte[] getByte() {
        // 86 = 32 (serialNumb) + 5 × 4 (the ints) + 2 × 1 (the flags) + 32 (banssid). Adding a
        // field means updating this length and byteToObject together.
        ByteBuffer bufPacket = PacketManager.getInstance().createReqPacketHeaderForDataType(3100, (byte)1, 86);
        PacketManager.putString(bufPacket, _serialNumb, 32);
        // The ints are written in the order byteToObject reads them: comVer, progVer, imgVer,
        // volNo, authVol.
        bufPacket.putInt(_comVer).putInt(_progVer).putInt(_imgVer).putInt(_volNo).putInt(_authVol);
        bufPacket.put(_manageFlag).put(_onoffFlag);
        PacketManager.putString(bufPacket, _banssid, 32);
        return bufPacket.array();
    }
}
