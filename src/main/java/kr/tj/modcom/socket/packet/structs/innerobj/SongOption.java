package kr.tj.modcom.socket.packet.structs.innerobj;

import java.nio.ByteBuffer;

/** A 5-byte entry: option type (byte) and value (int). */
public class SongOption {

    byte _type;

    int _value;

    public int byteToObject(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        _type = buf.get();
        _value = buf.getInt();
        return 0;
    }
}
