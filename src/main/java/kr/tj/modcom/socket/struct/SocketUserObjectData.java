package kr.tj.modcom.socket.struct;

/** SocketUserData carrying any object (may be null) for the reply handler. */
public class SocketUserObjectData extends SocketUserData {

    Object _userData;

    public SocketUserObjectData(int cmd, Object userData) {
        super(cmd);
        _userData = userData;
    }

    public Object get_userData() {
        return _userData;
    }
}
