package ph.welnemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-ins and runs the app from its launcher activity,
 * doing only the host's part, and saves a screenshot of each screen it reaches under
 * target/screens. Not in the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @After
    public void tearDown() {
        Host.release();
    }

    @Test
    public void run() throws Exception {
        Application app = Host.prepare();
        Host.startMachine();
        final StartActivity start = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        final TextView msg = (TextView) start.findViewById(R.id.start_loading);
        Host.waitFor(() -> msg.length() > 0, 5000);
        Host.screen(start, "1-start");
        Host.waitFor(() -> start.isFinishing(), 15000);
        Intent next = shadowOf(app).getNextStartedActivity();
        MainActivity main = Host.launch(next);
        Host.waitFor(() -> main.getNetStatus() > 0, 5000);
        Host.screen(main, "2-home");
        assertEquals(app.getString(R.string.strtitle_home), ((TextView) main.findViewById(R.id.btn_title)).getText().toString());
    }
}
