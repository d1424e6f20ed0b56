package kr.tj.modcom.socket.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import kr.tj.modcom.socket.packet.structs.DeviceConInfo;
import kr.tj.modcom.socket.packet.structs.DeviceConInfoNew;
import kr.tj.modcom.socket.packet.structs.ResBanjugiInfo;
import kr.tj.modcom.socket.packet.structs.ResVolFileList;
import kr.tj.modcom.socket.packet.structs.i.IResponsePacket;

/**
 * The one framing of every packet, on TCP and in UDP datagrams (one packet per datagram). All
 * numbers are big-endian. A packet is a 12-byte header followed by the body:
 * <pre>
 * offset size field
 *  0     1    protocol version (set_comVer: 1, then the QR/DB comver, then the machine's)
 *  1     1    flag (1 on the packets the app builds)
 *  2     1    packet type (0; the 8130 file transfer uses 0 file header, 1 file data, 2 end)
 *  3     1    body type: 1 data (a struct or a 4-byte int), 2 no body, 3 result code (int),
 *             9 response code (int, 100 = OK)
 *  4     4    cmd
 *  8     4    body length n
 * 12     n    body
 * </pre>
 * Strings in bodies are fixed-width UTF-8 fields padded with zero bytes.
 */
public class PacketManager {

    public static final int HEADER_SIZE = 12;

    static final Charset CHARSET = Charset.forName("UTF-8");

    static int _comVer = 1;

    static final PacketManager _instance = new PacketManager();

    public static PacketManager getInstance() {
        return _instance;
    }

    public static void set_comVer(int comVer) {
        _comVer = comVer;
    }

    /**
     * A buffer of exactly header + bodyLength bytes with the header written, positioned at the
     * body.
     */
    public ByteBuffer createPacketHeader(int cmd, byte flag, byte packetType, byte bodyType, int bodyLength) {
        ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE + bodyLength);
        buf.put((byte) _comVer).put(flag).put(packetType).put(bodyType).putInt(cmd).putInt(bodyLength);
        return buf;
    }

    public ByteBuffer createReqPacketHeaderForDataType(int cmd, byte bodyType, int bodyLength) {
        return createPacketHeader(cmd, (byte) 1, (byte) 0, bodyType, bodyLength);
    }

    /** Reads one packet; null at the end of the stream. */
    public static ByteBuffer readPacket(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] head = new byte[HEADER_SIZE];
        int first = din.read();
        if (first < 0) return null;
        head[0] = (byte) first;
        din.readFully(head, 1, HEADER_SIZE - 1);
        int len = ByteBuffer.wrap(head).getInt(8);
        if (len < 0) throw new IOException("bad body length " + len);
        byte[] packet = new byte[HEADER_SIZE + len];
        System.arraycopy(head, 0, packet, 0, HEADER_SIZE);
        din.readFully(packet, HEADER_SIZE, len);
        return ByteBuffer.wrap(packet);
    }

    public static int getCmd(ByteBuffer packet) {
        return packet.getInt(4);
    }

    public static int getPacketType(ByteBuffer packet) {
        return packet.get(2);
    }

    public static int getBodyType(ByteBuffer packet) {
        return packet.get(3);
    }

    /** The body alone: position 0, remaining() = body length. */
    public static ByteBuffer getBody(ByteBuffer packet) {
        ByteBuffer b = packet.duplicate();
        // through Buffer: Android's ByteBuffer has no covariant position/limit before API 34
        ((Buffer) b).position(HEADER_SIZE).limit(HEADER_SIZE + packet.getInt(8));
        return b.slice();
    }

    /** Writes cmd into a packet built by getByte(), so one struct can go out under several cmds. */
    public static byte[] setCmd(byte[] packet, int cmd) {
        ByteBuffer.wrap(packet).putInt(4, cmd);
        return packet;
    }

    /**
     * The body as the app reads it: an Integer for body types 3 and 9, the struct of cmd for body
     * type 1 (2000, 2200, 3100/3110/3120, 8120), else an Integer for a 4-byte body, else null.
     * A struct that does not parse throws.
     */
    public static Object parseBody(int cmd, int bodyType, ByteBuffer body) throws IOException {
        IResponsePacket res = null;
        if (bodyType == 1) {
            switch (cmd) {
                case 2000: res = new DeviceConInfo(); break;
                case 2200: res = new DeviceConInfoNew(); break;
                case 3100: case 3110: case 3120: res = new ResBanjugiInfo(); break;
                case 8120: res = new ResVolFileList(); break;
            }
        }
        if (res != null) {
            if (res.byteToObject(body) != 0) throw new IOException("bad body of " + cmd);
            return res;
        }
        return body.remaining() >= 4 ? Integer.valueOf(body.getInt()) : null;
    }

    public static void putString(ByteBuffer buf, String s, int width) {
        byte[] b = (s == null ? "" : s).getBytes(CHARSET);
        int n = Math.min(b.length, width);
        buf.put(b, 0, n);
        for (int i = n; i < width; i++) buf.put((byte) 0);
    }

    public static String getString(ByteBuffer buf, int width) {
        byte[] b = new byte[width];
        buf.get(b);
        int n = 0;
        while (n < width && b[n] != 0) n++;
        return new String(b, 0, n, CHARSET);
    }
}
