package kr.tj.modcom.socket.packet.structs.innerobj;

/** The MP3 player state: type (byte) and index (int), 5 bytes, laid out as ChangeRsvSongInfo. */
public class PlayMp3State extends ChangeRsvSongInfo {
}
