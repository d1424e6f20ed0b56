/*
 * Parses a response made of a reserved-song change header followed by a reserved-song list, both
 * read from the same buffer in that order. The result is 0 only when both parts succeed, and
 * otherwise 1, also when an exception is thrown.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;

import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;
import kr.tj.modcom.socket.packet.structs.innerobj.ChangeRsvSongInfo;

public class InfoReserveSongList implements IResponsePacket {

    ChangeRsvSongInfo _changeRsvSongInfo = null;

    ResReservSongList _resReservSongList = null;

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            _changeRsvSongInfo = new ChangeRsvSongInfo();
            // Any return other than 5 stops parsing, so the song list is read from wherever the
            // header parse left the buffer position.
            if( _changeRsvSongInfo.byteToObjectIncreasePosi(a_bufRead) != 5) { return 1; }

            _resReservSongList = new ResReservSongList();
            if( _resReservSongList.byteToObject( a_bufRead ) == 0 ) { return 0; }

            return 1;
        } catch (Exception ex) {
            return 1;
        }
    }

    public ChangeRsvSongInfo get_changeRsvSongInfo() {
        return _changeRsvSongInfo;
    }

    public ResReservSongList get_resReservSongList() {
        return _resReservSongList;
    }
}
