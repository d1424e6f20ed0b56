package kr.tj.modcom.socket.struct;

/**
 * Caller data handed in with a request. The socket manager keeps it while the request of that
 * cmd is pending and gives it back as the userData of the reply's CallBackData.
 */
public class SocketUserData {

    int _cmd;

    public SocketUserData(int cmd) {
        _cmd = cmd;
    }
}
