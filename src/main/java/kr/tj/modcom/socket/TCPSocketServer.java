package kr.tj.modcom.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import kr.tj.modcom.socket.AbsSocketClientManager.CallBackData;
import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.DeviceConInfo;
import kr.tj.modcom.socket.packet.structs.DeviceConInfoNew;
import kr.tj.modcom.util.TjLog;

/**
 * The phone's listening server (TCP 9999) for the machine's connect-back. It listens in cycles of
 * LISTEN_CYCLE until the time-out; each cycle reports what=109 with pairing code 0 (the service
 * then broadcasts), or 3 ("listen only") on later cycles when isReAnnounce is false. get_retry()
 * counts the cycles of the current pairing. The first connection that sends one packet whose
 * body is a DeviceConInfo (isDirectReq, cmd 2000) or a DeviceConInfoNew (search, cmd 2200) is
 * reported as what=102 with CallBackData(cmd, body type, that struct, SocketServerExtData) and
 * ends the server. Time-out or a failed bind reports code 2; disconnect() ends it quietly.
 */
public class TCPSocketServer extends Thread {

    public static final int PORT = 9999;

    static final int LISTEN_CYCLE = 10000;

    static final int READ_TIMEOUT = 5000;

    static volatile int _retry;

    public static class SocketServerExtData {

        boolean _directReq;

        public SocketServerExtData(boolean directReq) {
            _directReq = directReq;
        }

        public boolean is_directReq() {
            return _directReq;
        }
    }

    public static class SocketServerExtDataWithPairing extends SocketServerExtData {

        int _pairingBaseCode;

        boolean _autoCon;

        public SocketServerExtDataWithPairing(int pairingBaseCode, boolean autoCon, boolean directReq) {
            super(directReq);
            _pairingBaseCode = pairingBaseCode;
            _autoCon = autoCon;
        }

        public int get_pairingBaseCode() {
            return _pairingBaseCode;
        }

        public boolean is_autoCon() {
            return _autoCon;
        }
    }

    ISocketToServiceListener _listener;

    boolean _isReAnnounce;

    int _timeout;

    boolean _isAutoCon;

    boolean _isDirectReq;

    volatile ServerSocket _server;

    volatile boolean _closed;

    public TCPSocketServer(ISocketToServiceListener listener) {
        this(listener, true, 60000);
    }

    public TCPSocketServer(ISocketToServiceListener listener, boolean isReAnnounce, int timeoutMs) {
        this(listener, isReAnnounce, timeoutMs, false, true);
    }

    public TCPSocketServer(ISocketToServiceListener listener, boolean isReAnnounce, int timeoutMs, boolean isAutoCon, boolean isDirectReq) {
        _listener = listener;
        _isReAnnounce = isReAnnounce;
        _timeout = timeoutMs;
        _isAutoCon = isAutoCon;
        _isDirectReq = isDirectReq;
        setDaemon(true);
    }

    public boolean is_directRequest() {
        return _isDirectReq;
    }

    public static int get_retry() {
        return _retry;
    }

    void pairing(int code) {
        _listener.onCallback(2, 109, new SocketServerExtDataWithPairing(code, _isAutoCon, _isDirectReq));
    }

    @Override
    public void run() {
        _retry = 0;
        long end = System.currentTimeMillis() + _timeout;
        try (ServerSocket ss = new ServerSocket()) {
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(PORT));
            _server = ss;
            for (long left; !_closed && (left = end - System.currentTimeMillis()) > 0; ) {
                pairing(_retry++ == 0 || _isReAnnounce ? 0 : 3);
                ss.setSoTimeout((int) Math.min(left, LISTEN_CYCLE));
                try (Socket s = ss.accept()) {
                    if (connectBack(s)) return;
                } catch (SocketTimeoutException e) {
                }
            }
        } catch (IOException e) {
            TjLog.d("TCPSocketServer", e.getMessage());
        }
        if (!_closed) pairing(2);
    }

    boolean connectBack(Socket s) {
        try {
            s.setSoTimeout(READ_TIMEOUT);
            ByteBuffer p = PacketManager.readPacket(s.getInputStream());
            int cmd = PacketManager.getCmd(p);
            Object data = PacketManager.parseBody(cmd, PacketManager.getBodyType(p), PacketManager.getBody(p));
            if (data == null || data.getClass() != (_isDirectReq ? DeviceConInfo.class : DeviceConInfoNew.class)) return false;
            _listener.onCallback(2, 102, new CallBackData(cmd, PacketManager.getBodyType(p), data, new SocketServerExtData(_isDirectReq)));
            return true;
        } catch (Exception e) {
            TjLog.d("TCPSocketServer", "connect-back: " + e.getMessage());
            return false;
        }
    }

    /**
     * Ends the server quietly. It waits for the server thread, because the port is released only
     * when the thread blocked in accept has left, and the next server binds it at once.
     */
    public void disconnect() {
        _closed = true;
        ServerSocket ss = _server;
        try {
            if (ss != null) ss.close();
            if (currentThread() != this) join(2000);
        } catch (Exception e) {
        }
    }
}
