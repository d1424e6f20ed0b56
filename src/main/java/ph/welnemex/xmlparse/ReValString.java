/*
 * Pairs a reply's check value with its string value, both "" until set, so an unfilled result
 * holds no null.
 */
package ph.welnemex.xmlparse;

public class ReValString {

	private String _reChkVal;
	private String _reVal;
	
	public ReValString() {
		this("", "");
	}

	public ReValString(String checkVal, String val) {
		_reChkVal = checkVal;
		_reVal = val;
	}

	public void set_reChkVal(String val) {
		_reChkVal = val;
	}

	public void set_reVal(String val) {
		_reVal = val;
	}

	public String get_reChkVal() {
		return _reChkVal;
	}
	
	public String get_reVal() {
		return _reVal;
	}
}
