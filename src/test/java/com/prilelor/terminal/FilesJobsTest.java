/*
 * Drives the files screen end to end against a TerminalStandIn holding a.mp4 (2048 bytes) and
 * b.mp4 (5 bytes). Most tests log in through the launched app's search screen and password dialog,
 * then open the files screen from the home screen's fab1. They check listing, refresh, upload,
 * delete and failure paths against the terminal's folder and playlist. startTerminal and openFiles
 * set the fields the tests read, and tearDown frees the link, the terminal and FTPClienter for the
 * next test.
 */
package com.prilelor.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilelor.ftp.FTPBuild;
import com.prilelor.ftp.FTPClienter;
import com.prilelor.ftp.FileInfo;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.ui.ftpmanage.FTPManageActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.TerminalStandIn;

/**
 * Each test builds its own terminal folder and app launch; no state is meant to pass from one test
 * to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {
    /**
     * Set by startTerminal. It stays null when a test fails before that, which AppHarness.tearDown
     * accepts.
     */
    private TerminalStandIn terminal;
    /**
     * The terminal's folder; tests read uploads and deletions straight from it.
     */
    private File home;
    /**
     * The launched home activity, whose rv_list is read after uploads.
     */
    private Activity main;

    @After
    public void tearDown() {
        // Closes the link and stops the terminal. FTPClienter.getInstance() outlives the test, so
        // clear() is also called on it when it exists.
        AppHarness.tearDown(terminal);
        if (FTPClienter.getInstance() != null) {
            FTPClienter.getInstance().clear();
        }
    }

    @Test
    public void listsTheTerminalFilesWithSizesAndListsAgainOnPull() throws Exception {
        FTPManageActivity ftp = openFiles();
        RecyclerView rv = ftp.findViewById(R.id.shop_recy);
        // 2048 and 5 bytes are expected as "2.00KB" and "5B", the forms GetFileSize gives.
        AppHarness.waitFor("listing", () -> shown(rv).containsAll(List.of("a.mp4", "2.00KB", "b.mp4", "5B")));
        // With a link the bottom button shows the upload label. Without one, the last test expects
        // connect_ftp_txt.
        assertEquals(ftp.getString(R.string.file_upload_text), AppHarness.text(ftp, R.id.bottom_drawer_layout));
        // 3 << 20 is 3,145,728 bytes, expected as "3.00MB".
        file(home, "c.mp4", 3 << 20);
        SwipeRefreshLayout refresh = ftp.findViewById(R.id.sw_refresh);
        // The spinner is turned on by hand because AppHarness.refresh only calls the listener. The
        // wait then needs the app to turn it off again.
        refresh.setRefreshing(true);
        AppHarness.refresh(ftp);
        AppHarness.waitFor("second listing", () -> !refresh.isRefreshing() && shown(rv).containsAll(List.of("c.mp4", "3.00MB")));
        // Three rows: the new file is added to a.mp4 and b.mp4, and neither appears twice.
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void pickedVideosUploadWithPercentageAndJoinTheHomePlaylist() throws Exception {
        FTPManageActivity ftp = openListed();
        RecyclerView rv = ftp.findViewById(R.id.shop_recy);
        File picked = Files.createTempDirectory("picked").toFile();
        // A file uri for a 200000-byte clip. After the pick it is the third row, position 2,
        // behind the two listed files.
        pick(ftp, Uri.fromFile(file(picked, "clip1.mp4", 200000)));
        TextView state = AppHarness.row(rv, 2).itemView.findViewById(R.id.tv_state);
        // Right after the pick, before the looper runs, the row shows the waiting text.
        assertEquals(ftp.getString(R.string.wiat_upload_txt), state.getText().toString());
        // The main looper runs one task at a time so a percentage can be seen before later tasks
        // change the text. When nothing is queued, the test sleeps to let the upload thread post.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        // Matches any text ending in a number followed by %.
        while (!state.getText().toString().matches(".*\\d+%")) {
            assertTrue("percentage", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
        // Registers Picker under the authority "picker" so the content uri below resolves through
        // its query.
        Robolectric.buildContentProvider(Picker.class).create("picker");
        // The clip's absolute path is appended to the authority, so Picker's _data gives that path
        // back.
        pick(ftp, Uri.parse("content://picker" + file(picked, "clip2.mp4", 10).getPath()));
        List<String> clips = List.of("clip1.mp4", "clip2.mp4");
        RecyclerView playlist = main.findViewById(R.id.rv_list);
        // Uploads run in the background, so the test waits until both clips are on the terminal's
        // playlist and in the home screen's rv_list.
        AppHarness.waitFor("uploads", () -> terminal.playlist().containsAll(clips) && shown(playlist).containsAll(clips));
        // The copies in the terminal's folder keep the picked sizes, 200000 and 10 bytes.
        assertEquals(200000, new File(home, "clip1.mp4").length());
        assertEquals(10, new File(home, "clip2.mp4").length());
    }

    @Test
    public void longPressConfirmedDeletesTheFileOnTheTerminal() throws Exception {
        FTPManageActivity ftp = openListed();
        RecyclerView rv = ftp.findViewById(R.id.shop_recy);
        // A name with é shows that a non-ASCII name keeps its form through listing and deletion.
        file(home, "vid\u00e9o.mp4", 5);
        AppHarness.refresh(ftp);
        // After the refresh, the new file is the third row.
        AppHarness.waitFor("second listing", () -> rv.getAdapter().getItemCount() == 3);
        View last = AppHarness.row(rv, 2).itemView;
        String name = ((TextView) last.findViewById(R.id.tv_file_name)).getText().toString();
        assertEquals("vid\u00e9o.mp4", name);
        // A long press opens the confirm dialog, and its positive button confirms the deletion.
        last.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the file in the terminal's folder and its row must go.
        AppHarness.waitFor("deleted", () -> !new File(home, name).exists() && rv.getAdapter().getItemCount() == 2);
        assertFalse(shown(rv).contains(name));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRefusedUploadMarksOnlyItsOwnRowFailedAndStaysOffThePlaylist() throws Exception {
        FTPManageActivity ftp = openListed();
        RecyclerView rv = ftp.findViewById(R.id.shop_recy);
        // A folder of the video's name on the terminal makes its FTP server refuse the upload.
        assertTrue(new File(home, "clip.mp4").mkdir());
        // A 10-byte clip, listed third at position 2.
        pick(ftp, Uri.fromFile(file(Files.createTempDirectory("picked").toFile(), "clip.mp4", 10)));
        // The uploading row's holder is bound to the first file, as a scroll that recycles it does.
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(AppHarness.row(rv, 2), 0);
        // The clip's FileInfo sits at index 2 of FTPClienter's list, the same place as its row.
        // The test waits until its state is STATE_ERROR.
        FileInfo clip = FTPClienter.getInstance().getFileInfos().get(2);
        AppHarness.waitFor("refusal", () -> clip.getState() == FileInfo.STATE_ERROR);
        String size = ftp.getString(R.string.file_size_txt);
        // Expected texts in drawing order. a.mp4 and b.mp4 keep their size labels although row 2's
        // holder was bound to position 0, and only clip.mp4 shows the failure text beside its 10B
        // size.
        assertEquals(List.of("a.mp4", size, "2.00KB", "b.mp4", size, "5B", "clip.mp4", ftp.getString(R.string.failure_upload_txt), "10B"), shown(rv));
        // The refused clip is not added to the terminal's playlist.
        assertFalse(terminal.playlist().contains("clip.mp4"));
    }

    @Test
    public void aPullAfterTheTerminalDropsFtpStopsTheSpinnerAndFreesTheClient() throws Exception {
        FTPManageActivity ftp = openListed();
        // Waits until the terminal counts no FTP connection, so the pull below runs against a
        // closed session.
        terminal.dropFtp();
        AppHarness.waitFor("ftp dropped", () -> terminal.ftpConnections() == 0);
        SwipeRefreshLayout refresh = ftp.findViewById(R.id.sw_refresh);
        refresh.setRefreshing(true);
        AppHarness.refresh(ftp);
        // The listing must fail: the spinner stops and the client stops working.
        AppHarness.waitFor("failed listing", () -> !refresh.isRefreshing() && !FTPClienter.getInstance().isWorking());
    }

    @Test
    public void aDroppedLinkClosesTheFtpSession() throws Exception {
        openListed();
        // Exactly one FTP session is open after the listing.
        assertEquals(1, terminal.ftpConnections());
        // Dropping the terminal's clients must also end the app's FTP session.
        terminal.dropClients();
        AppHarness.waitFor("ftp closed", () -> terminal.ftpConnections() == 0);
    }

    @Test
    public void withoutLinkAsksToConnectAndFtpAnswersNotConnectedBusyAndRefusedLogin() throws Exception {
        // The terminal runs but no login takes place, so the screen opens without a link.
        startTerminal();
        // Opened directly with an empty intent rather than from the home screen.
        FTPManageActivity ftp = AppHarness.start(FTPManageActivity.class, new Intent());
        // Without a link a tap only toasts the connect tip, and the button keeps the connect
        // label.
        ftp.findViewById(R.id.bottom_drawer_layout).performClick();
        assertEquals(ftp.getString(R.string.device_connect_tip_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(ftp.getString(R.string.connect_ftp_txt), AppHarness.text(ftp, R.id.bottom_drawer_layout));
        FTPClienter client = FTPClienter.getInstance();
        // CopyOnWriteArrayList lets callbacks on other threads append while the test thread reads.
        List<Integer> listed = new CopyOnWriteArrayList<>();
        List<Integer> connected = new CopyOnWriteArrayList<>();
        FTPClienter.ListFileListener list = new FTPClienter.ListFileListener() {
            @Override
            public void onAcceptData(int code, List<FileInfo> data) {
                listed.add(code);
            }

            @Override
            public void onError(int code, String msg) {
                listed.add(code);
            }
        };
        // Listing before exeConnect is expected to answer 201, meaning not connected.
        client.exeCmdFileList(list);
        // Port 2222 with the password "wrong", a login the test expects refused with 201.
        client.exeConnect(new FTPBuild("127.0.0.1", 2222, "FTP_USER", "wrong"), new FTPClienter.ConnectListener() {
            @Override
            public void onConnect(int code, String msg) {
                connected.add(code);
            }

            @Override
            public void onError(int code, String msg) {
                connected.add(code);
            }
        });
        // Issued while the connection is being made, so the test expects 206, meaning busy.
        client.exeCmdFileList(list);
        // Only the connect answer is awaited; both list answers must be in by then, in call order.
        AppHarness.waitFor("login answer", () -> !connected.isEmpty());
        assertEquals(List.of(201, 206), listed);
        assertEquals(List.of(201), connected);
        // After the refused login the client reports no FTP connection.
        assertFalse(client.isFTPConnect());
    }

    /** A picker's content provider: the _data of content://picker/<path> is that path. */
    public static class Picker extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Picker only answers queries; its insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A fresh folder per test with a.mp4 of 2048 bytes and b.mp4 of 5 bytes, served by a
     * TerminalStandIn with AppHarness's name and password.
     */
    private void startTerminal() throws Exception {
        home = Files.createTempDirectory("ftp").toFile();
        file(home, "a.mp4", 2048);
        file(home, "b.mp4", 5);
        terminal = TerminalStandIn.start(AppHarness.NAME, AppHarness.PASSWORD, home);
    }

    /** Logs in as a user does (search screen, tap, password) and opens FAB 1. */
    /** Opens the files screen and waits for the terminal's two files to be listed. */
    private FTPManageActivity openListed() throws Exception {
        FTPManageActivity ftp = openFiles();
        RecyclerView rv = ftp.findViewById(R.id.shop_recy);
        // Two rows means the first listing of a.mp4 and b.mp4 has arrived.
        AppHarness.waitFor("listing", () -> rv.getAdapter().getItemCount() == 2);
        return ftp;
    }

    /**
     * Starts the terminal and launches the app, then taps fab2 to reach the device search screen.
     * It waits for the terminal's name, taps its row, types the password, waits for a device bean,
     * and finally taps fab1, returning the activity that tap started.
     */
    private FTPManageActivity openFiles() throws Exception {
        startTerminal();
        AppHarness.settings(8090);
        main = AppHarness.launch();
        main.findViewById(R.id.fab2).performClick();
        RecyclerView devices = AppHarness.next(main).findViewById(R.id.shop_recy);
        // Search results arrive in the background; the terminal's name in the list means it was
        // found.
        AppHarness.waitFor("search", () -> shown(devices).contains(AppHarness.NAME));
        AppHarness.row(devices, 0).itemView.performClick();
        AppHarness.type(AppHarness.PASSWORD);
        // A device bean on the application marks the login as done.
        AppHarness.waitFor("login", () -> MyApplication.getInstance().getDeviceBean() != null);
        main.findViewById(R.id.fab1).performClick();
        return AppHarness.next(main);
    }

    private static void pick(Activity ftp, Uri video) {
        ftp.findViewById(R.id.bottom_drawer_layout).performClick();
        // The bottom button starts a picker activity. The test answers it with RESULT_OK and the
        // video uri as data, as a picker would.
        shadowOf(ftp).receiveResult(shadowOf(ftp).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(video));
    }

    private static File file(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        // Writes size zero bytes, so only the file's length matters.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static List<String> shown(RecyclerView rv) {
        // row(rv, 0) lays the list out so its children exist before their texts are read.
        AppHarness.row(rv, 0);
        return AppHarness.texts(rv, new ArrayList<>());
    }
}
