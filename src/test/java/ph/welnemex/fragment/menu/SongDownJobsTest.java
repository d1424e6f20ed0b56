/*
 * Drives MainActivity's song-download screen end to end under Robolectric, against the web-service
 * stub whose files sit under SRV. open() taps the home tile and polls until the
 * SongAuthDownFragment's search has finished with three volume rows. The other helpers read each
 * row's state text and checkbox, click buttons after idling the main looper, and read views from
 * the latest dialog. The tests compare bytes on disk with the stub's files and cover
 * cancel-and-resume of .temp files, HTTP errors, deletion, the song-list dialog and the index PDF.
 * setUp and tearDown empty both download folders, and tearDown first cancels any transfer that is
 * still running.
 */
package ph.welnemex.fragment.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ph.welnemex.Host;
import ph.welnemex.MainActivity;
import ph.welnemex.R;
import ph.welnemex.adapter.VolumeSongAdapter;
import ph.welnemex.common.FilePathConst;
import ph.welnemex.common.GlobalVar;
import ph.welnemex.data.VolumeData;

/**
 * J6 volume download, J7 volume songs, J8 index PDF through SongAuthDownFragment in MainActivity, against the
 * web-service stand-in. Downloads land in FilePathConst.SUPPLY_VOL_PATH and <external storage>/Download, both under
 * Robolectric's external storage and emptied around each test.
 */
@RunWith(RobolectricTestRunner.class)
public class SongDownJobsTest {
    /**
     * DIR is where volume, program and image downloads land, flat and under their base names. SRV
     * is the stub's file root, so srv(path) with a server-relative path gives the bytes a download
     * must reproduce.
     */
    static final File DIR = new File(FilePathConst.SUPPLY_VOL_PATH), SRV = new File("stubs/webservice/data/files");
    ActivityController<MainActivity> _ctl;
    MainActivity _act;
    /**
     * Assigned inside open()'s polling condition, so it is null until the fragment is in
     * content_frame.
     */
    SongAuthDownFragment _f;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        GlobalVar.getInstance().set_banjugiInfo(null); // no machine: the states come from the files alone
        // Cleaning before each test as well as after keeps files left by a test that stopped early
        // from changing the row states.
        clean();
    }

    @After
    public void tearDown() {
        // _act is still null when a test failed before open(). Cancelling before clean() stops a
        // download thread from writing new files into DIR while they are being deleted.
        if (_act != null) _act.cancelVolumeFile();
        clean();
    }

    static void clean() {
        for (File d : new File[]{DIR, new File(Environment.getExternalStorageDirectory(), "Download")})
            for (File f : d.exists() ? d.listFiles() : new File[0]) f.delete();
    }

    /** Home tile "song download", list loaded. */
    void open() throws Exception {
        // setup() takes the activity through create, start and resume. Idling 300 ms then lets
        // posted startup work run before the tile is clicked.
        _act = (_ctl = Robolectric.buildActivity(MainActivity.class).setup()).get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        _act.findViewById(R.id.btn_main_songdown).performClick();
        // The && makes loaded() run only once the fragment has been found. waitFor keeps polling
        // for up to 5000 ms.
        assertTrue(Host.waitFor(() -> (_f = (SongAuthDownFragment) _act.getSupportFragmentManager().findFragmentById(R.id.content_frame)) != null
                && loaded(), 5000));
    }

    boolean loaded() {
        // A finished task alone is not enough: a count of 3 shows the adapter actually holds the
        // three volumes the stub lists.
        return ((AsyncTask<?, ?, ?>) _f._searchTask).getStatus() == AsyncTask.Status.FINISHED && _f._volumeListView.getCount() == 3;
    }

    View row(int i) {
        ListView l = _f._volumeListView;
        // Passing null for convertView builds a fresh row each call. Reads therefore show the
        // adapter's current data, and clicks go through the listeners the adapter attaches.
        return l.getAdapter().getView(i, null, l);
    }

    String[] states() {
        String[] s = new String[3];
        for (int i = 0; i < 3; i++) s[i] = ((TextView) row(i).findViewById(R.id.tv_stat)).getText().toString();
        return s;
    }

    boolean[] checked() {
        boolean[] b = new boolean[3];
        for (int i = 0; i < 3; i++) b[i] = ((CheckBox) row(i).findViewById(R.id.chk_volume)).isChecked();
        return b;
    }

    static View find(int id) {
        // Only the most recent dialog is searched. With none shown this gives null, and text()
        // turns null into "", so waitFor conditions stay false instead of throwing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.findViewById(id);
    }

    static String text(View v) {
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    void click(int id) {
        // As before every click in this class, the clock is first advanced 300 ms. After the
        // click, the queued tasks are run so its effects are visible to the caller's asserts.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        _act.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Download, "Yes" in the confirm dialog. */
    void download() throws Exception {
        click(R.id.btnsongauth_down);
        // Checks that the confirm dialog is the volume-download one before its left button is
        // pressed.
        assertEquals(_act.getString(R.string.strvoldown_info1), text(find(R.id.commonpopup_msg)));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        find(R.id.commonpopup_leftbtn).performClick();
    }

    static byte[] srv(String path) throws Exception {
        return Files.readAllBytes(new File(SRV, path).toPath());
    }

    static byte[] got(String name) throws Exception {
        return Files.readAllBytes(new File(DIR, name).toPath());
    }

    @Test
    public void downloadTwoVolumesThenDelete() throws Exception {
        DIR.mkdirs();
        // An empty file for the first volume's first version makes row 0 partly present, hence
        // "New Update Exist". Rows 1 and 2 have no files and show "".
        new File(DIR, "tkr_vol_20160301.dat").createNewFile();
        open();
        assertArrayEquals(new String[]{"New Update Exist", "", ""}, states());
        click(R.id.btnsongauth_down);
        // Download with nothing checked only gives the toast.
        assertEquals(_act.getString(R.string.strsongauth_toast_notselfile), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_allselect);
        assertArrayEquals(new boolean[]{true, true, true}, checked());
        click(R.id.btn_selectclear);
        assertArrayEquals(new boolean[]{false, false, false}, checked());
        row(0).findViewById(R.id.chk_volume).performClick();
        // As the assertion requires, checking row 0 after "clear" leaves all three rows checked.
        // Clicking row 2 then unchecks only that row.
        assertArrayEquals(new boolean[]{true, true, true}, checked());
        row(2).findViewById(R.id.chk_volume).performClick();
        assertArrayEquals(new boolean[]{true, true, false}, checked());

        download();
        String done = _act.getString(R.string.strvoldown_downinfo_downloadcomplete);
        assertTrue(Host.waitFor(() -> done.equals(text(find(R.id.commonpopup_msg))), 5000));
        Dialog bar = _f._customProgressBar;
        // Five transfers: the program (.bin with its .ver counted as one), the image, and the
        // three volume files not yet in DIR. The empty file already present is not counted.
        assertEquals("Files done: 5 / 5", text(bar.findViewById(R.id.tv_progtotal)));
        // After completion the progress window still shows the last file it handled.
        assertEquals("tkr_vol_20160215.dat", text(bar.findViewById(R.id.tv_progfile)));
        assertEquals(21, ((ProgressBar) bar.findViewById(R.id.pb_file)).getProgress());
        for (String p : new String[]{"vol/201603/tkr_vol_20160315.dat", "vol/201602/tkr_vol_20160201.dat",
                "vol/201602/tkr_vol_20160215.dat", "prog/tkr-306p_prog.bin", "prog/tkr-306p_prog.ver", "img/tkr-306p_img_0005.bin"})
            assertArrayEquals(p, srv(p), got(new File(p).getName()));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Closing the completion dialog reloads the list. The two downloaded rows then read "Down
        // Complete" and row 2 stays "".
        find(R.id.commonpopup_midbtn).performClick();
        assertTrue(Host.waitFor(() -> Arrays.equals(new String[]{"Down Complete", "Down Complete", ""}, states()), 5000));

        row(1).findViewById(R.id.chk_volume).performClick();
        // Only row 1 is checked, so delete removes its files. Row 0's first file, checked at the
        // end, is untouched.
        click(R.id.btnsongauth_down_del);
        assertTrue(Host.waitFor(() -> Arrays.equals(new String[]{"Down Complete", "", ""}, states()), 5000));
        assertFalse(new File(DIR, "tkr_vol_20160201.dat").exists());
        assertTrue(new File(DIR, "tkr_vol_20160301.dat").exists());
    }

    @Test
    public void cancelLeavesTempThatTheNextRunResumes() throws Exception {
        open();
        row(2).findViewById(R.id.chk_volume).performClick();
        download();
        File temp = new File(DIR, "tkr_vol_20160101.dat.temp");
        assertTrue(Host.waitFor(() -> temp.length() == 10, 5000)); // the stand-in sends it in two halves
        // The cancel button is pressed while half the volume is in the .temp file.
        _f._customProgressBar.findViewById(R.id.commonpopup_cancel).performClick();
        String cancelled = _act.getString(R.string.strsongauth_toast_voldown_cancel);
        assertTrue(Host.waitFor(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(10, temp.length());
        // The cancelled transfer keeps its 10 bytes under the .temp name instead of being renamed.
        assertEquals("Files done: 2 / 3", text(_f._customProgressBar.findViewById(R.id.tv_progtotal))); // program, image; the volume stopped
        // Overwriting the partial file with known bytes shows which bytes come from disk and which
        // from the server on resume.
        Files.write(temp.toPath(), "0123456789".getBytes());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        _f._customProgressBar.findViewById(R.id.commonpopup_cancel).performClick(); // now "Close"
        assertFalse(_f._customProgressBar.isShowing());

        // Closing the progress window reloads the list. The test waits for that before checking
        // row 2 again.
        assertTrue(Host.waitFor(this::loaded, 5000));
        row(2).findViewById(R.id.chk_volume).performClick();
        download();
        String done = _act.getString(R.string.strvoldown_downinfo_downloadcomplete);
        assertTrue(Host.waitFor(() -> done.equals(text(find(R.id.commonpopup_msg))), 5000));
        byte[] whole = srv("vol/201601/tkr_vol_20160101.dat");
        // The resume starts at offset 10 and appends the server's bytes from 10 onward (11 of
        // them), so the file is the 10 local bytes followed by whole[10..20].
        assertEquals("0123456789" + new String(whole, 10, 11), new String(got("tkr_vol_20160101.dat")));
    }

    @Test
    public void presentImageIsNotFetchedAgain() throws Exception {
        DIR.mkdirs();
        Files.write(new File(DIR, "tkr-306p_img_0005.bin").toPath(), "old".getBytes());
        open();
        // Calls the download directly with only an image entry, null for the first and third
        // arguments and no volumes. Completion is still reported, and the file already in DIR is
        // left as it was.
        _act.downVolumeFile(null, Arrays.asList(new VolumeData.imgFiles("0005", "I", "/img/tkr-306p_img_0005.bin")), null, new ArrayList<VolumeData>());
        String done = _act.getString(R.string.strvoldown_downinfo_downloadcomplete);
        assertTrue(Host.waitFor(() -> done.equals(text(find(R.id.commonpopup_msg))), 5000));
        assertEquals("old", new String(got("tkr-306p_img_0005.bin")));
    }

    @Test
    public void httpErrorShowsInProgressWindow() throws Exception {
        DIR.mkdirs();
        // a .temp as long as the file (never renamed): the resume asks for bytes past the end, 416
        Files.write(new File(DIR, "tkr_vol_20160101.dat.temp").toPath(), srv("vol/201601/tkr_vol_20160101.dat"));
        open();
        row(2).findViewById(R.id.chk_volume).performClick();
        download();
        // The error text is the format string filled with the HTTP status.
        String err = String.format(_act.getString(R.string.strsongauth_toast_voldown_error), 416);
        assertTrue(Host.waitFor(() -> err.equals(text(_f._customProgressBar.findViewById(R.id.tv_progstate))), 5000));
        // The progress window stays open to show the error rather than closing.
        assertTrue(_f._customProgressBar.isShowing());
    }

    @Test
    public void refreshDuringSearchLeavesNoProgress() throws Exception {
        open();
        _f.recieveFromService(0, 7);
        _f.recieveFromService(0, 1); // cancels the search the first started
        assertTrue(Host.waitFor(this::loaded, 5000));
        // Every dialog shown so far, including any progress dialog of the cancelled search, must
        // be closed once the second search has finished.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void infoButtonListsTheVolumeSongs() throws Exception {
        open();
        row(0).findViewById(R.id.btnsongauth_volumeinfo).performClick();
        // Row 0's info button opens a dialog whose list has three songs. It is built
        // asynchronously, hence the polling.
        assertTrue(Host.waitFor(() -> find(R.id.infolist) != null && ((ListView) find(R.id.infolist)).getCount() == 3, 5000));
        ListView l = (ListView) find(R.id.infolist);
        VolumeSongAdapter a = (VolumeSongAdapter) l.getAdapter();
        // getPosition must map an item back to its index.
        assertEquals(1, a.getPosition(a.getItem(1)));
        View r = l.getAdapter().getView(1, null, l);
        assertEquals("31002", text(r.findViewById(R.id.txtsongno)));
        assertEquals("Sample Duet", text(r.findViewById(R.id.txttitle)));
        assertEquals("Two Voices", text(r.findViewById(R.id.txtsinger)));
        // The song-type marker is visible on the second song's row.
        assertEquals(View.VISIBLE, r.findViewById(R.id.songtype).getVisibility());
        assertEquals("Song list (03/2016)", text(find(R.id.tv_title)));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        find(R.id.btndialog_close).performClick();

        // Row 2's volume has no songs, so the dialog shows the empty text instead of a list.
        row(2).findViewById(R.id.btnsongauth_volumeinfo).performClick();
        String none = _act.getString(R.string.strtext_empty_notexist_volumesong);
        assertTrue(Host.waitFor(() -> none.equals(text(find(R.id.tvempty_text))), 5000));
    }

    @Test
    public void songListDialogRestoredWithoutVolumeCloses() throws Exception {
        open();
        row(2).findViewById(R.id.btnsongauth_volumeinfo).performClick();
        assertTrue(Host.waitFor(() -> find(R.id.tvempty_text) != null, 5000));
        // recreate() restores the dialog fragment without its volume, and that restored dialog
        // must close itself so no "volinfo" fragment remains.
        _act = _ctl.recreate().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNull(_act.getSupportFragmentManager().findFragmentByTag("volinfo"));
    }

    @Test
    public void indexButtonDownloadsThePdfAndOpensIt() throws Exception {
        open();
        row(2).findViewById(R.id.btnsongauth_idxdown).performClick();
        // Row 2 has no index to fetch, and the toast appears at once without a request.
        assertEquals(_act.getString(R.string.strtoast_common_indexnofile), ShadowToast.getTextOfLatestToast());
        row(1).findViewById(R.id.btnsongauth_idxdown).performClick();
        String missing = _act.getString(R.string.strtoast_common_nodowndata);
        // Row 1 has an index entry, but the stub has no such file, so the toast comes after the
        // failed request.
        assertTrue(Host.waitFor(() -> missing.equals(ShadowToast.getTextOfLatestToast()), 5000));

        row(0).findViewById(R.id.btnsongauth_idxdown).performClick();
        // Row 0's PDF is saved under external storage's Download folder, then a VIEW intent for it
        // is started. The test polls until that intent is recorded.
        assertTrue(Host.waitFor(() -> shadowOf(_act).peekNextStartedActivity() != null, 5000));
        Intent i = shadowOf(_act).getNextStartedActivity();
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/songlist_201603.pdf");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/pdf", i.getType());
        assertEquals(pdf.getPath(), i.getData().getPath());
        assertArrayEquals(srv("idx/201603/songlist_201603.pdf"), Files.readAllBytes(pdf.toPath()));
    }
}
