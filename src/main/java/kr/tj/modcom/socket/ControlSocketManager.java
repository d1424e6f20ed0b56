package kr.tj.modcom.socket;

import java.net.Socket;
import java.nio.ByteBuffer;

import kr.tj.modcom.socket.packet.PacketManager;

/**
 * The control link to the machine (TCP, 7070 or the port the machine gave). Status callbacks are
 * what=101 with an Integer: 1 connected (followed by what=111 with the machine's IP), 2 connect
 * failed, 4 connect failed after retries, 21 connect failed in auto mode, 3 closed (by the
 * machine, or by disconnect()). A 3900 packet with body type 3 is the machine's close code: it is
 * reported as that status (6, 31-39; 0, 5 and 7 leave the link open).
 */
public class ControlSocketManager extends AbsSocketClientManager {

    public ControlSocketManager() {
        super(0);
    }

    /** Drops any current connection, quietly; connect opens the next one. */
    @Override
    public void createSocket() {
        disconnect(true);
    }

    /** Tries 1 + retry times; failure reports 2, or 4 after retries. */
    public void connect(int retry) {
        connect(retry, retry == 0 ? 2 : 4);
    }

    /** Failure reports 21 when isAuto (direct connect to a known address), else 2. */
    public void connect(boolean isAuto) {
        connect(0, isAuto ? 21 : 2);
    }

    /** A disconnect while connecting ends the attempt unreported. */
    void connect(final int retry, final int failCode) {
        final int disconnects = _disconnects;
        _worker.execute(() -> {
            Socket s;
            for (int i = 0; ; i++) {
                try {
                    s = open();
                    break;
                } catch (Exception e) {
                    if (i >= retry) {
                        if (disconnects == _disconnects) callback(101, failCode);
                        return;
                    }
                }
            }
            if (disconnects != _disconnects) {
                close(s);
                return;
            }
            callback(101, 1);
            callback(111, _ip);
            startReader(s);
        });
    }

    @Override
    void onPacket(Socket s, ByteBuffer p) {
        if (PacketManager.getCmd(p) == 3900 && PacketManager.getBodyType(p) == 3) {
            int code = PacketManager.getBody(p).getInt();
            if (code != 0 && code != 5 && code != 7) close(s);
            callback(101, code);
        } else super.onPacket(s, p);
    }

    @Override
    void onClosed() {
        callback(101, 3);
    }
}
