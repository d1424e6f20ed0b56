package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;

import kr.tj.modcom.socket.packet.PacketManager;

/**
 * 2200: the search form of DeviceConInfo. The app broadcasts only its address and port; the
 * machine answers with its serial, address, control port, on/off flag (2 = its own access point),
 * protocol version and manager type. Body (55 bytes): DeviceConInfo's 52, then onoffflag, comver
 * and manType, one byte each.
 */
public class DeviceConInfoNew extends DeviceConInfo {

    int _onoffflag;

    int _comver;

    int _manType;

    public DeviceConInfoNew() {
    }

    public DeviceConInfoNew(String ip, int port) {
        super("", ip, port);
    }

    public DeviceConInfoNew(String serialno, String ip, int port, int onoffflag, int comver, int manType) {
        super(serialno, ip, port);
        _onoffflag = onoffflag;
        _comver = comver;
        _manType = manType;
    }

    public int get_onoffflag() {
        return _onoffflag;
    }

    public int get_comver() {
        return _comver;
    }

    public int get_manType() {
        return _manType;
    }

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            if (super.byteToObject(a_bufRead) != 0) return 1;
            _onoffflag = a_bufRead.get();
            _comver = a_bufRead.get();
            _manType = a_bufRead.get();
            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    @Override
    public byte[] getByte() {
        ByteBuffer bufPacket = PacketManager.getInstance().createReqPacketHeaderForDataType(2200, (byte)1, 55);
        put(bufPacket);
        bufPacket.put((byte)_onoffflag).put((byte)_comver).put((byte)_manType);
        return bufPacket.array();
    }
}
