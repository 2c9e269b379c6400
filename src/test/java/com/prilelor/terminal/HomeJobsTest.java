/*
 * Drives the home screen of the connected app against a terminal from AppHarness.terminal and
 * checks that each control reaches it: playlist sync, play by tap, play mode, drag sorting, swipe
 * delete, clearing, power, volume, remote keys, exit and offline errors. Each test starts
 * connected, with the terminal holding four files, and most call sync first so the visible rows
 * match the terminal's list. Playlist gestures skip real touch input and call the ItemTouchHelper
 * callback directly, in the order the helper would: select, move or swipe, then clearView. The
 * result toast is awaited after clearView. Rows are compared as text, with a leading star on the
 * playing file.
 */
package com.prilelor.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.duma.ld.mylibrary.SwitchView;
import com.google.android.material.appbar.AppBarLayout;
import com.prilelor.tcp.NetWorkCode;
import com.prilelor.tcp.PacketData;
import com.prilelor.tcp.TCPClient;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.customview.CommDialog;
import com.prilelor.terminal.customview.dargListview.CommonAdapter;
import com.prilelor.terminal.customview.dargListview.SimpleItemTouchHelperCallback;
import com.prilelor.terminal.ui.control.RemoteControlActivity;
import com.prilelor.terminal.ui.home.MainActivity;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TerminalStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Rows as the home list shows them once the four-file terminal is synced; the star marks the
     * playing file, here index 0.
     */
    private static final List<String> ROWS = List.of("*a.mp4", "b.mp4", "c.mp4", "d.mp4");
    private TerminalStandIn terminal;
    private MainActivity home;
    private RecyclerView rv;
    private SimpleItemTouchHelperCallback touch;

    @Before
    public void setUp() throws Exception {
        terminal = AppHarness.terminal("a.mp4", "b.mp4", "c.mp4", "d.mp4");
        home = AppHarness.launch();
        AppHarness.connect();
        // The device label equals AppHarness.NAME only once the link is up, so no test starts
        // while disconnected.
        AppHarness.waitFor("home connected", () -> AppHarness.NAME.equals(AppHarness.text(home, R.id.device_text)));
        rv = home.findViewById(R.id.rv_list);
        // Wraps the list's adapter in the drag and swipe callback, so tests can call its steps
        // directly.
        touch = new SimpleItemTouchHelperCallback((CommonAdapter<?>) rv.getAdapter());
    }

    @After
    public void tearDown() {
        AppHarness.tearDown(terminal);
    }

    /**
     * The list stays empty after connecting until connect_image is pressed; a newly started home
     * then loads the same rows without a press.
     */
    @Test
    public void playlistSyncsFromTheConnectImageAndOnResume() throws Exception {
        assertEquals(List.of(), AppHarness.rows(home));
        home.findViewById(R.id.connect_image).performClick();
        AppHarness.waitFor("rows", () -> ROWS.equals(AppHarness.rows(home)));
        MainActivity again = reopen();
        assertEquals(ROWS, AppHarness.rows(again));
    }

    /**
     * Tapping row 2 asks the terminal to play it, and the star moves from index 0 to index 2 once
     * the start-play toast has shown.
     */
    @Test
    public void tappingARowPlaysIt() {
        sync();
        tap(holder(2).itemView, R.string.start_play);
        assertEquals(2, terminal.playingIndex());
        assertEquals(List.of("a.mp4", "b.mp4", "*c.mp4", "d.mp4"), AppHarness.rows(home));
    }

    @Test
    public void toolbarIconCyclesLoopRandomSingle() {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        View icon = null;
        // The navigation icon is an ImageButton child of the toolbar; the loop keeps the last one
        // found.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                icon = toolbar.getChildAt(i);
            }
        }
        int[] icons = {R.drawable.icon_play_loop, R.drawable.icon_play_random, R.drawable.icon_play_single};
        // Each tap advances the mode from 0 to 1, then 2, then back to 0; icons is indexed by
        // mode, so mode 2 must show icon_play_single.
        for (int mode : new int[] {1, 2, 0}) {
            tap(icon, R.string.playmodel_txt);
            assertEquals(mode, terminal.playMode());
            assertEquals(icons[mode], shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        }
    }

    /**
     * Dragging row 1 onto row 2 swaps b and c on the terminal; the star stays on a, which was not
     * moved.
     */
    @Test
    public void draggingARowSortsTheTerminal() {
        sync();
        drag(1, 2);
        assertEquals(List.of("a.mp4", "c.mp4", "b.mp4", "d.mp4"), terminal.playlist());
        assertEquals(List.of("*a.mp4", "c.mp4", "b.mp4", "d.mp4"), AppHarness.rows(home));
    }

    /**
     * A swipe to the END side on row 2 removes c from both the terminal and the list; the star
     * stays on a at index 0.
     */
    @Test
    public void swipingARowDeletesIt() {
        sync();
        RecyclerView.ViewHolder row = holder(2);
        touch.onSelectedChanged(row, ItemTouchHelper.ACTION_STATE_SWIPE);
        touch.onSwiped(row, ItemTouchHelper.END);
        touch.clearView(rv, row);
        AppHarness.waitToast(R.string.delete_res_tip_txt);
        assertEquals(List.of("a.mp4", "b.mp4", "d.mp4"), terminal.playlist());
        assertEquals(List.of("*a.mp4", "b.mp4", "d.mp4"), AppHarness.rows(home));
    }

    /**
     * Pressing fab5 and confirming the dialog empties both the terminal playlist and the list.
     */
    @Test
    public void fabFiveClearsThePlaylistAfterConfirm() {
        sync();
        confirmClear();
        AppHarness.waitToast(R.string.cleared_playlist_txt);
        assertEquals(List.of(), terminal.playlist());
        assertEquals(List.of(), AppHarness.rows(home));
    }

    /**
     * The switch starts checked while connected; each click is checked on the terminal first and
     * on the switch after.
     */
    @Test
    public void powerSwitchTurnsTheTerminalOffAndOn() {
        SwitchView power = home.findViewById(R.id.power_switchView);
        assertTrue(power.isChecked());
        power.performClick();
        AppHarness.waitFor("power off", () -> terminal.power() == 0);
        assertFalse(power.isChecked());
        power.performClick();
        AppHarness.waitFor("power on", () -> terminal.power() == 1);
        assertTrue(power.isChecked());
    }

    /**
     * Works on a reopened home, and the first step implies a start volume of 5. Each press moves
     * one step and toasts volume_txt followed by the new value, e.g. down from 5 shows volume_txt
     * + "4". A press past 15 or below 0 leaves the value unchanged and shows a fixed text instead
     * of a number.
     */
    @Test
    public void volumeStepsStayWithinZeroAndMax() throws Exception {
        MainActivity again = reopen();
        View down = again.findViewById(R.id.fab3);
        View up = again.findViewById(R.id.fab4);
        String volume = again.getString(R.string.volume_txt);
        tap(down, volume + 4);
        assertEquals(4, terminal.volume());
        for (int v = 5; v <= 15; v++) {
            tap(up, volume + v);
        }
        tap(up, "已调节为最大值");
        assertEquals(15, terminal.volume());
        for (int v = 14; v >= 0; v--) {
            tap(down, volume + v);
        }
        tap(down, "已调节为最小值");
        assertEquals(0, terminal.volume());
    }

    /**
     * The seven control buttons send key codes 0 to 6 in the order of keys, and the
     * open_control_btn id on the control page finishes that page.
     */
    @Test
    public void remoteControlSendsItsSevenKeysAndCloses() throws Exception {
        ((AppBarLayout) home.findViewById(R.id.main_appbar)).setExpanded(false, false);
        // Idling after the app bar collapses without animation lets the layout settle, so
        // open_control_btn is visible.
        AppHarness.idle();
        View open = home.findViewById(R.id.open_control_btn);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        RemoteControlActivity control = AppHarness.next(home);
        int[] keys = {R.id.btn_ok, R.id.btn_left, R.id.btn_rigth, R.id.btn_up, R.id.btn_down, R.id.home_btn, R.id.back_btn};
        for (int code = 0; code < keys.length; code++) {
            control.findViewById(keys[code]).performClick();
            int key = code;
            // key is a fixed copy of code so the lambda can capture it.
            AppHarness.waitFor("key " + code, () -> terminal.lastKey() == key);
        }
        control.findViewById(R.id.open_control_btn).performClick();
        assertTrue(control.isFinishing());
    }

    /**
     * The first back press only shows the one-more-exit toast. The second ends the process through
     * System.exit, which NoExit turns into a SecurityException, so the test JVM keeps running and
     * the status can be checked.
     */
    @Test
    public void backTwiceClosesTheLinkAndAsksToExit() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        NoExit guard = new NoExit();
        System.setSecurityManager(guard);
        try {
            home.dispatchKeyEvent(back);
            AppHarness.idle();
            assertEquals(home.getString(R.string.one_more_exit_program), ShadowToast.getTextOfLatestToast());
            assertFalse(home.isFinishing());
            assertThrows(SecurityException.class, () -> home.dispatchKeyEvent(back));
        } finally {
            // The manager is removed even when an assertion fails, so later tests do not run with
            // exit blocked; NoExit permits this call because its checkPermission overrides allow
            // everything.
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(0), guard.status);
        assertTrue(home.isFinishing());
        // After the exit attempt the activity is finishing, the terminal has no open connection
        // and the application reports itself disconnected.
        AppHarness.waitFor("link closed", () -> terminal.connections() == 0 && !MyApplication.getInstance().isConnect());
    }

    /**
     * drag(3, 2, 0) moves d through index 2 to the top, giving d, a, b, c; drag(1, 2, 3) then
     * moves a to the end, giving d, b, c, a. The sort must therefore use the place where each drag
     * began, not its last step. A select and clearView with no onMove must change nothing: the
     * later sync still shows a at index 3 and playing.
     */
    @Test
    public void dragStartIsFoundAfterSeveralStepsAndAPressWithoutMoveSendsNothing() {
        sync();
        drag(3, 2, 0);
        drag(1, 2, 3);
        assertEquals(List.of("d.mp4", "b.mp4", "c.mp4", "a.mp4"), terminal.playlist());
        RecyclerView.ViewHolder row = holder(1);
        touch.onSelectedChanged(row, ItemTouchHelper.ACTION_STATE_DRAG);
        touch.clearView(rv, row);
        sync();
        assertEquals(List.of("d.mp4", "b.mp4", "c.mp4", "*a.mp4"), AppHarness.rows(home));
    }

    /**
     * With the terminal's clients dropped, the label shows the disconnection text. Confirming the
     * clear then gives exactly one toast, the RESULT_UNCONNECT_ERROR message, and the dialog is
     * closed.
     */
    @Test
    public void aCommandWithoutTheLinkShowsTheNetworkCodeMessage() {
        terminal.dropClients();
        AppHarness.waitFor("home disconnected", () -> home.getString(R.string.disconnection_tip_txt).equals(AppHarness.text(home, R.id.device_text)));
        // Reset here so the count covers only toasts from the clear.
        ShadowToast.reset();
        confirmClear();
        assertEquals(NetWorkCode.RESULT_UNCONNECT_ERROR.getResult_Msg(), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Posts two requests without waiting between them: instruction 32 with data 3 and instruction
     * 2 with data 1. Each listener must get a reply body for its own request, key=3 for the first
     * and playMode=1 for the second, in that order.
     */
    @Test
    public void twoRequestsInFlightEachGetTheirOwnReply() {
        List<String> replies = new CopyOnWriteArrayList<>();
        for (String[] request : new String[][] {{"32", "3"}, {"2", "1"}}) {
            String json = "{\"InstructionCode\":" + request[0] + ",\"data\":\"" + request[1] + "\"}";
            TCPClient.getInstance().postMessage(json, new TCPClient.ResponseListerner() {
                @Override
                public void onAccept(NetWorkCode code, PacketData data) {
                    replies.add(request[0] + " " + data.getBody());
                }

                @Override
                public void noError(NetWorkCode code, String msg) {
                    // The error message is added instead of a reply, so a failure shows up as the
                    // assertion text.
                    replies.add(msg);
                }
            });
        }
        AppHarness.waitFor("two replies", () -> replies.size() == 2);
        assertTrue(replies.get(0), replies.get(0).startsWith("32 ") && replies.get(0).contains("key=3"));
        assertTrue(replies.get(1), replies.get(1).startsWith("2 ") && replies.get(1).contains("playMode=1"));
    }

    /**
     * Starts a second MainActivity and waits until it has loaded the four rows on resume; returns
     * it so tests act on the new instance.
     */
    private MainActivity reopen() {
        MainActivity again = AppHarness.start(MainActivity.class, new Intent(AppHarness.app(), MainActivity.class));
        AppHarness.waitFor("rows on resume", () -> ROWS.equals(AppHarness.rows(again)));
        return again;
    }

    /**
     * Presses connect_image and waits until the list equals the terminal's playlist with a star on
     * terminal.playingIndex(). For example, playlist a, c, b, d with index 0 gives *a.mp4, c.mp4,
     * b.mp4, d.mp4. The playlist must not be empty, since set and get at that index would throw.
     */
    private void sync() {
        home.findViewById(R.id.connect_image).performClick();
        AppHarness.waitFor("rows as the terminal has them", () -> {
            List<String> rows = new ArrayList<>(terminal.playlist());
            rows.set(terminal.playingIndex(), "*" + rows.get(terminal.playingIndex()));
            return rows.equals(AppHarness.rows(home));
        });
    }

    private void tap(View view, int toast) {
        tap(view, home.getString(toast));
    }

    /**
     * Clears earlier toasts so a stale one cannot satisfy the wait, clicks, and waits for exactly
     * this text. It then requires that no dialog is left open; getLatestDialog is null when none
     * was shown.
     */
    private void tap(View view, String toast) {
        ShadowToast.reset();
        view.performClick();
        AppHarness.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Selects the row at from and moves it onto each index in steps in turn; clearView ends the
     * drag, and the sorting toast shows the new order reached the terminal.
     */
    private void drag(int from, int... steps) {
        RecyclerView.ViewHolder row = holder(from);
        touch.onSelectedChanged(row, ItemTouchHelper.ACTION_STATE_DRAG);
        for (int to : steps) {
            touch.onMove(rv, row, holder(to));
        }
        // Reset just before clearView so only the toast from ending this drag counts.
        ShadowToast.reset();
        touch.clearView(rv, row);
        AppHarness.waitToast(R.string.sorting_tip_txt);
    }

    /**
     * Opens the clear dialog with fab5 and presses its positive button; idling after each step
     * lets the dialog show and the request run.
     */
    private void confirmClear() {
        home.findViewById(R.id.fab5).performClick();
        AppHarness.idle();
        ((CommDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    private RecyclerView.ViewHolder holder(int position) {
        return AppHarness.row(rv, position);
    }

    /**
     * Lets every permission through except exit: checkExit saves the status and throws, so
     * System.exit reaches the caller as a SecurityException.
     */
    private static final class NoExit extends SecurityManager {
        /**
         * Stays null until an exit is attempted.
         */
        Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }
}
