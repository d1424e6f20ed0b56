package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;

import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;

/**
 * 2000: a serial with an address and port. The app broadcasts it with the machine's serial and
 * its own listening address; the machine answers on that address with its own address and
 * control port. Body (52 bytes): serial[32], ip[16], port (int).
 */
public class DeviceConInfo implements IRequestPacket, IResponsePacket {

    String _serialno = "";

    String _ip = "";

    int _port;

    public DeviceConInfo() {
    }

    public DeviceConInfo(String serialno, String ip, int port) {
        _serialno = serialno;
        _ip = ip;
        _port = port;
    }

    public String get_serialno() {
        return _serialno;
    }

    public String get_ip() {
        return _ip;
    }

    public int get_port() {
        return _port;
    }

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            _serialno = PacketManager.getString(a_bufRead, 32);
            _ip = PacketManager.getString(a_bufRead, 16);
            _port = a_bufRead.getInt();
            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    void put(ByteBuffer buf) {
        PacketManager.putString(buf, _serialno, 32);
        PacketManager.putString(buf, _ip, 16);
        buf.putInt(_port);
    }

    @Override
    public byte[] getByte() {
        ByteBuffer bufPacket = PacketManager.getInstance().createReqPacketHeaderForDataType(2000, (byte)1, 52);
        put(bufPacket);
        return bufPacket.array();
    }
}
