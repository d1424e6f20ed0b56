package ph.welnemex.webcom;

public interface IDownloadCallBack {
	
	/**
	 * callType 0 reports progress or completion, and 1 reports a stop or failure.
	 */
	public void callBack(int callType, Object inData);
	/* 중지 정보를 돌려줌 */
	public boolean isStop();
}
