/*
 * Stores rows in a SparseArray keyed 0, 1, 2 in the order they were added, so rows are read back
 * by index.
 */
package ph.welnemex.xmlparse;

import android.util.SparseArray;

public class DataTable {

	private SparseArray<DataRow> _rows = null;
	
	public DataTable() {
		super();
		
		_rows = new SparseArray<DataRow>();
	}
	
	public SparseArray<DataRow> get_rows() {
		return _rows;
	}
	
	public void addRow(DataRow row) {
		int nLen = _rows.size();
		_rows.append(nLen, row);
	}
}
