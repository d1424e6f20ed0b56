/*
 * Parses a song info response: a 4-byte song number, a one-byte option count and that many 5-byte
 * SongOption records. The fields are protected so ResPlaySongInfoExt can fill them with its own
 * layout. The byte constants give values for vocal type, play state and telop type.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;
import kr.tj.modcom.socket.packet.structs.innerobj.SongOption;

public class ResPlaySongInfo implements IResponsePacket {

    protected int _songNo;

    protected int _optionCnt;

    protected List<SongOption> _SongOptions = null;

    public static final byte SONG_VOCAL_TYPE_DISABLE = 0;

    public static final byte SONG_VOCAL_TYPE_ONOFF = 1;

    public static final byte SONG_VOCAL_TYPE_ALL = 2;

    public static final byte SONG_STATE_PAUSE = 0;

    public static final byte SONG_STATE_START = 1;

    public static final byte SONG_TELOP_TYPE_USUAL = 0;

    public static final byte SONG_TELOP_TYPE_USER = 1;

    public static final byte SONG_TELOP_TYPE_MTV = 2;

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            _songNo = a_bufRead.getInt();

            // A signed byte widened to int, so wire values above 127 become negative and fail the
            // size check.
            _optionCnt = a_bufRead.get();

            // With 2 options the whole packet is 4 + 1 + 10 = 15 bytes; a leftover tail of fewer
            // than 5 bytes is ignored.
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
                // Returns 1 but keeps the song number already read, so get_songNo may hold a value
                // from a rejected packet.
                return 1;
            }

            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    public int get_songNo() {
        return _songNo;
    }

    public List<SongOption> get_SongOptions() {
        return _SongOptions;
    }
}
