package kr.tj.modcom.socket.packet.structs.innerobj;

import java.nio.ByteBuffer;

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
        _title = PacketManager.getString(buf, 128);
        _fileName = PacketManager.getString(buf, 128);
        _fileSize = buf.getInt();
        return 0;
    }

    public byte[] getByteOnlyData() {
        ByteBuffer buf = ByteBuffer.allocate(264).putInt(_songNo);
        PacketManager.putString(buf, _title, 128);
        PacketManager.putString(buf, _fileName, 128);
        return buf.putInt(_fileSize).array();
    }
}
