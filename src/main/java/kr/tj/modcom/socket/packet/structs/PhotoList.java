/*
 * Parses a photo list: a 4-byte count, then that many 128-byte FileInfo records filling the rest
 * of the buffer. It returns 0 on success and 1 when the count does not match or reading throws.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;
import kr.tj.modcom.socket.packet.structs.innerobj.FileInfo;

public class PhotoList implements IResponsePacket {

    int _photoCnt = 0;

    List<FileInfo> _photoList = null;

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            _photoCnt = a_bufRead.getInt();
            // The division rounds down, so a tail shorter than 128 bytes is ignored; a count of 1
            // with 200 bytes left passes.
            int iArraySize = a_bufRead.remaining() / 128;

            if (_photoCnt == iArraySize) {
                _photoList = new ArrayList<FileInfo>();
                byte[] temp = new byte[128];
                for (int i = 0; i < _photoCnt; i++) {
                    FileInfo fileInfo = new FileInfo();

                    a_bufRead.get(temp);

                    fileInfo.byteToObject(temp);
                    _photoList.add(fileInfo);
                }
            } else {
                return 1;
            }

            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * Holds the count read from the wire even when the list was rejected, so it can disagree with
     * get_photoList.
     */
    public int get_photoCnt() {
        return _photoCnt;
    }

    public List<FileInfo> get_photoList() {
        return _photoList;
    }
}
