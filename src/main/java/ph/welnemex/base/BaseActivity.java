/*
 * Keeps the screen on while the activity is visible and hides the soft keyboard when a touch lands
 * outside the text field that had focus. The first setContentView call creates a screen-bright
 * wake lock, acquires it and sets the keep-screen-on window flag. Later lifecycle callbacks
 * release and re-acquire that lock, and onDestroy also clears the flag. dispatchTouchEvent runs
 * normal dispatch first and only then checks the touch position, so child views always receive the
 * event.
 */
package ph.welnemex.base;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import kr.tj.modcom.util.TjLog;

/**
 * Activity 전체적 적용
 */
public class BaseActivity extends FragmentActivity {

    private final String TAG = "BaseActivity";

    private PowerManager.WakeLock _wakeLock;

    public BaseActivity() { }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Created and acquired only on the first setContentView call, so there is one wake lock
        // per activity instance. onStop releases it, onStart takes it again, and onDestroy
        // releases it and nulls the field.
        if (_wakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
            _wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakeLock");
            if(!_wakeLock.isHeld()) {
                _wakeLock.acquire();
                TjLog.d(TAG, "_wakeLock acquire");
            }
        }

        // The flag is added on every setContentView call, not only the first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus taken before dispatch decides whether to check at all; the bounds test below uses
        // the focus as it is after dispatch.
        View focusedView = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        // Any exception, such as a null focus after dispatch, is swallowed so the dispatch result
        // is still returned.
        try {
            if (focusedView instanceof EditText) {

                View currentFocus = getCurrentFocus();
                int scrcoords[] = new int[2];
                currentFocus.getLocationOnScreen(scrcoords);
                // The raw screen coordinates are moved into the parent's space used by getLeft and
                // getTop. For example, a view at screen x 100 with left 20 and a touch at raw x 50
                // gives x = 50 + 20 - 100 = -30, which is below 20 and so counts as outside.
                float x = ev.getRawX() + currentFocus.getLeft() - scrcoords[0];
                float y = ev.getRawY() + currentFocus.getTop() - scrcoords[1];

                // 입력창 바깥을 터치하면 키보드를 숨김
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        && (x < currentFocus.getLeft() || x >= currentFocus.getRight()
                        || y < currentFocus.getTop() || y > currentFocus.getBottom())) {
                    InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // The token comes from the window's focused view at this moment.
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception ignore) {
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        if (_wakeLock != null) {
            if(_wakeLock.isHeld()) {
                _wakeLock.release();
                TjLog.d(TAG, "_wakeLock release");
            }

            _wakeLock = null;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        TjLog.d(TAG, "onStart");
        if (_wakeLock != null && !_wakeLock.isHeld()) {
            _wakeLock.acquire();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        TjLog.d("StartActivity", "onStop");
        if (_wakeLock != null && _wakeLock.isHeld()) {
            _wakeLock.release();
        }
        super.onStop();
    }
}
