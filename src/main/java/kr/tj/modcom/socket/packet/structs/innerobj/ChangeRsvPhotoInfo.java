package kr.tj.modcom.socket.packet.structs.innerobj;

/** A reservation change of the photo list: the same type (byte) and index (int), 5 bytes. */
public class ChangeRsvPhotoInfo extends ChangeRsvSongInfo {
}
