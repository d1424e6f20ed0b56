package kr.tj.modcom.socket.struct;

/** A file to upload and the number of its bytes the machine already holds (sending starts there). */
public class UploadFileInfo {

    String _filePath;

    int _reSize;

    public UploadFileInfo(String filePath, int reSize) {
        _filePath = filePath;
        _reSize = reSize;
    }

    public String get_filePath() {
        return _filePath;
    }

    public int get_reSize() {
        return _reSize;
    }
}
