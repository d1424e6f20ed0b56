/*
 * Shrinks a button's compound drawables so that each fits within a fraction of the button's size
 * and stays centred on its old bounds. Drawables that already fit are left as they are, so this
 * never enlarges.
 */
package ph.welnemex.common;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.Button;

/**
 * 안드 기능을 사용 쉽게 만들기 위한 모음 클래스 필요한 멤버 function들을 만든
 *
 */
public final class DroidUtils {


    /**
     * Resize text view drawable padding to the frame size of the view itself.
     *
     * @param ctv
     * @param scale
     */
    public static void scaleButtonDrawables(Button ctv, double scale) {
        Drawable[] arrayDrawable = ctv.getCompoundDrawables();
        float adjustDrawable;

        // getCompoundDrawables returns left, top, right and bottom in that order; null slots are
        // skipped.
        for (int i = 0; i < arrayDrawable.length; i++) {
            adjustDrawable = 1;
            if (arrayDrawable[i] != null) {
                int width = arrayDrawable[i].getIntrinsicWidth();
                int height = arrayDrawable[i].getIntrinsicHeight();

                if (height > 0 && width > 0) {

                    // Left and right drawables (0 and 2) are limited by the button height, and top
                    // and bottom by its width. For example, a height of 100 with scale 0.5 and a
                    // drawable 80 high gives 50 / 80 = 0.625, so it shrinks to 50; a drawable 40
                    // high gives 1.25 and is left alone.
                    if (i == 0 || i == 2) {
                        adjustDrawable = (float) (ctv.getHeight() * scale) / height;
                    } else {
                        adjustDrawable = (float) (ctv.getWidth() * scale) / width;
                    }

                    if (adjustDrawable < 1) {
                        Rect rec = arrayDrawable[i].getBounds();

                        int adjWidth = (int) (width * adjustDrawable);
                        int adjHeight = (int) (height * adjustDrawable);

                        // Each edge moves in by half the lost size so the smaller drawable keeps
                        // the old centre.
                        rec.left += (int) ((width - adjWidth) * 0.5);
                        rec.top += (int) ((height - adjHeight) * 0.5);
                        rec.right = rec.left + adjWidth;
                        rec.bottom = rec.top + adjHeight;

                        arrayDrawable[i].setBounds(rec);
                    }
                }
            }
        }
    }
}
