/*
 * Reads a file name from a raw entry array. byteToObject takes the first 128 bytes of data as text
 * and returns 0, with no failure code.
 */
package kr.tj.modcom.socket.packet.structs.innerobj;

import java.nio.ByteBuffer;

import kr.tj.modcom.socket.packet.PacketManager;

/** A 128-byte entry: the file name. */
public class FileInfo {

    String _fileName;

    public int byteToObject(byte[] data) {
        _fileName = PacketManager.getString(ByteBuffer.wrap(data), 128);
        return 0;
    }
}
