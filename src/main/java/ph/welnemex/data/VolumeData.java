/*
 * Describes one volume release and which of its files already sit under
 * FilePathConst.SUPPLY_VOL_PATH. The constructor splits the comma-separated path and version lists
 * into VolumeFiles, each probing the disk for a finished file or a partial ".temp" one. It then
 * counts the files not fully present and derives a download plan. imgFiles and proFiles do the
 * same probe for single files, and VolumeVersionFile only splits a path list.
 */
package ph.welnemex.data;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.tj.modcom.util.Path;

import ph.welnemex.common.FilePathConst;

/**
 * 볼륨 정보
 *
 */
public class VolumeData {
	//발매일
	private String _version;
	//설치볼륨 타이틀
	private String _subject;
	//장르
	private String _filegubun;
	//밴 구분(G1,G2)
	private String _modelgubun;
	//실제 위치
	private int _realposition;

	private String _idxpath;

	//볼륨에 해당하는 발매일 파일들
	private List<VolumeFiles> _volFiles;
	/**
	 * Set only in the constructor, so later changes on disk do not update it.
	 */
	private  VolDownOption _volOption = VolDownOption._NONE;
	//체크박스 선택 상태
	private boolean checkedState;

	private int _downFileCnt = 0;

	/**
	 * _HALFEXIST marks a file whose ".temp" copy exists but whose final file does not.
	 */
	public enum VolFileOption {
		_EXIST,
		_HALFEXIST,
		_NOTEXIST
	}
	/**
	 * _NONE means nothing to fetch, _DOWN means every file is missing, _UPDATE means only some
	 * are.
	 */
	public enum VolDownOption {
		_NONE,
		_UPDATE,
		_DOWN
	}

	/**
	 * Inner (non-static) class, created by the VolumeData constructor; the disk probe runs once at
	 * construction.
	 */
	public class VolumeFiles{
		//파일 버전
		private String _fileversion;
		//파일 서버 주소명
		private String _filePath;

		//파일명
		private String _fileName;
		//서브 폴더명
		private String _fileSubFolder;
		//파일 Exist 상태
		private VolFileOption _isExist;
		//파일용량
		private long _revFilesize = 0;

		public VolumeFiles(String fileversion, String filePath){
			this._fileversion = fileversion;
			this._filePath = filePath;
			this._fileName = Path.getFileName(filePath);
			//서브 폴더명 추출
			this._fileSubFolder = Path.getSubFolder(filePath, 3, 1);

			File prefile = new File(FilePathConst.SUPPLY_VOL_PATH + File.separator + _fileName);

			// The finished file wins over a leftover ".temp", so a file with both counts as
			// _EXIST.
			if(prefile.exists() ){
				this._isExist = VolFileOption._EXIST;

			}
			else if(new File(FilePathConst.SUPPLY_VOL_PATH + File.separator + _fileName + ".temp").exists()) {
					this._isExist = VolFileOption._HALFEXIST;
					// Bytes already received, usable as a resume offset; stays 0 for the other
					// states.
					_revFilesize = new File(FilePathConst.SUPPLY_VOL_PATH + File.separator + _fileName + ".temp").length();
			}
			else {
				this._isExist = VolFileOption._NOTEXIST;
			}


		}

		public String get_fileversion() { return _fileversion; }

		/**
		 * Empty or null text falls back to 201602; non-numeric text throws NumberFormatException.
		 */
		public int get_fileversion_Int() {
			int periodNo = 0;
			if(!TextUtils.isEmpty(_fileversion)){
				periodNo = Integer.parseInt(_fileversion);
			}
			else
				periodNo = 201602;
			return periodNo;
		}

		public String get_filePath() {
			return _filePath;
		}

		public VolFileOption get_isExist(){
			return _isExist;
		}

		public  String getFileName(){return _fileName;}

		public long getFileSize(){return _revFilesize;}

		public String get_fileSubFolder() { return _fileSubFolder; }

	}

	//출&발매 버전타입 가져온다.
	public static class imgFiles{
		//파일 버전
		private String _fileversion;
		//장르
		private String _filegubun;
		//파일 서버 주소명
		private String _filePath;
		//파일명
		private String _fileName;
		//서브 폴더명
		private String _fileSubFolder;
		//파일 Exist 상태
		private VolFileOption _isExist;
		//파일용량
		private long _revFilesize = 0;

		/**
		 * Same probe as VolumeFiles, but static and also keeping the genre string.
		 */
		public imgFiles(String fileversion, String filegubun, String filePath){
			this._fileversion = fileversion;
			this._filegubun = filegubun;
			this._filePath = filePath;
			this._fileName = Path.getFileName(filePath);
			this._fileSubFolder = Path.getSubFolder(filePath, 3, 1);

			if(new File(FilePathConst.SUPPLY_VOL_PATH + File.separator + _fileName).exists() ){
				this._isExist = VolFileOption._EXIST;
			}else{
				if(new File(FilePathConst.SUPPLY_VOL_PATH + File.separator + _fileName + ".temp" ).exists()) {
					this._isExist = VolFileOption._HALFEXIST;
					_revFilesize = new File(FilePathConst.SUPPLY_VOL_PATH + File.separator + _fileName + ".temp").length();
				}
				else {
					this._isExist = VolFileOption._NOTEXIST;
				}
			}
		}
		public String get_fileversion() { return _fileversion; }

		public String get_filegubun() { return _filegubun; }

		public String get_filePath() {
			return _filePath;
		}

		public VolFileOption get_isExist(){
			return _isExist;
		}

		public  String getFileName(){return _fileName;}

		public long getFileSize(){return _revFilesize;}

		public String get_fileSubFolder() { return _fileSubFolder; }

	}

	public static class VolumeVersionFile{

		//파일 서버 주소명
		private String _filePath;
		//파일 장르
		private String _filegubun;
		//파일명
		private String _fileName;
		//서브 폴더명
		private String _fileSubFolder;

		/**
		 * One entry per comma-separated path, all sharing the given genre; an empty list still
		 * yields one entry with an empty path.
		 */
		public static List<VolumeVersionFile> getVolumeVersionFiles(String filelist, String filegubun){

			List<VolumeVersionFile> ret = new ArrayList<>();
			String filearray[] = filelist.split(",");
			for (String filePath:filearray) {
				ret.add(new VolumeVersionFile(filePath, filegubun));
			}

			return ret;
		}

		public VolumeVersionFile(String filePath, String filegubun) {
			this._filePath = filePath;
			// Unlike the other file classes, the subfolder is not derived from the path here.
			this._fileSubFolder = "";
			this._filegubun = filegubun;
		}

		public String get_filePath() {
			return _filePath;
		}

		public String get_filegubun() { return _filegubun; }

		public String get_fileSubFolder() { return _fileSubFolder; }
		public  String get_fileName(){return _fileName;}

	}

	//proFile
	public static class proFiles{
		//파일 버전
		private String _fileversion;
		//파일 서버 주소명
		private String _filePath;
		//파일명
		private String _fileName;
		//서브 폴더명
		private String _fileSubFolder;
		//파일 Exist 상태
		private VolFileOption _isExist;
		//파일용량
		private long _revFilesize = 0;
		//장르
		private String _filegubun;

		public proFiles(String fileversion, String filegubun, String filePath, String curFileVersion ){
			this._fileversion = fileversion;
			this._filegubun = filegubun;
			this._filePath = filePath;
			this._fileName = Path.getFileName(filePath);
			//서브 폴더명 추출
			this._fileSubFolder = Path.getSubFolder(filePath, 3, 1);


			// The partial name here is prefixed with the version, e.g. "0102_a.bin.temp", and is
			// checked before the finished file.
			File prefile = new File(FilePathConst.SUPPLY_VOL_PATH + File.separator + fileversion + "_" + _fileName + ".temp");
			if(prefile.exists() ){
				this._isExist = VolFileOption._HALFEXIST;
				_revFilesize = prefile.length();
			}
			else{
				File file = new File(FilePathConst.SUPPLY_VOL_PATH + File.separator + _fileName);
				if(file.exists() ){
					// A finished file counts only when its version matches the current one; e.g.
					// fileversion "0102" with curFileVersion "0101" gives _NOTEXIST, so it is
					// fetched again.
					if (fileversion.equals(curFileVersion)) {
						this._isExist = VolFileOption._EXIST;
					} else {
						this._isExist = VolFileOption._NOTEXIST;
					}
				}
				else
					this._isExist = VolFileOption._NOTEXIST;
			}
		}

		public proFiles(String fileversion, String filegubun, String filePath ){
			// With "0000" as the current version, a present file is _EXIST only when its own
			// version is "0000".
			this(fileversion, filegubun, filePath, "0000");
		}

		public String get_fileversion() { return _fileversion; }

		public String get_filegubun() { return _filegubun; }

		public String get_filePath() {
			return _filePath;
		}

		public VolFileOption get_isExist(){
			return _isExist;
		}

		public  String getFileName(){return _fileName;}

		public long getFileSize(){return _revFilesize;}

		public String get_fileSubFolder() { return _fileSubFolder; }

	}


	/**
	 * version must hold at least as many comma-separated entries as filePathList, since entry i of
	 * each is paired.
	 */
	public VolumeData(int realposition, String modelgubun, String version, String subject, String filegubun, String filePathList, String idxpath, boolean ischecked)
	{
		_realposition = realposition;
		_modelgubun = modelgubun;
		_volFiles = new ArrayList<>();
		//체크박스 선택 상태
		checkedState = ischecked;

		//발매일
		_version  = version;
		//타이틀
		_subject  = subject;
		//장르
		_filegubun =  filegubun;

		_idxpath = idxpath;

		// The whole comma-joined version string stays in _version; only this split pairs versions
		// with paths.
		String[] arrFilePath = filePathList.split(",");
		String[] arrFileVersion = version.split(",");

		int fileCnt = arrFilePath.length;
		_downFileCnt = 0;
		for(int i = 0; i < fileCnt; i++){
			//파일명 포함 다운로드 URL
			String filePath = arrFilePath[i];
			//파일 버전
			String fileVersion = arrFileVersion[i];
			VolumeFiles volume = new VolumeFiles(fileVersion, filePath);
			// Both _HALFEXIST and _NOTEXIST count toward files still to download.
			if(volume.get_isExist() != VolFileOption._EXIST)
				_downFileCnt++;
			_volFiles.add(volume);
		}

		// Example: three paths with one present give _downFileCnt 2, neither 0 nor 3, so _UPDATE.
		if(_downFileCnt == 0)
			_volOption = VolDownOption._NONE;
		else
		if(fileCnt == _downFileCnt)
			_volOption = VolDownOption._DOWN;
		else
			_volOption = VolDownOption._UPDATE;

	}

	public int get_realposition(){return _realposition;}

	public String get_modelgubun( ){ return _modelgubun;	}

	public String getVersionName(){ return _version;	}
	
	public List<VolumeFiles> getVolumeFiles(){ return _volFiles; }
	
	public VolDownOption getAllExist(){	return _volOption;	}

	public String get_subject(){	return _subject;	}

	public String get_filegubun(){	return _filegubun;	}

	public int get_downFileCnt() {return _downFileCnt; }

	/**
	 * Selection flag owned by the caller; the constructor seeds it and nothing here reads it.
	 */
	public boolean getCheckedState() {
		return checkedState;
	}
	public void setCheckedState(boolean checkedState) {
		this.checkedState = checkedState;
	}

	public String get_idxpath() {
		return _idxpath;
	}
}
