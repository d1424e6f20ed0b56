/*
 * Converts one recording entry between a raw array and its song number, title, file name and size.
 * byteToObject and getByteOnlyData use the same field order and widths.
 */
package kr.tj.modcom.socket.packet.structs.innerobj;

import java.nio.ByteBuffer;

import kr.tj.modcom.socket.packet.FilePacketConstants;
import kr.tj.modcom.socket.packet.PacketManager;

/** A 264-byte entry: songNo (int), title[128], fileName[128], file size (int). */
public class RecordInfo {

    int _songNo;

    String _title;

    String _fileName;

    int _fileSize;

    public int byteToObject(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        _songNo = buf.getInt();
        _title = PacketManager.getString(buf, FilePacketConstants.SONG_TITLE_SIZE);
        _fileName = PacketManager.getString(buf, FilePacketConstants.SONG_FILENAME_SIZE);
        _fileSize = buf.getInt();
        return 0;
    }

    public byte[] getByteOnlyData() {
        // 264 = 4 + 128 + 128 + 4, which holds only while SONG_TITLE_SIZE and SONG_FILENAME_SIZE
        // are each 128.
        ByteBuffer buf = ByteBuffer.allocate(264).putInt(_songNo);
        PacketManager.putString(buf, _title, FilePacketConstants.SONG_TITLE_SIZE);
        PacketManager.putString(buf, _fileName, FilePacketConstants.SONG_FILENAME_SIZE);
        return buf.putInt(_fileSize).array();
    }
}
