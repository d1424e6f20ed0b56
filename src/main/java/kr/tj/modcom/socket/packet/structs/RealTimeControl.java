/*
 * Builds and parses real-time control packets that hold a one-byte count and that many 5-byte
 * RTCInfo records. For requests, the list and packet type are given at construction and getByte
 * writes them after PacketManager's header. For responses, byteToObject fills the same fields from
 * a buffer. RTCInfo handles the bytes of each record.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;
import kr.tj.modcom.socket.packet.structs.innerobj.RTCInfo;
import kr.tj.modcom.util.TjLog;

public class RealTimeControl implements IResponsePacket, IRequestPacket {

    List<RTCInfo> _rtcInfos = null;

    /**
     * A signed byte, so a list of 300 entries is stored as 44, and counts above 127 turn negative.
     */
    byte _rtcInfoCnt;

    byte _packetType;

    public RealTimeControl(List<RTCInfo> a_rtcInfos, byte packetType) {
        _rtcInfos = a_rtcInfos;
        if (_rtcInfos != null) {
            _rtcInfoCnt = (byte)a_rtcInfos.size();
        } else {
            _rtcInfoCnt = 0;
        }
        _packetType = packetType;
    }

    /**
     * Leaves the list null, the count 0 and the packet type 0; getByte needs a list, so an
     * instance built this way must be parsed first.
     */
    public RealTimeControl() {
        this(null);
    }

    public RealTimeControl(List<RTCInfo> a_rtcInfos) {
        this(a_rtcInfos, (byte)0);
    }

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            // Read as a signed byte: 200 on the wire becomes -56, which never equals the
            // non-negative record count, so parsing returns 1.
            _rtcInfoCnt = a_bufRead.get();
            TjLog.d(String.format("rtcInfoCnt:%d", _rtcInfoCnt));

            int iArraySize = a_bufRead.remaining() / 5;

            if (_rtcInfoCnt == iArraySize) {
                _rtcInfos = new ArrayList<RTCInfo>();
                byte[] temp = new byte[5];
                for (int i = 0; i < _rtcInfoCnt; i++) {
                    RTCInfo rTCInfo = new RTCInfo();

                    a_bufRead.get(temp);

                    rTCInfo.byteToObject(temp);
                    _rtcInfos.add(rTCInfo);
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
        // One byte for the count plus 5 per record, e.g. 4 records give 21.
        int length = (5 * _rtcInfoCnt) + 1;

        ByteBuffer bufPacket = PacketManager.getInstance().createPacketHeader(4610,
                (byte)1, _packetType, (byte)1, length);
        bufPacket.put(_rtcInfoCnt);
        for (RTCInfo rTCInfo : _rtcInfos) {
            bufPacket.put(rTCInfo.getByteOnlyData());
        }

        return bufPacket.array();
    }

    public List<RTCInfo> get_rtcInfos() {
        return _rtcInfos;
    }

    public byte get_rtcInfoCnt() {
        return _rtcInfoCnt;
    }
}
