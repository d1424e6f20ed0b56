package kr.tj.modcom.socket.packet.structs.i;

import java.nio.ByteBuffer;

/** A packet body to parse. */
public interface IResponsePacket {

    /**
     * Reads the body from a buffer positioned at its first byte, with remaining() equal to the
     * body length. Returns 0 on success, 1 on failure.
     */
    int byteToObject(ByteBuffer a_bufRead);
}
