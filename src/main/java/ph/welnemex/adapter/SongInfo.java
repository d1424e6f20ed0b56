/*
 * Public mutable fields holding a position and four strings for one song row, with no behavior.
 */
package ph.welnemex.adapter;

public class SongInfo {
	public int mposition;
	public String msongno, msinger, mtitle, msongtype;
}
