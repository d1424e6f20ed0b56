/*
 * Converts a list of recordings to and from packet form: a 4-byte count followed by 264-byte
 * RecordInfo records. byteToObject rebuilds the list from a received buffer, and getByte writes a
 * data-type request header, the count and each record.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;
import kr.tj.modcom.socket.packet.structs.innerobj.RecordInfo;

public class RecordList implements IRequestPacket, IResponsePacket {

    /**
     * Taken from the list size at construction, so the list must keep that size until getByte
     * runs.
     */
    int _songCnt = 0;

    List<RecordInfo> _recordList = null;

    public RecordList() {
    }

    public RecordList(List<RecordInfo> recordList) {
        _recordList = recordList;
        _songCnt = _recordList.size();
    }

    public List<RecordInfo> get_recordList() {
        return _recordList;
    }

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            _songCnt = a_bufRead.getInt();
            // Integer division lets a short tail pass: a count of 1 with 300 bytes left matches,
            // since 300 / 264 = 1.
            int iArraySize = a_bufRead.remaining() / 264;

            if (_songCnt == iArraySize) {
                _recordList = new ArrayList<RecordInfo>();
                byte[] temp = new byte[264];
                for (int i = 0; i < _songCnt; i++) {
                    RecordInfo recordInfo = new RecordInfo();

                    a_bufRead.get(temp);

                    recordInfo.byteToObject(temp);
                    _recordList.add(recordInfo);
                }
            } else {
                // On a mismatch the previous list is kept and 1 is returned, the same result as
                // for any exception below.
                return 1;
            }

            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    @Override
    public byte[] getByte() {
        // The count field plus the records, e.g. 2 recordings give 264 * 2 + 4 = 532.
        int length = 264 * _songCnt + 4;

        ByteBuffer bufPacket = PacketManager.getInstance().createReqPacketHeaderForDataType(6100, (byte)1, length);
        bufPacket.putInt(_songCnt);
        for (RecordInfo recordInfo : _recordList) {
            bufPacket.put(recordInfo.getByteOnlyData());
        }

        return bufPacket.array();
    }
}
