package ph.welnemex.webcom;

import java.io.IOException;

import kr.tj.modcom.socket.AbsSocketClientManager;

/**
 * Base of the download utilities. Progress and errors go to _callBackProc as callBack(what,
 * CallBackData): what 0 reports progress or completion, what 1 a failure or a stop.
 */
public abstract class AbsDownloadUtility {

	protected IDownloadCallBack _callBackProc;
	/** Bytes of the current file on disk, counted from the resume point. */
	protected int _totalRevSize;

	public AbsDownloadUtility(IDownloadCallBack cb) {
		_callBackProc = cb;
	}

	public abstract boolean downloadFile(int mailType, int totalCnt, int fileIdx, String fileURL, String saveDir, int existingFileSize) throws Exception;

	public abstract boolean downloadFile(int mailType, String fileURL, String saveDir, int existingFileSize, boolean isReport) throws IOException;

	public abstract boolean downloadFile(int mailType, int totalCnt, int fileIdx, String fileURL, String saveDir, int existingFileSize, String tempSavePrePost) throws Exception;

	public abstract boolean connection();

	public abstract void disconnect();

	/**
	 * One report: cmd is the caller's mail type, bodytype the step, data its payload (or null).
	 */
	public static class CallBackData extends AbsSocketClientManager.CallBackData {
		public CallBackData(int cmd, int bodytype) {
			this(cmd, bodytype, null);
		}

		public CallBackData(int cmd, int bodytype, Object data) {
			super(cmd, bodytype, data, null);
		}
	}
}
