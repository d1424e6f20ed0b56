package ph.welnemex.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns photos upright.
 */
public class ExifManager {
	/**
	 * src rotated by degrees; src itself for 0 or when memory runs out. A rotated copy replaces
	 * (and recycles) src.
	 */
	public static Bitmap GetRotatedBitmap(Bitmap src, int degrees) {
		if (degrees == 0)
			return src;
		Matrix m = new Matrix();
		m.setRotate(degrees, src.getWidth() / 2f, src.getHeight() / 2f);
		try {
			Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
			if (rotated != src)
				src.recycle();
			return rotated;
		} catch (OutOfMemoryError e) {
			return src;
		}
	}
}
