/*
 * Drives the control, data and pairing sockets against a KaraokeMachine that each test starts
 * fresh on three loopback ports, keeping its files in a temporary folder. Every socket reports to
 * one shared listener that queues {socketType, what, data}, and next(what) reads from that queue,
 * so each test checks its expectations in the order the callbacks arrive. The tests cover
 * connect-back pairing, matching requests to replies with per-command busy flags, a rejected
 * password, an upload with its progress steps, a cancelled upload, and parsing of a file list
 * packet.
 */
package kr.tj.modcom.socket;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kr.tj.modcom.socket.AbsSocketClientManager.CallBackData;
import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.DeviceConInfo;
import kr.tj.modcom.socket.packet.structs.ReqDeviceInfo_U;
import kr.tj.modcom.socket.packet.structs.ResBanjugiInfo;
import kr.tj.modcom.socket.packet.structs.ResVolFileList;
import kr.tj.modcom.socket.struct.SocketUserData;
import kr.tj.modcom.socket.struct.UploadFileInfo;
import stubs.karaoke.KaraokeMachine;

/** The socket layer as WifiP2pManagerService drives it, against the karaoke-machine stand-in. */
public class SocketLayerTest {

    /**
     * The machine listens on all three ports: the pairing broadcast goes to UDP, the control
     * connection to CTRL and uploads to DATA. The connect-back test expects CTRL as the port the
     * machine reports.
     */
    static final int UDP = 17040, CTRL = 17070, DATA = 17071;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    KaraokeMachine machine;

    /** Every callback as {socketType, what, data}. */
    final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

    final ISocketToServiceListener listener = (type, what, data) -> events.add(new Object[] { type, what, data });

    @Before
    public void setUp() throws Exception {
        machine = new KaraokeMachine(UDP, CTRL, DATA, tmp.newFolder("machine"));
        machine.start();
    }

    @After
    public void tearDown() {
        machine.stop();
    }

    Object next(int what) throws InterruptedException {
        // Waits up to 10 s for each event and drops any whose what differs, so a later call can
        // never read a skipped event. The AssertionError comes only once the queue has stayed
        // empty for 10 s.
        for (Object[] e; (e = events.poll(10, TimeUnit.SECONDS)) != null; ) if ((Integer) e[1] == what) return e[2];
        throw new AssertionError("no what=" + what);
    }

    /**
     * Opens the control connection and consumes its first two callbacks: what 101 with data 1,
     * then what 111 with the machine's address.
     */
    ControlSocketManager connect() throws Exception {
        ControlSocketManager ctrl = new ControlSocketManager();
        ctrl.setServiceListener(listener);
        ctrl.setSocketInfo(1, "127.0.0.1", CTRL);
        ctrl.createSocket();
        ctrl.connect(0);
        assertEquals(1, next(101));
        assertEquals("127.0.0.1", next(111));
        return ctrl;
    }

    @Test
    public void pairingConnectBackGivesDeviceConInfo() throws Exception {
        TCPSocketServer server = new TCPSocketServer(listener);
        DataSocketManager udp = new DataSocketManager();
        server.start();
        // Starting the server reports what 109 with pairing base code 0 before anything connects.
        assertEquals(0, ((TCPSocketServer.SocketServerExtDataWithPairing) next(109)).get_pairingBaseCode());
        udp.setSocketInfo(0, "127.0.0.1", UDP);
        udp.createSocket();
        // The broadcast asks the machine to connect back to the server's port. The server then
        // reports what 102, carrying the machine's control address and port and flagged as a
        // direct request.
        udp.BroadCastData(2000, new DeviceConInfo(machine._serial, "127.0.0.1", TCPSocketServer.PORT));
        CallBackData cb = (CallBackData) next(102);
        DeviceConInfo info = (DeviceConInfo) cb.get_data();
        assertEquals("127.0.0.1", info.get_ip());
        assertEquals(CTRL, info.get_port());
        assertTrue(((TCPSocketServer.SocketServerExtData) cb.get_userData()).is_directReq());
        udp.disconnect();
        // After the UDP socket is closed, the server thread is expected to end within 5 s.
        server.join(5000);
        assertFalse(server.isAlive());
    }

    @Test
    public void requestReplyKeepsUserDataAndBusy() throws Exception {
        ControlSocketManager ctrl = connect();
        // 3400 gets no reply, so it stays busy while 3001 is sent and answered; this shows the
        // busy flag is kept per command.
        ctrl.writeCMDToStream(3400, 3410, null); // the stand-in leaves 3400 unanswered
        assertTrue(ctrl.isBusy(3400));
        SocketUserData ud = new SocketUserData(3001);
        ctrl.writeCMDToStream(3001, new ReqDeviceInfo_U("010", "", "AA", machine._password, "2"), ud);
        CallBackData cb = (CallBackData) next(102);
        assertEquals(3001, cb.get_cmd());
        assertEquals(1, cb.get_bodytype());
        // The SocketUserData sent with the request comes back as the very same object in the
        // reply.
        assertSame(ud, cb.get_userData());
        assertFalse(ctrl.isBusy(3001));
        ctrl.writeCMDToStream(3100, null);
        assertEquals(machine._volNo, ((ResBanjugiInfo) ((CallBackData) next(102)).get_data()).get_volNo());
        ctrl.writeCMDToStream(3900, null);
        // The reply to 3900 carries 3910 and is followed by what 101 with data 3.
        assertEquals(3910, ((CallBackData) next(102)).get_data());
        assertEquals(3, next(101));
    }

    @Test
    public void wrongPasswordGives3007() throws Exception {
        ControlSocketManager ctrl = connect();
        // 9999 is not the machine's password, so the reply has body type 3 with 3007 as its data.
        ctrl.writeCMDToStream(3001, new ReqDeviceInfo_U("010", "", "AA", "9999", "2"), null);
        CallBackData cb = (CallBackData) next(102);
        assertEquals(3, cb.get_bodytype());
        assertEquals(3007, cb.get_data());
        ctrl.disconnect(true);
    }

    /**
     * Sends one file as command 8130 over the data port and reports to l rather than always to the
     * shared listener.
     */
    DataSocketManager upload(DataSocketManager data, ISocketToServiceListener l, File f) {
        data.setServiceListener(l);
        data.setSocketInfo(1, "127.0.0.1", DATA);
        data.createSocket();
        data.writeUploadFileToStream(8130, Arrays.asList(new UploadFileInfo(f.getPath(), 0)), null);
        return data;
    }

    @Test
    public void uploadReportsProgressAndLandsInMachine() throws Exception {
        ControlSocketManager ctrl = connect();
        File f = tmp.newFile("vol1.tar");
        byte[] content = new byte[1500000];
        Arrays.fill(content, (byte) 7);
        Files.write(f.toPath(), content);
        DataSocketManager data = upload(new DataSocketManager(), listener, f);
        assertTrue(data.isBusy(8130));
        StringBuilder subcodes = new StringBuilder();
        // Reads what 104 callbacks until body type 10, appending each one including the final 10.
        // The 1,500,000-byte file produces two type 3 steps.
        for (int sub = 0; sub != 10; subcodes.append(sub).append(' ')) sub = ((CallBackData) next(104)).get_bodytype();
        assertEquals("1 2 3 3 4 10 ", subcodes.toString());
        assertFalse(data.isBusy(8130));
        assertEquals(8150, ((CallBackData) next(102)).get_data());
        assertArrayEquals(content, Files.readAllBytes(new File(machine._folder, "vol1.tar").toPath()));
        ctrl.disconnect(true);
        data.disconnect();
    }

    @Test
    public void cancelledUploadStops() throws Exception {
        File f = tmp.newFile("vol2.tar");
        // 3 << 20 is 3,145,728 zero bytes.
        Files.write(f.toPath(), new byte[3 << 20]);
        DataSocketManager data = new DataSocketManager();
        // The wrapper cancels on the first type 3 step and still forwards every callback, so
        // next() sees them. data is assigned before upload runs, so the lambda cancels this same
        // upload.
        upload(data, (type, what, d) -> { // cancelled at the first progress, as the progress bar's button does
            if (what == 104 && ((CallBackData) d).get_bodytype() == 3) data.cancelFileThread();
            listener.onCallback(type, what, d);
        }, f);
        // The cancel shows up as what 100 for 8130, clears the busy flag and leaves no file on the
        // machine.
        CallBackData err = (CallBackData) next(100);
        assertEquals(8130, err.get_cmd());
        assertFalse(data.isBusy(8130));
        assertFalse(new File(machine._folder, "vol2.tar").exists());
    }

    @Test
    public void listWhoseCountDoesNotMatchFails() {
        byte[] pkt = new ResVolFileList(Arrays.asList(new ResVolFileList.ResVolFileInfo("a.tar", 0),
                new ResVolFileList.ResVolFileInfo("b.tar", 5))).getByte();
        ByteBuffer body = PacketManager.getBody(ByteBuffer.wrap(pkt));
        // Parsing a duplicate leaves body's position at its start for the second parse. A result
        // of 0 means the two entries matched the count.
        assertEquals(0, new ResVolFileList().byteToObject(body.duplicate()));
        // Overwrites the first int of the body, the entry count, with 3 while only two entries
        // follow, so parsing returns 1.
        body.putInt(0, 3);
        assertEquals(1, new ResVolFileList().byteToObject(body));
    }
}
