package kr.tj.modcom.socket.packet.structs.innerobj;

import java.nio.ByteBuffer;

/** A 5-byte entry: control type (byte) and value (int), laid out as SongOption. */
public class RTCInfo extends SongOption {

    public byte[] getByteOnlyData() {
        return ByteBuffer.allocate(5).put(_type).putInt(_value).array();
    }
}
