package kr.tj.modcom.socket.packet.structs.i;

/** A packet to send. */
public interface IRequestPacket {

    /** The whole packet, header included (see PacketManager). */
    byte[] getByte();
}
