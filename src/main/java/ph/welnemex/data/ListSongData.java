/*
 * Mutable row describing one song: number, country code, title, singer, theme code and song type,
 * all kept as strings.
 */
package ph.welnemex.data;

public class ListSongData {
	private String _songno;
	private String _countrycode;
	private String _songtitle;
	private String _singer;
	private String _songtype;
	private String _themeCode;

	/**
	 * The parameter order puts themeCode before songtype, unlike the field order, so positional
	 * callers must match this signature; each value goes through its setter.
	 */
	public ListSongData(String songno, String countrycode, String songtitle, String singer, String themeCode, String songtype){
		setSongno( songno);
		setSongtitle( songtitle );
		setSinger( singer );
		setsongtype( songtype );
		set_countrycode( countrycode );
		set_themeCode( themeCode );
	}

	public String getSongno() {
		return _songno;
	}

	public void setSongno(String _songno) {
		this._songno = _songno;
	}

	public String get_countrycode() {
		return _countrycode;
	}

	public void set_countrycode(String _countrycode) {
		this._countrycode = _countrycode;
	}

	public String getSongtitle() {
		return _songtitle;
	}

	public void setSongtitle(String _songtitle) {
		this._songtitle = _songtitle;
	}

	public String getSinger() {
		return _singer;
	}

	public void setSinger(String _singer) {
		this._singer = _singer;
	}

	public String getsongtype() { return _songtype; }

	public void setsongtype(String _songtype) {
		this._songtype = _songtype;
	}

	public String get_themeCode() {
		return _themeCode;
	}

	public void set_themeCode(String themeCode) {
		this._themeCode = themeCode;
	}
}
