/*
 * Pairs a reply's check value with its parsed table. The no-argument constructor starts at "" and
 * null, which WebService returns unchanged when a call yields no table.
 */
package ph.welnemex.xmlparse;

public class ReValDataSet {

	private String _reChkVal;
	private DataTable _reVal;
	
	public ReValDataSet() {
		this("", null);
	}
	
	public ReValDataSet(String checkVal, DataTable val) {
		_reChkVal = checkVal;
		_reVal = val;
	}
	
	public String get_reChkVal() {
		return _reChkVal;
	}

	public void set_reChkVal(String _reChkVal) {
		this._reChkVal = _reChkVal;
	}

	public DataTable get_reVal() {
		return _reVal;
	}

	public void set_reVal(DataTable _reVal) {
		this._reVal = _reVal;
	}
}
