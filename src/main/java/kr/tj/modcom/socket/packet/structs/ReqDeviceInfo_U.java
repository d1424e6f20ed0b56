/*
 * Carries the phone's link request as five fixed-width text fields. The fields are filled by the
 * five-argument constructor for sending, or by byteToObject from a received body. getByte asks
 * PacketManager for a buffer that already holds the header for type 3001 and a 56-byte body, then
 * writes the fields in the same order and widths that byteToObject reads them.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;

import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;

/**
 * 3001: the phone asks for the link with the machine's password. Body (56 bytes): phone[20],
 * wifiMac[20], osType[4] ("AA"), password[8], appType[4] ("2").
 */
public class ReqDeviceInfo_U implements IRequestPacket, IResponsePacket {

    String _phone;

    String _wifiMac;

    String _osType;

    String _password;

    String _appType;

    public ReqDeviceInfo_U() {
    }

    public ReqDeviceInfo_U(String phone, String wifiMac, String osType, String password, String appType) {
        _phone = phone;
        _wifiMac = wifiMac;
        _osType = osType;
        _password = password;
        _appType = appType;
    }

    public String get_phone() {
        return _phone;
    }

    public String get_password() {
        return _password;
    }

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            // Fields are read in wire order. The widths 20 + 20 + 4 + 8 + 4 add up to the 56 bytes
            // declared in getByte, so changing one width means changing both methods and that
            // length.
            _phone = PacketManager.getString(a_bufRead, 20);
            _wifiMac = PacketManager.getString(a_bufRead, 20);
            _osType = PacketManager.getString(a_bufRead, 4);
            _password = PacketManager.getString(a_bufRead, 8);
            _appType = PacketManager.getString(a_bufRead, 4);
            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    @Override
    public byte[] getByte() {
        // The third argument is the body length and must equal the bytes the putString calls below
        // write.
        ByteBuffer bufPacket = PacketManager.getInstance().createReqPacketHeaderForDataType(3001, (byte)1, 56);
        PacketManager.putString(bufPacket, _phone, 20);
        PacketManager.putString(bufPacket, _wifiMac, 20);
        PacketManager.putString(bufPacket, _osType, 4);
        PacketManager.putString(bufPacket, _password, 8);
        PacketManager.putString(bufPacket, _appType, 4);
        return bufPacket.array();
    }
}
