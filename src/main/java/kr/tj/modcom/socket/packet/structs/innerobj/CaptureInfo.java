/*
 * Converts one capture entry between a raw 132-byte array and its name and size fields.
 * byteToObject reads the array in the same order that getByteOnlyData writes it, with no packet
 * header.
 */
package kr.tj.modcom.socket.packet.structs.innerobj;

import java.nio.ByteBuffer;

import kr.tj.modcom.socket.packet.PacketManager;

/** A 132-byte entry: fileName[128] and the file size (int). */
public class CaptureInfo {

    String _fileName;

    int _fileSize;

    public int byteToObject(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        _fileName = PacketManager.getString(buf, 128);
        _fileSize = buf.getInt();
        // If fewer than 4 bytes remain after the name, getInt throws BufferUnderflowException
        // instead of returning a failure code.
        return 0;
    }

    public byte[] getByteOnlyData() {
        ByteBuffer buf = ByteBuffer.allocate(132);
        PacketManager.putString(buf, _fileName, 128);
        return buf.putInt(_fileSize).array();
    }
}
