/*
 * Parses the extended song info response, which puts a play state, a telop type and a vocal type
 * byte between the song number and the option count. It replaces the parent parser instead of
 * calling it, and reuses the protected fields and the same 5-byte option records.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import kr.tj.modcom.socket.packet.structs.innerobj.SongOption;
import kr.tj.modcom.util.TjLog;

public class ResPlaySongInfoExt extends ResPlaySongInfo {

    byte _playState;

    byte _songTelopType;

    byte _songVocalType;

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            // There are 4 + 1 + 1 + 1 + 1 = 8 bytes before the options, so a packet with 2 options
            // is 18 bytes.
            _songNo = a_bufRead.getInt();

            // These three bytes are stored as read and are not checked against the parent's SONG_*
            // constants.
            _playState = a_bufRead.get();

            _songTelopType = a_bufRead.get();

            _songVocalType = a_bufRead.get();

            _optionCnt = a_bufRead.get();

            TjLog.d("_optionCnt : " + _optionCnt);

            int iArraySize = a_bufRead.remaining() / 5;
            if (_optionCnt == iArraySize) {
                _SongOptions = new ArrayList<SongOption>();
                byte[] temp = new byte[5];
                for (int i = 0; i < _optionCnt; i++) {
                    SongOption songOption = new SongOption();

                    a_bufRead.get(temp);
                    songOption.byteToObject(temp);
                    _SongOptions.add(songOption);
                }
            } else {
                return 1;
            }

            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    public byte get_playState() {
        return _playState;
    }

    public byte get_songTelopType() {
        return _songTelopType;
    }

    public byte get_songVocalType() {
        return _songVocalType;
    }
}
