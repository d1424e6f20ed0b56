/*
 * Converts a list of capture-file records to and from packet form: a 4-byte count followed by
 * fixed 132-byte CaptureInfo records. byteToObject fills the list from a received buffer, and
 * getByte writes the header, the count and each record into one request packet.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;
import kr.tj.modcom.socket.packet.structs.innerobj.CaptureInfo;

public class CaptureList implements IRequestPacket, IResponsePacket {

    /**
     * Set from the list size at construction, so the list must keep that size until getByte runs,
     * or the count and length will not match the records.
     */
    int _imgCnt = 0;

    List<CaptureInfo> _captureList = null;

    public CaptureList() {
        
    }

    public CaptureList(List<CaptureInfo> fileList) {
        _captureList = fileList;
        _imgCnt = _captureList.size();
    }

    public List<CaptureInfo> get_captureList() {
        return _captureList;
    }

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        // Returns 0 on success and 1 on a count mismatch or on any exception.
        try {
            _imgCnt = a_bufRead.getInt();
            // Integer division ignores a trailing partial record: a count of 2 with 270 bytes left
            // passes, since 270 / 132 = 2, and the last 6 bytes stay unread.
            int iArraySize = a_bufRead.remaining() / 132;

            if (_imgCnt == iArraySize) {
                _captureList = new ArrayList<CaptureInfo>();
                byte[] temp = new byte[132];
                for (int i = 0; i < _imgCnt; i++) {
                    CaptureInfo fileInfo = new CaptureInfo();

                    a_bufRead.get(temp);

                    fileInfo.byteToObject(temp);
                    _captureList.add(fileInfo);
                }
            } else {
                return 1;
            }

            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    @Override
    public byte[] getByte() {
        // Four bytes for the count plus 132 per record, e.g. 3 captures give 400.
        int length = 132 * _imgCnt + 4;

        ByteBuffer bufPacket = PacketManager.getInstance().createReqPacketHeaderForDataType(6400, (byte)1, length);
        bufPacket.putInt(_imgCnt);
        // Needs a non-null list, so an instance built with the no-argument constructor must first
        // be parsed successfully.
        for (CaptureInfo captureInfo : _captureList) {
            bufPacket.put(captureInfo.getByteOnlyData());
        }

        return bufPacket.array();
    }
}
