package kr.tj.modcom.socket.struct;

/**
 * Progress of one file in a transfer of several: its text (the file name), its order (0-based)
 * among _totalCnt files, its size and the bytes done so far (both in bytes).
 */
public class ProcessingFileInfo implements Cloneable {

    String _displayText = "";

    int _myOrder;

    int _totalCnt;

    int _myTotalSize;

    int _myProcessSize;

    public ProcessingFileInfo(int totalCnt) {
        _totalCnt = totalCnt;
    }

    public String get_displayText() {
        return _displayText;
    }

    public void set_displayText(String displayText) {
        _displayText = displayText;
    }

    public int get_myOrder() {
        return _myOrder;
    }

    public void set_myOrder(int myOrder) {
        _myOrder = myOrder;
    }

    public int get_myTotalSize() {
        return _myTotalSize;
    }

    public void set_myTotalSize(int myTotalSize) {
        _myTotalSize = myTotalSize;
    }

    public int get_myProcessSize() {
        return _myProcessSize;
    }

    public void set_myProcessSize(int myProcessSize) {
        _myProcessSize = myProcessSize;
    }
}
