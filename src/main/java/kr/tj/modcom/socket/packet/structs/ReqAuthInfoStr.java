/*
 * Converts the 8220 auth string to and from its packet body, which has no fixed width: reading
 * takes every remaining byte as UTF-8, and getByte sizes the header to the encoded length, then
 * appends those bytes.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;

/** 8220: the auth string from the web service. The body is the whole string in UTF-8. */
public class ReqAuthInfoStr implements IRequestPacket, IResponsePacket {

    static final Charset UTF8 = Charset.forName("UTF-8");

    String _authStr;

    public ReqAuthInfoStr() {
    }

    public ReqAuthInfoStr(String authStr) {
        _authStr = authStr;
    }

    public String get_authStr() {
        return _authStr;
    }

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        // Takes all remaining bytes, so the buffer must hold the body alone, as getBody returns
        // it; this never reports failure.
        byte[] b = new byte[a_bufRead.remaining()];
        a_bufRead.get(b);
        _authStr = new String(b, UTF8);
        return 0;
    }

    @Override
    public byte[] getByte() {
        // The body length counts UTF-8 bytes, not characters: a three-byte character makes a
        // 3-byte body.
        byte[] b = _authStr.getBytes(UTF8);
        return PacketManager.getInstance().createReqPacketHeaderForDataType(8220, (byte)1, b.length).put(b).array();
    }
}
