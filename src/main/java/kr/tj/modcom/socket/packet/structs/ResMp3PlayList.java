/*
 * Parses the MP3 play list response: a play state block, then a 4-byte count and that many
 * 128-byte FileInfo records. It returns 0 on success, and 1 when the state parse does not return
 * 5, the count does not fit the remaining bytes, or reading throws.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;
import kr.tj.modcom.socket.packet.structs.innerobj.FileInfo;
import kr.tj.modcom.socket.packet.structs.innerobj.PlayMp3State;

public class ResMp3PlayList implements IResponsePacket {

    PlayMp3State _playMp3State;

    int _mp3Cnt;

    List<FileInfo> _fileInfos;

    public ResMp3PlayList() {
    }

    public List<FileInfo> get_mp3List() {
        return _fileInfos;
    }

    public PlayMp3State get_playMp3State() {
        return _playMp3State;
    }

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            _playMp3State = new PlayMp3State();
            // The state must be read first, because the count that follows starts where the state
            // parse leaves the buffer.
            if (_playMp3State.byteToObjectIncreasePosi(a_bufRead) != 5) { return 1; }

            _mp3Cnt = a_bufRead.getInt();
            // For example, a count of 3 passes only when 384 to 511 bytes are left.
            int iArraySize = a_bufRead.remaining() / 128;
            if (_mp3Cnt != iArraySize) {
                return 1;
            } else {
                _fileInfos = new ArrayList<FileInfo>();
                byte[] temp = new byte[128];
                for (int i = 0; i < _mp3Cnt; i++) {
                    FileInfo fileInfo = new FileInfo();

                    a_bufRead.get(temp);

                    fileInfo.byteToObject(temp);
                    _fileInfos.add(fileInfo);
                }
            }

            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }
}
