package kr.tj.modcom.socket.packet.structs.innerobj;

import java.nio.ByteBuffer;

/** A reservation change of the photo list: type (byte) and index (int), 5 bytes. */
public class ChangeRsvPhotoInfo {

    byte _type;

    int _index;

    /** Reads 5 bytes and returns 5, the count read; 0 when fewer are left. */
    public int byteToObjectIncreasePosi(ByteBuffer a_bufRead) {
        if (a_bufRead.remaining() < 5) return 0;
        _type = a_bufRead.get();
        _index = a_bufRead.getInt();
        return 5;
    }
}
