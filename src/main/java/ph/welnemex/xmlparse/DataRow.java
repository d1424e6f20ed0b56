/*
 * Holds one parsed row as a map from column names to their text, with lookups by key or by
 * position.
 */
package ph.welnemex.xmlparse;

import java.util.HashMap;

public class DataRow extends HashMap<String, String> {

	public DataRow() {
		super();
	}

	public String getValue(int idx) {
		String ret = "";
	
		try {
			ret = (String)this.values().toArray()[idx];
		} catch (Exception ex) {}
		
		return ret;
	}
	
	/**
	 * A missing key yields null, not "".
	 */
	public String getValue(String key) {
		String ret = "";
	
		try {
			ret = this.get(key);
		} catch (Exception ex) {}
		
		return ret;
	}
}
