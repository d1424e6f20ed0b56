package kr.tj.modcom.socket;

/** Socket events to the service; may be called from worker threads. */
public interface ISocketToServiceListener {

    /**
     * @param socketType 0 control, 1 data, 2 listening server
     * @param what 100 error, 101 status (Integer), 102 packet, 103 alive, 104 upload progress,
     *             109 pairing (server), 111 machine IP (String)
     */
    void onCallback(int socketType, int what, Object data);
}
