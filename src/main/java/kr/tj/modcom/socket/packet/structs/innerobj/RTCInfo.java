package kr.tj.modcom.socket.packet.structs.innerobj;

import java.nio.ByteBuffer;

/** A 5-byte entry: control type (byte) and value (int). */
public class RTCInfo {

    byte _type;

    int _value;

    public int byteToObject(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        _type = buf.get();
        _value = buf.getInt();
        return 0;
    }

    public byte[] getByteOnlyData() {
        return ByteBuffer.allocate(5).put(_type).putInt(_value).array();
    }
}
