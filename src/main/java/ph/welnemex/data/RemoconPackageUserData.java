/*
 * Immutable pair of a key type and its integer value.
 */
package ph.welnemex.data;

public class RemoconPackageUserData {
	private int _keyType;
	private int _value;

	public RemoconPackageUserData(int keytype, int value){
		_keyType = keytype;
		_value = value;
	}

	public int get_keyType() {
		return _keyType;
	}
	public int get_value() {
		return _value;
	}
}
