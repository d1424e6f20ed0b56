package kr.tj.modcom.socket;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.List;

import kr.tj.modcom.socket.packet.FilePacketConstants;
import kr.tj.modcom.socket.packet.PacketManager;
import kr.tj.modcom.socket.packet.structs.i.IRequestPacket;
import kr.tj.modcom.socket.struct.ProcessingFileInfo;
import kr.tj.modcom.socket.struct.SocketUserData;
import kr.tj.modcom.socket.struct.UploadFileInfo;
import kr.tj.modcom.util.TjLog;

/**
 * Two jobs, by setSocketInfo's kind. Kind 1: the data link to the machine (TCP 7071), opened by
 * createSocket (or by the upload) on the worker thread. Kind 0: the UDP broadcaster (7040).
 *
 * File upload (cmd 8130 on the data link), per file: a header packet (packet type 0, body
 * fileName[128], order, offset, size (int each) = FilePacketConstants.FILE_PACKET_HEADER_SIZE, and
 * the file type byte in the vol form), then data packets (packet type 1, body sequence number
 * (int) + up to FILE_DATA_SIZE bytes) from offset = the machine's reSize; after the last file an
 * end packet (packet type 2, no body). Progress goes to what=104 with CallBackData(cmd, subcode):
 * 1 Integer file count, 2 ProcessingFileInfo file start, 3 ProcessingFileInfo progress, 4 file
 * done, 10 all done. A failure or cancelFileThread() closes the link and reports what=100.
 */
public class DataSocketManager extends AbsSocketClientManager {

    DatagramSocket _udp;

    volatile boolean _cancel;

    public DataSocketManager() {
        super(1);
    }

    /** Kind 0: the UDP socket. Kind 1: opens the data link if it is not open. */
    @Override
    public void createSocket() {
        if (_kind == 0) {
            if (_udp != null) return;
            try {
                _udp = new DatagramSocket();
                _udp.setBroadcast(true);
            } catch (SocketException e) {
                TjLog.d("udp", e.getMessage());
            }
        } else _worker.execute(() -> {
            if (_socket == null) try {
                startReader(open());
            } catch (IOException e) {
                TjLog.d("data", "open: " + e.getMessage());
            }
        });
    }

    /** One datagram with the packet, under cmd, to the kind-0 address. */
    public void BroadCastData(final int cmd, IRequestPacket packet) {
        final byte[] b = PacketManager.setCmd(packet.getByte(), cmd);
        final DatagramSocket udp = _udp;
        final String ip = _ip;
        final int port = _port;
        _worker.execute(() -> {
            try {
                udp.send(new DatagramPacket(b, b.length, InetAddress.getByName(ip), port));
            } catch (Exception e) {
                TjLog.d("udp", "send: " + e.getMessage());
            }
        });
    }

    @Override
    public void disconnect() {
        if (_udp != null) {
            _udp.close();
            _udp = null;
        }
        super.disconnect();
    }

    public void cancelFileThread() {
        _cancel = true;
    }

    public void writeUploadFileToStream(int cmd, List<UploadFileInfo> files, SocketUserData ud) {
        writeUploadVolFileToStream(cmd, -1, files, ud);
    }

    public void writeUploadVolFileToStream(final int cmd, final int fileType, final List<UploadFileInfo> files, SocketUserData ud) {
        mark(cmd, ud);
        _cancel = false;
        _worker.execute(() -> upload(cmd, fileType, files));
    }

    static ProcessingFileInfo info(int cnt, int order, String name, int size, int done) {
        ProcessingFileInfo pi = new ProcessingFileInfo(cnt);
        pi.set_displayText(name);
        pi.set_myOrder(order);
        pi.set_myTotalSize(size);
        pi.set_myProcessSize(done);
        return pi;
    }

    void upload(int cmd, int fileType, List<UploadFileInfo> files) {
        try {
            if (_socket == null) startReader(open());
            int cnt = files.size();
            callback(104, new CallBackData(cmd, 1, cnt, null));
            byte[] buf = new byte[FilePacketConstants.FILE_DATA_SIZE];
            for (int i = 0; i < cnt; i++) {
                File file = new File(files.get(i).get_filePath());
                String name = file.getName();
                int size = (int) file.length();
                int off = Math.min(files.get(i).get_reSize(), size);
                ByteBuffer h = PacketManager.getInstance().createPacketHeader(cmd, (byte) 1, (byte) 0, (byte) 1,
                        fileType < 0 ? FilePacketConstants.FILE_PACKET_HEADER_SIZE : FilePacketConstants.FILE_PACKET_HEADER_SIZE_VOL);
                PacketManager.putString(h, name, FilePacketConstants.SONG_FILENAME_SIZE);
                h.putInt(i).putInt(off).putInt(size);
                if (fileType >= 0) h.put((byte) fileType);
                write(h.array());
                callback(104, new CallBackData(cmd, 2, info(cnt, i, name, size, off), null));
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    in.seek(off);
                    for (int seq = 0; off < size; seq++) {
                        if (_cancel) throw new IOException("cancelled");
                        int n = in.read(buf, 0, Math.min(buf.length, size - off));
                        if (n < 0) throw new IOException(name + " shrank");
                        write(PacketManager.getInstance().createPacketHeader(cmd, (byte) 1, (byte) 1, (byte) 1, 4 + n)
                                .putInt(seq).put(buf, 0, n).array());
                        off += n;
                        callback(104, new CallBackData(cmd, 3, info(cnt, i, name, size, off), null));
                    }
                }
                callback(104, new CallBackData(cmd, 4, null, null));
            }
            write(PacketManager.getInstance().createPacketHeader(cmd, (byte) 1, (byte) 2, (byte) 2, 0).array());
            takePending(cmd);
            callback(104, new CallBackData(cmd, 10, null, null));
        } catch (IOException e) {
            close(_socket);
            fail(cmd, e);
        }
    }
}
