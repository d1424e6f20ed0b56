package kr.tj.modcom.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.struct.SocketUserData;
import kr.tj.modcom.util.TjLog;

/**
 * A TCP client to the machine. Connecting and writing run in order on one worker thread, so the
 * callers (the service, on the main thread) never block; a reader thread per connection reports
 * each packet as what=102 with its CallBackData, a 1000 packet (the machine's alive sign) as
 * what=103 with no data, and a failed request or a body that does not parse as what=100 with
 * the cmd of the request.
 *
 * A request is pending (isBusy) from its write until a packet with the same cmd arrives (the
 * mark is cleared before that packet's callback, which carries the request's userData), an error,
 * the close, or BUSY_TIMEOUT. 1000 and 8120 get no reply and are never marked.
 */
public abstract class AbsSocketClientManager {

    public static class CallBackData {

        int _cmd;

        int _bodytype;

        Object _data;

        Object _userData;

        public CallBackData(int cmd, int bodytype, Object data, Object userData) {
            _cmd = cmd;
            _bodytype = bodytype;
            _data = data;
            _userData = userData;
        }

        public int get_cmd() {
            return _cmd;
        }

        public int get_bodytype() {
            return _bodytype;
        }

        public Object get_data() {
            return _data;
        }

        public Object get_userData() {
            return _userData;
        }
    }

    static final int CONNECT_TIMEOUT = 5000;

    static final long BUSY_TIMEOUT = 15000;

    final int _socketType;

    ISocketToServiceListener _listener;

    /** 0 UDP, 1 TCP. */
    int _kind = 1;

    String _ip;

    int _port;

    volatile Socket _socket;

    /** Counts the disconnect calls: a connect begun before the latest one drops its socket. */
    volatile int _disconnects;

    /** One thread, ended when idle. */
    final ThreadPoolExecutor _worker = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
        Thread t = new Thread(r, "socket-worker");
        t.setDaemon(true);
        return t;
    });

    /** cmd to {userData, time of the write}. */
    final Map<Integer, Object[]> _pending = new HashMap<Integer, Object[]>();

    AbsSocketClientManager(int socketType) {
        _socketType = socketType;
        _worker.allowCoreThreadTimeOut(true);
    }

    public void setServiceListener(ISocketToServiceListener listener) {
        _listener = listener;
    }

    /** kind 0 UDP, 1 TCP. */
    public void setSocketInfo(int kind, String ip, int port) {
        _kind = kind;
        _ip = ip;
        _port = port;
    }

    public abstract void createSocket();

    void callback(int what, Object data) {
        if (_listener != null) _listener.onCallback(_socketType, what, data);
    }

    /** Connects (on the worker thread); the caller starts the reader. */
    Socket open() throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(_ip, _port), CONNECT_TIMEOUT);
        s.setTcpNoDelay(true);
        _socket = s;
        return s;
    }

    void startReader(final Socket s) {
        Thread t = new Thread(() -> {
            try {
                InputStream in = s.getInputStream();
                ByteBuffer p;
                while ((p = PacketManager.readPacket(in)) != null) onPacket(s, p);
            } catch (IOException e) {
                TjLog.d("socket", "read end: " + e.getMessage());
            }
            if (close(s)) onClosed();
        }, "socket-reader");
        t.setDaemon(true);
        t.start();
    }

    void onPacket(Socket s, ByteBuffer p) {
        int cmd = PacketManager.getCmd(p);
        int bodytype = PacketManager.getBodyType(p);
        if (cmd == 1000) {
            callback(103, null);
            return;
        }
        try {
            Object data = PacketManager.parseBody(cmd, bodytype, PacketManager.getBody(p));
            callback(102, new CallBackData(cmd, bodytype, data, takePending(cmd)));
        } catch (IOException e) {
            callback(100, new CallBackData(cmd, bodytype, e.getMessage(), takePending(cmd)));
        }
    }

    /** The other side closed the connection. */
    void onClosed() {
    }

    /** Closes s if it is still the current socket and drops the pending requests; true if it was. */
    synchronized boolean close(Socket s) {
        if (s == null || s != _socket) return false;
        _socket = null;
        try {
            s.close();
        } catch (IOException e) {
        }
        synchronized (_pending) {
            _pending.clear();
        }
        return true;
    }

    /** Closes the connection and reports it as closed by the other side would be. */
    public void disconnect() {
        disconnect(false);
    }

    /** Closes the connection; with isQuiet no callback follows. */
    public void disconnect(boolean isQuiet) {
        _disconnects++;
        if (close(_socket) && !isQuiet) onClosed();
    }

    public boolean isBusy(int cmd) {
        synchronized (_pending) {
            Object[] p = _pending.get(cmd);
            return p != null && System.currentTimeMillis() - (Long) p[1] < BUSY_TIMEOUT;
        }
    }

    void mark(int cmd, SocketUserData ud) {
        synchronized (_pending) {
            _pending.put(cmd, new Object[] { ud, System.currentTimeMillis() });
        }
    }

    Object takePending(int cmd) {
        synchronized (_pending) {
            Object[] p = _pending.remove(cmd);
            return p == null ? null : p[0];
        }
    }

    void write(byte[] packet) throws IOException {
        Socket s = _socket;
        if (s == null) throw new IOException("not connected");
        s.getOutputStream().write(packet);
    }

    void fail(int cmd, Exception e) {
        TjLog.d("socket", cmd + " failed: " + e.getMessage());
        callback(100, new CallBackData(cmd, 0, e.getMessage(), takePending(cmd)));
    }

    void send(final int cmd, final byte[] packet, SocketUserData ud) {
        if (cmd != 1000 && cmd != 8120) mark(cmd, ud);
        _worker.execute(() -> {
            try {
                write(packet);
            } catch (IOException e) {
                fail(cmd, e);
            }
        });
    }

    ByteBuffer header(int cmd, int flag, int bodyType, int bodyLength) {
        return PacketManager.getInstance().createPacketHeader(cmd, (byte) flag, (byte) 0, (byte) bodyType, bodyLength);
    }

    /** A request with no body (body type 2). */
    public void writeCMDToStream(int cmd, SocketUserData ud) {
        send(cmd, header(cmd, 1, 2, 0).array(), ud);
    }

    /** A request with no body and the given body type. */
    public void writeCMDToStream(int cmd, byte bodyType, SocketUserData ud) {
        send(cmd, header(cmd, 1, bodyType, 0).array(), ud);
    }

    /** A 4-byte value as a body type 1 body. */
    public void writeCMDToStream(int cmd, int value, SocketUserData ud) {
        send(cmd, header(cmd, 1, 1, 4).putInt(value).array(), ud);
    }

    public void writeCMDToStream(int cmd, byte flag, byte bodyType, int value, SocketUserData ud) {
        send(cmd, header(cmd, flag, bodyType, 4).putInt(value).array(), ud);
    }

    public void writeCMDToStream(int cmd, byte bodyType, int value, SocketUserData ud) {
        send(cmd, header(cmd, 1, bodyType, 4).putInt(value).array(), ud);
    }

    /** The packet goes out whole, under cmd. */
    public void writeCMDToStream(int cmd, IRequestPacket packet, SocketUserData ud) {
        send(cmd, PacketManager.setCmd(packet.getByte(), cmd), ud);
    }
}
