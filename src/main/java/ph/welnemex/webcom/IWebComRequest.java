package ph.welnemex.webcom;

import ph.welnemex.xmlparse.ReValDataSet;
import ph.welnemex.xmlparse.ReValString;

/**
 * Requests to the web server. Each returns its reply parsed either as one string (ReValString) or
 * as a data set (ReValDataSet). The parameters are passed on as given.
 */
public interface IWebComRequest {
	
	/* Sequence Related*/
	/**
	 * 버전 정보를 확인함.
	 */
	public ReValString versionCheck(String gubun, String value);
	
	/**
	 * 앱 구글 등록
	 */
	public ReValString registerationGCM(String gubun, String pNo, String gcmId);

	/**
	 * 가입인증 처리
	 */
	public ReValString getAuthComplete(String idx, String resultCode, String privateNo);

	/**
	 * 등록처리를 함
	 */
	public ReValString getAuthSendData(String idx, String coopon, String banSerialNo, String authMonth, String privateNo);

	/**
	 * 차단해제 요청
	 */
	public ReValString getBanAuthConfirm(String idx, String coopon, String banSerialNo, String authMonth, String privateNo);

	/**
	 * 등록 해제 요청
	 */
	public ReValString getBanAuthCheck(String banModelName, String coopon, String banSerialNo, String authMonth, String upsMonth, String privateNo);

	/**
	 * 기기정보를 설정함
	 */
	public ReValDataSet getModelList();

	/**
	 * 카테고리를 가진곡의 리스트를 설정함
	 *
	 * @param version
	 */
	public ReValDataSet getSongList(String version);

	/**
	 * 볼륨리스트를 설정함.
	 */
	public ReValDataSet getVolumeList(String prog_ver, String artwork_ver);

	/**
	 * 해당 볼륨리스트에 부르기제한이 설정된 곡과 고화질 제공곡리스트를 설정함.
	 */
	public ReValDataSet getVolumeSongList(String volNo);

	/**
	 * 녹화결과를 전송함
	 */
	public ReValString getPlayLogResult(String log);


	/**
	 * 공지를 가져옴.
	 */
	public ReValString getNotice();
}
