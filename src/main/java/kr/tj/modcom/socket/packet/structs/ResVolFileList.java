/*
 * Carries the list of files the machine still wants, each with its name and the bytes it already
 * holds, so sending can resume at reSize. byteToObject replaces the list from a received body.
 * getByte writes the list back under header type 8120, count first. The fixed entry width of 132
 * holds only while SONG_FILENAME_SIZE plus the 4-byte reSize equals 132.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.packet.FilePacketConstants;
import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;

/**
 * 8120 from the machine: the files it wants. A 4-byte count followed by one 132-byte entry per
 * file: fileName[128] and reSize (int), the bytes of it the machine already holds.
 */
public class ResVolFileList implements IRequestPacket, IResponsePacket {

    /**
     * One entry: the file name and the byte count held, both fixed at construction.
     */
    public static class ResVolFileInfo {

        String _fileName;

        int _reSize;

        public ResVolFileInfo(String fileName, int reSize) {
            _fileName = fileName;
            _reSize = reSize;
        }

        public String get_fileName() {
            return _fileName;
        }

        public int get_reSize() {
            return _reSize;
        }
    }

    /**
     * Starts empty, so getByte on a default-constructed object writes a count of 0 in a 4-byte
     * body.
     */
    List<ResVolFileInfo> _volFileInfos = new ArrayList<ResVolFileInfo>();

    public ResVolFileList() {
    }

    /**
     * Keeps the caller's list itself, so later changes by the caller show up in getByte.
     */
    public ResVolFileList(List<ResVolFileInfo> volFileInfos) {
        _volFileInfos = volFileInfos;
    }

    public List<ResVolFileInfo> get_VolFileInfos() {
        return _volFileInfos;
    }

    /**
     * Returns 1 when the count does not match the number of whole entries in the body.
     */
    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            int cnt = a_bufRead.getInt();
            // Integer division ignores trailing bytes that do not fill an entry. With 268 bytes
            // left after the count, 268 / 132 = 2, so cnt must be 2; a count of 3 returns 1 before
            // the list is touched.
            if (cnt != a_bufRead.remaining() / 132) return 1;
            // A fresh list replaces any earlier one, including a list passed to the constructor.
            _volFileInfos = new ArrayList<ResVolFileInfo>();
            for (int i = 0; i < cnt; i++) {
                _volFileInfos.add(new ResVolFileInfo(PacketManager.getString(a_bufRead, FilePacketConstants.SONG_FILENAME_SIZE), a_bufRead.getInt()));
            }
            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    @Override
    public byte[] getByte() {
        // Body length is 4 for the count plus 132 per entry; for example, 3 files give 400.
        ByteBuffer bufPacket = PacketManager.getInstance().createReqPacketHeaderForDataType(8120, (byte)1,
                132 * _volFileInfos.size() + 4);
        bufPacket.putInt(_volFileInfos.size());
        for (ResVolFileInfo info : _volFileInfos) {
            PacketManager.putString(bufPacket, info._fileName, FilePacketConstants.SONG_FILENAME_SIZE);
            bufPacket.putInt(info._reSize);
        }
        return bufPacket.array();
    }
}
