/*
 * Parses a response made of a reserved-photo change header followed by a photo list, read in that
 * order from one buffer. It returns 0 only when both parts parse, and 1 otherwise, also when an
 * exception is thrown.
 */
package kr.tj.modcom.socket.packet.structs;

import java.nio.ByteBuffer;

import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;
import kr.tj.modcom.socket.packet.structs.innerobj.ChangeRsvPhotoInfo;

public class InfoReservePhotoList implements IResponsePacket {

    ChangeRsvPhotoInfo _changeRsvPhotoInfo = null;

    PhotoList _resPhotoList = null;

    @Override
    public int byteToObject(ByteBuffer a_bufRead) {
        try {
            _changeRsvPhotoInfo = new ChangeRsvPhotoInfo();
            // The header parser must return 5; any other value stops here, before the photo list
            // is read.
            if( _changeRsvPhotoInfo.byteToObjectIncreasePosi(a_bufRead) != 5) { return 1; }

            _resPhotoList = new PhotoList();
            if( _resPhotoList.byteToObject( a_bufRead ) == 0 ) { return 0; }

            return 1;
        } catch (Exception ex) {
            return 1;
        }
    }

    public ChangeRsvPhotoInfo get_changeRsvPhotoInfo() {
        return _changeRsvPhotoInfo;
    }

    public PhotoList get_resPhotoList() {
        return _resPhotoList;
    }
}
