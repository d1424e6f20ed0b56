/*
 * Stand-in for the karaoke machine (the device the app pairs with). It speaks the app's own packet
 * protocol (kr.tj.modcom PacketManager framing and structs) on loopback: UDP pairing broadcasts,
 * connect-back to the phone's listening server, control TCP and data TCP. Its answers come from
 * its state below. Start it in-process (new KaraokeMachine(...).start(), stop()) or with main.
 */
package stubs.karaoke;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.DeviceConInfo;
import kr.tj.modcom.socket.packet.structs.DeviceConInfoNew;
import kr.tj.modcom.socket.packet.structs.ReqAuthInfoStr;
import kr.tj.modcom.socket.packet.structs.ReqDeviceInfo_U;
import kr.tj.modcom.socket.packet.structs.ResBanjugiInfo;
import kr.tj.modcom.socket.packet.structs.ResVolFileList;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;

/**
 * Control commands: 3001 password check (wrong: 3001 body type 3, 3007; another phone than the
 * registered manager: 3004), 3100 its ResBanjugiInfo,
 * 3900 answered with 3910 and the link closed, 8100 answered 100 then 8120 asking for the .ver
 * file and the _wanted files it lacks (reSize = the part it holds), files received over 8130 on
 * the data port into _folder, then 8150 (8151 when some are still missing); 8200 100, or body
 * type 3 when never authorised; 8220 checks authString and moves authVol (then pushes 3120);
 * 8210 answered. Every _alivePeriod ms it sends 1000 (the alive sign the app's manager takes).
 * Every control packet received is logged in _received as "cmd" or "cmd=value" (4-byte body).
 */
public class KaraokeMachine {

    public static final String VER_FILE = "tkr-305p_contents.ver";

    public String _ip = "127.0.0.1";

    /** The address the UDP socket binds (127.255.255.255 to get a loopback broadcast). */
    public String _udpBind = "127.0.0.1";

    public int _udpPort, _ctrlPort, _dataPort;

    public String _serial = "TKR306P0001234";

    public String _password = "1234";

    /** The phone number of the registered manager; null: none. Another phone's 3001 gets 3004. */
    public String _manager;

    public int _comVer = 1, _progVer = 12, _imgVer = 3;

    public int _volNo = 20160315;

    public int _authVol = 201601;

    public boolean _authorised = true;

    public byte _manageFlag = 0, _onoffFlag = 2;

    public int _manType = 0;

    public String _banssid = "TJ_KARAOKE";

    public File _folder;

    public final List<String> _wanted = Collections.synchronizedList(new ArrayList<String>());

    public final List<String> _received = Collections.synchronizedList(new ArrayList<String>());

    public long _alivePeriod = 20000;

    DatagramSocket _udp;

    ServerSocket _ctrlServer, _dataServer;

    volatile Socket _ctrl;

    volatile boolean _running;

    final List<Thread> _threads = Collections.synchronizedList(new ArrayList<Thread>());

    List<String> _asked = new ArrayList<String>();

    final List<Socket> _links = Collections.synchronizedList(new ArrayList<Socket>());

    public KaraokeMachine(int udpPort, int ctrlPort, int dataPort, File folder) {
        _udpPort = udpPort;
        _ctrlPort = ctrlPort;
        _dataPort = dataPort;
        _folder = folder;
    }

    /** The auth string for serial and month yyyyMM: "month-" and a digest of both. */
    public static String authString(String serial, int authMonth) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((serial + ":" + authMonth).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(authMonth + "-");
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", d[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() throws IOException {
        _folder.mkdirs();
        _running = true;
        _udp = new DatagramSocket(null);
        _udp.setReuseAddress(true);
        _udp.bind(new InetSocketAddress(_udpBind, _udpPort));
        _ctrlServer = listen(_ctrlPort);
        _dataServer = listen(_dataPort);
        thread(this::udpLoop);
        thread(() -> acceptLoop(_ctrlServer, true));
        thread(() -> acceptLoop(_dataServer, false));
        thread(this::aliveLoop);
    }

    public void stop() {
        _running = false;
        closeControl();
        for (Socket s : _links.toArray(new Socket[0])) closeQuietly(s);
        for (java.io.Closeable c : new java.io.Closeable[] { _udp, _ctrlServer, _dataServer }) closeQuietly(c);
        // a socket closed while a thread waits in it is released only when that thread leaves
        for (Thread t : _threads.toArray(new Thread[0])) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
            }
        }
    }

    ServerSocket listen(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(_ip, port));
        return ss;
    }

    void thread(Runnable r) {
        Thread t = new Thread(() -> {
            try {
                r.run();
            } finally {
                _threads.remove(Thread.currentThread());
            }
        }, "karaoke");
        t.setDaemon(true);
        _threads.add(t);
        t.start();
    }

    public ResBanjugiInfo info() {
        return new ResBanjugiInfo(_serial, _comVer, _progVer, _imgVer, _volNo, _authVol, _manageFlag, _onoffFlag, _banssid);
    }

    void udpLoop() {
        byte[] buf = new byte[1500];
        while (_running) {
            try {
                DatagramPacket dp = new DatagramPacket(buf, buf.length);
                _udp.receive(dp);
                ByteBuffer p = ByteBuffer.wrap(buf, 0, dp.getLength());
                int cmd = PacketManager.getCmd(p);
                Object o = PacketManager.parseBody(cmd, PacketManager.getBodyType(p), PacketManager.getBody(p));
                if (o instanceof DeviceConInfoNew) {
                    connectBack(((DeviceConInfo) o).get_ip(), ((DeviceConInfo) o).get_port(), true);
                } else if (o instanceof DeviceConInfo && _serial.equals(((DeviceConInfo) o).get_serialno())) {
                    connectBack(((DeviceConInfo) o).get_ip(), ((DeviceConInfo) o).get_port(), false);
                }
            } catch (IOException e) {
                // closed by stop, or a datagram that is not a packet
            }
        }
    }

    /**
     * Connects to the phone's listening server and sends its own address and control port: a
     * DeviceConInfo (2000), or with isNew a DeviceConInfoNew (2200). A test calls it directly for
     * the hotspot flow, where the machine finds the phone by itself.
     */
    public void connectBack(String host, int port, boolean isNew) throws IOException {
        try (Socket s = new Socket(host, port)) {
            IRequestPacket p = isNew ? new DeviceConInfoNew(_serial, _ip, _ctrlPort, _onoffFlag, _comVer, _manType)
                    : new DeviceConInfo(_serial, _ip, _ctrlPort);
            s.getOutputStream().write(p.getByte());
        }
    }

    void acceptLoop(ServerSocket ss, boolean isControl) {
        while (_running) {
            try {
                final Socket s = ss.accept();
                _links.add(s);
                if (isControl) {
                    closeControl();
                    _ctrl = s;
                }
                thread(() -> serve(s, isControl));
            } catch (IOException e) {
                return;
            }
        }
    }

    void serve(Socket s, boolean isControl) {
        RandomAccessFile out = null;
        File part = null;
        int size = 0;
        try {
            InputStream in = s.getInputStream();
            for (ByteBuffer p; (p = PacketManager.readPacket(in)) != null; ) {
                ByteBuffer body = PacketManager.getBody(p);
                if (isControl) {
                    onControl(PacketManager.getCmd(p), body);
                    continue;
                }
                switch (PacketManager.getPacketType(p)) {
                    case 0: // file header: name, order, offset, size
                        part = new File(_folder, new File(PacketManager.getString(body, 128)).getName() + ".part");
                        body.getInt();
                        int off = body.getInt();
                        size = body.getInt();
                        out = new RandomAccessFile(part, "rw");
                        out.setLength(off);
                        out.seek(off);
                        done(out, part, size);
                        break;
                    case 1: // data: sequence number, bytes
                        body.getInt();
                        out.write(body.array(), body.arrayOffset() + body.position(), body.remaining());
                        done(out, part, size);
                        break;
                    case 2: // end
                        int missing = 0;
                        for (String n : _asked) if (!new File(_folder, n).exists()) missing++;
                        send(8150, 1, missing == 0 ? 8150 : 8151);
                        break;
                }
            }
        } catch (IOException e) {
            // link closed
        } finally {
            closeQuietly(out);
            closeQuietly(s);
            _links.remove(s);
            if (s == _ctrl) _ctrl = null;
        }
    }

    /** A file that has all its bytes loses its ".part". */
    void done(RandomAccessFile out, File part, int size) throws IOException {
        if (out.length() < size) return;
        out.close();
        String name = part.getName();
        part.renameTo(new File(_folder, name.substring(0, name.length() - 5)));
    }

    void onControl(int cmd, ByteBuffer body) throws IOException {
        _received.add(body.remaining() == 4 ? cmd + "=" + body.getInt(0) : String.valueOf(cmd));
        switch (cmd) {
            case 3001: {
                ReqDeviceInfo_U req = new ReqDeviceInfo_U();
                if (req.byteToObject(body) != 0 || !_password.equals(req.get_password())) send(3001, 3, 3007);
                else if (_manager != null && !_manager.equals(req.get_phone())) send(3001, 3, 3004);
                else send(3001, 1, null);
                break;
            }
            case 3100:
                push(3100, info());
                break;
            case 3900:
                send(3900, 1, 3910);
                closeControl();
                break;
            case 8100: {
                send(8100, 9, 100);
                List<ResVolFileList.ResVolFileInfo> list = new ArrayList<ResVolFileList.ResVolFileInfo>();
                _asked = new ArrayList<String>();
                _asked.add(VER_FILE);
                for (String n : _wanted) if (!new File(_folder, n).exists()) _asked.add(n);
                for (String n : _asked) list.add(new ResVolFileList.ResVolFileInfo(n, (int) new File(_folder, n + ".part").length()));
                push(8120, new ResVolFileList(list));
                break;
            }
            case 8200:
                if (_authorised) send(8200, 9, 100);
                else send(8200, 3, 8200);
                break;
            case 8210:
                send(8210, 1, 100);
                break;
            case 8220: {
                ReqAuthInfoStr req = new ReqAuthInfoStr();
                req.byteToObject(body);
                String s = req.get_authStr();
                int month = s.indexOf('-') > 0 ? Integer.parseInt(s.substring(0, s.indexOf('-'))) : 0;
                if (month > _authVol && authString(_serial, month).equals(s)) {
                    _authVol = month;
                    send(8220, 9, 100);
                    push(3120, info());
                } else send(8220, 9, 900);
                break;
            }
        }
    }

    void aliveLoop() {
        while (_running) {
            try {
                Thread.sleep(_alivePeriod);
                if (_ctrl != null) send(1000, 9, 100);
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
            }
        }
    }

    /** Sends a packet on the control link; value null gives no body. */
    public synchronized void send(int cmd, int bodyType, Integer value) throws IOException {
        ByteBuffer b = PacketManager.getInstance().createPacketHeader(cmd, (byte) 0, (byte) 0, (byte) bodyType, value == null ? 0 : 4);
        if (value != null) b.putInt(value);
        write(b.array());
    }

    /** Sends a struct on the control link under cmd (e.g. 3110/3120 with info()). */
    public synchronized void push(int cmd, IRequestPacket p) throws IOException {
        write(PacketManager.setCmd(p.getByte(), cmd));
    }

    void write(byte[] b) throws IOException {
        Socket s = _ctrl;
        if (s == null) throw new IOException("no control link");
        OutputStream out = s.getOutputStream();
        out.write(b);
    }

    /** Pushes a close code (3900, body type 3: 6, 31-39) and drops the link. */
    public void pushClose(int code) throws IOException {
        send(3900, 3, code);
        closeControl();
    }

    public boolean isConnected() {
        return _ctrl != null;
    }

    public void closeControl() {
        Socket s = _ctrl;
        _ctrl = null;
        closeQuietly(s);
    }

    static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
        }
    }

    /** Runs on the given ports (default 7040 7070 7071) with the folder (default ./karaoke-files). */
    public static void main(String[] args) throws Exception {
        KaraokeMachine m = new KaraokeMachine(args.length > 0 ? Integer.parseInt(args[0]) : 7040,
                args.length > 1 ? Integer.parseInt(args[1]) : 7070, args.length > 2 ? Integer.parseInt(args[2]) : 7071,
                new File(args.length > 3 ? args[3] : "karaoke-files"));
        m.start();
        System.out.println("karaoke machine " + m._serial + " password " + m._password + " on " + m._ip);
        Thread.currentThread().join();
    }
}
