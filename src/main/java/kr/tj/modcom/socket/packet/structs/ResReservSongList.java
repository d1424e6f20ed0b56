package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;

/** The reserved songs: a 4-byte count followed by one 4-byte song number per song. */
public class ResReservSongList implements IResponsePacket {

    List<Integer> _songNos = null;

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            int cnt = a_bufRead.getInt();
            if (cnt != a_bufRead.remaining() / 4) return 1;
            _songNos = new ArrayList<Integer>();
            for (int i = 0; i < cnt; i++) _songNos.add(a_bufRead.getInt());
            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }
}
