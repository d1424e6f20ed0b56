package kr.tj.modcom.socket.struct;

/**
 * ProcessingFileInfo plus the bytes moved and the time passed since the last full progress
 * display (initNowData starts a new period), for a speed display.
 */
public class ProcessingFileInfoWithTime extends ProcessingFileInfo {

    int _realDownLoadedFileSize;

    long _passedTime;

    public ProcessingFileInfoWithTime(int totalCnt) {
        super(totalCnt);
    }

    public void addRealDownLoadedFileSize(int size) {
        _realDownLoadedFileSize += size;
    }

    public int get_realDownLoadedFileSize() {
        return _realDownLoadedFileSize;
    }

    public void addPassedTime(long ms) {
        _passedTime += ms;
    }

    /** Milliseconds in this period. */
    public long get_passedTime() {
        return _passedTime;
    }

    /** Whole seconds in this period. */
    public long getElapsedTimeAfterStateDispTime() {
        return _passedTime / 1000;
    }

    public void initNowData() {
        _realDownLoadedFileSize = 0;
        _passedTime = 0;
    }

    @Override
    public ProcessingFileInfoWithTime clone() {
        try {
            return (ProcessingFileInfoWithTime) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
