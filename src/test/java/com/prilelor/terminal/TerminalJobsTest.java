/*
 * Runs the remote app under Robolectric against a terminal on loopback, covering device search,
 * login and password handling, playlist pushes, dropped links and EventBus registration of the
 * home and search screens. Replies arrive on socket threads and reach the views later, so every
 * check polls with waitFor instead of asserting at once. Each test keeps its terminal in the
 * field, and tearDown hands it to AppHarness.tearDown. tearDown also restores System.out, which
 * one test replaces with a copying stream.
 */
package com.prilelor.terminal;

import static com.prilelor.terminal.AppHarness.NAME;
import static com.prilelor.terminal.AppHarness.PASSWORD;
import static com.prilelor.terminal.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.duma.ld.mylibrary.SwitchView;
import com.prilelor.tcp.MessageEvent;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.customview.CommEditTextDialog;
import com.prilelor.terminal.customview.UpdateEditTextDialog;
import com.prilelor.terminal.ui.home.MainActivity;
import com.prilelor.terminal.ui.setting.DevicesSearchActivity;
import com.prilelor.terminal.utils.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.TerminalStandIn;

@RunWith(RobolectricTestRunner.class)
public class TerminalJobsTest {
    /**
     * The texts of an unconnected terminal row, in view order: its name, then the loopback address
     * it answered from. A connected row adds a label, so a row equal to this list also shows that
     * the label is gone.
     */
    private static final List<String> ROW = List.of(NAME, "127.0.0.1");
    private TerminalStandIn terminal;
    private MainActivity home;
    private final PrintStream out = System.out;

    @After
    public void tearDown() {
        System.setOut(out);
        AppHarness.tearDown(terminal);
    }

    @Test
    public void searchShowsASocketErrorNoAnswerAndOnRefreshTheTerminal() throws Exception {
        // A link-local IPv6 address scoped to an interface that does not exist, so the search
        // fails outright instead of getting no answer, and the screen must show
        // search_device_failed_txt.
        setting(SharedPreferencesUtil.CONFIG_PARAM_IP, "fe80::1%nosuchif");
        Activity search = search();
        waitMessage(search, R.string.search_device_failed_txt);
        AppHarness.settings(8090);
        AppHarness.refresh(search);
        waitMessage(search, R.string.no_device_txt);
        terminal = AppHarness.terminal();
        // With the terminal bound to UDP 9000, this refresh gets its 0x11 answer, and the row
        // takes its name from that answer.
        AppHarness.refresh(search);
        waitFor("terminal listed", () -> ROW.equals(texts(AppHarness.row(search.findViewById(R.id.shop_recy), 0).itemView)));
        assertEquals(View.GONE, search.findViewById(R.id.text_msg).getVisibility());
    }

    @Test
    public void wrongSavedLoginIsClearedThenThePasswordDialogConnects() throws Exception {
        AppHarness.settings(8090);
        setting(SharedPreferencesUtil.CONFIG_PARAM_CONNECTINFO, NAME + ",0000");
        terminal = AppHarness.terminal();
        // Tee: each byte printed goes to the real stdout and also into log. The terminal prints
        // every frame it receives as "tcp <- timestamp body", and the heartbeat wait at the end
        // searches those lines.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                log.write(b);
            }
        }, true));
        Activity search = search();
        // The saved login NAME,0000 does not match the terminal's password, so the terminal
        // answers with timestamp 101 and closes the socket.
        device(search).performClick();
        AppHarness.waitToast(R.string.failure_connection_txt);
        // A failed saved login only clears what was saved; it must not open the password dialog on
        // the same tap.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommEditTextDialog);
        assertEquals("", setting(SharedPreferencesUtil.CONFIG_PARAM_CONNECTINFO));
        // With nothing saved, this tap opens the password dialog, and AppHarness.type must return
        // that dialog after typing PASSWORD into it.
        device(search).performClick();
        assertEquals(CommEditTextDialog.class, AppHarness.type(PASSWORD).getClass());
        AppHarness.waitToast(R.string.successful_connection_txt);
        assertEquals(NAME + "," + PASSWORD, setting(SharedPreferencesUtil.CONFIG_PARAM_CONNECTINFO));
        assertEquals(NAME, setting(SharedPreferencesUtil.DEVICE_NAME));
        // 5 is the terminal's starting volume, sent as currentVolume in its login reply, so the
        // app stored what the terminal reported.
        assertEquals(5, SharedPreferencesUtil.getSharePrefrencesInteger(AppHarness.app(), SharedPreferencesUtil.CONFIG_PARAM_VOLUME));
        assertTrue(texts(device(search)).contains(search.getString(R.string.connected_txt)));
        waitFor("home shows the terminal", () -> NAME.equals(AppHarness.text(home, R.id.device_text)));
        SwitchView power = home.findViewById(R.id.power_switchView);
        // The terminal starts with power 1, sent as deviceState "1", and the switch shows this as
        // enabled and on.
        assertTrue(power.isEnabled() && power.isChecked());
        // The terminal prints frames with timestamp 200 and otherwise ignores them. This waits for
        // one that carries InstructionCode 23 and the saved login.
        waitFor("heartbeat", () -> log.toString().lines().anyMatch(l -> l.startsWith("tcp <- 200 ")
                && l.contains("\"InstructionCode\":\"23\"") && l.contains(NAME + "," + PASSWORD)));
    }

    @Test
    public void savedLoginConnectsLongPressChangesPasswordAndTapDisconnects() throws Exception {
        AppHarness.settings(8090);
        setting(SharedPreferencesUtil.CONFIG_PARAM_CONNECTINFO, NAME + "," + PASSWORD);
        terminal = AppHarness.terminal();
        Activity search = search();
        device(search).performClick();
        AppHarness.waitToast(R.string.successful_connection_txt);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommEditTextDialog);
        device(search).performLongClick();
        assertEquals(UpdateEditTextDialog.class, AppHarness.type("5678").getClass());
        // The terminal handles instruction 34 by keeping the text after the first comma of its
        // data, or all of the data when it has no comma.
        waitFor("password changed", () -> "5678".equals(terminal.password()));
        waitFor("new login saved", () -> (NAME + ",5678").equals(setting(SharedPreferencesUtil.CONFIG_PARAM_CONNECTINFO)));
        device(search).performClick();
        waitFor("home disconnected", () -> home.getString(R.string.disconnection_tip_txt).equals(AppHarness.text(home, R.id.device_text)));
        assertFalse(MyApplication.getInstance().isConnect());
        // Matching ROW again means the row has lost its connected label.
        assertEquals(ROW, texts(device(search)));
    }

    @Test
    public void pushedIndexMarksTheHomeRowAndADroppedLinkClearsTheHome() throws Exception {
        terminal = AppHarness.terminal("a.mp4", "b.mp4", "c.mp4");
        home = AppHarness.launch();
        AppHarness.connect();
        waitFor("home connected", () -> NAME.equals(AppHarness.text(home, R.id.device_text)));
        home.findViewById(R.id.connect_image).performClick();
        RecyclerView list = home.findViewById(R.id.rv_list);
        waitFor("playlist", () -> List.of("*a.mp4", "b.mp4", "c.mp4").equals(AppHarness.rows(home)));
        // next() moves playingIndex from 0 to 1, wrapping modulo the list size, and pushes
        // {"InstructionCode":20,"data":"1"} with timestamp 200 to each logged-in client. That push
        // moves the * mark to b.mp4.
        terminal.next();
        waitFor("row 1 marked", () -> List.of("a.mp4", "*b.mp4", "c.mp4").equals(AppHarness.rows(home)));
        terminal.dropClients();
        waitFor("home disconnected", () -> home.getString(R.string.disconnection_tip_txt).equals(AppHarness.text(home, R.id.device_text)));
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(((SwitchView) home.findViewById(R.id.power_switchView)).isEnabled());
    }

    @Test
    public void aLoginReplyThatIsNotJsonConnectsWithoutDataUntilTheLinkDrops() throws Exception {
        home = AppHarness.launch();
        try (ServerSocket server = new ServerSocket(2000, 1, InetAddress.getByName("127.0.0.1"))) {
            AppHarness.connect(NAME + "," + PASSWORD);
            try (Socket link = server.accept()) {
                InputStream in = link.getInputStream();
                String login = "";
                // Reads one byte at a time up to the terminator and newline, so the reply goes out
                // only after the whole login has arrived.
                while (!login.endsWith("End-Symbol:end\n")) {
                    login += (char) in.read();
                }
                link.getOutputStream().write(("Content-Type:json,Request-Timestamp:100,Body:"
                        + Base64.getEncoder().encodeToString("not json".getBytes()) + ",End-Symbol:end").getBytes());
                // The app counts the link as connected but keeps no data, and the home screen
                // still shows the disconnection text.
                waitFor("connected", () -> MyApplication.getInstance().isConnect());
                assertNull(MyApplication.getInstance().getDataBean());
                assertEquals(home.getString(R.string.disconnection_tip_txt), AppHarness.text(home, R.id.device_text));
                // The read times out after 500 ms, which shows the app sends nothing more on this
                // link in that time.
                link.setSoTimeout(500);
                assertThrows(SocketTimeoutException.class, in::read);
            }
            // The drop comes from closing the accepted socket at the end of the inner try block.
            waitFor("link dropped", () -> !MyApplication.getInstance().isConnect());
        }
    }

    @Test
    public void aDroppedLinkIsReportedOnceAndAQuickReconnectKeepsOneHeartbeat() throws Exception {
        terminal = AppHarness.terminal();
        home = AppHarness.launch();
        AppHarness.connect();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            terminal.dropClients();
            // The pause gives a duplicate report of code 22 time to arrive before the count, which
            // must be exactly one.
            waitFor("disconnect event", () -> events.codes.contains(22));
            Thread.sleep(200);
            assertEquals(1, events.codes.stream().filter(code -> code == 22).count());
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // After the reconnect, exactly one HeardThread may be alive: the old heartbeat must not
        // survive next to a new one.
        AppHarness.connect();
        waitFor("one heartbeat thread", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getSimpleName().equals("HeardThread")).count() == 1);
    }

    @Test
    public void closedHomeAndSearchScreensLeaveTheEventBus() {
        AppHarness.settings(8090);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<DevicesSearchActivity> search = Robolectric.buildActivity(DevicesSearchActivity.class).setup();
        assertTrue(EventBus.getDefault().isRegistered(main.get()) && EventBus.getDefault().isRegistered(search.get()));
        main.destroy();
        search.destroy();
        assertFalse(EventBus.getDefault().isRegistered(main.get()) || EventBus.getDefault().isRegistered(search.get()));
    }

    public static final class Events {
        /**
         * CopyOnWriteArrayList, because EventBus delivers on the posting thread while the test
         * thread reads the list.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            codes.add(event.getCode());
        }
    }

    /**
     * Launches the home screen and keeps it in home for later checks. It then taps fab2 and
     * returns the activity AppHarness.next gives, which the tests treat as the search screen.
     */
    private Activity search() throws Exception {
        home = AppHarness.launch();
        home.findViewById(R.id.fab2).performClick();
        return AppHarness.next(home);
    }

    private static String setting(String key) {
        return SharedPreferencesUtil.getSharePrefrencesString(AppHarness.app(), key);
    }

    private static void setting(String key, String value) {
        SharedPreferencesUtil.setSharePrefrencesString(AppHarness.app(), key, value);
    }

    private static void waitMessage(Activity search, int text) {
        TextView message = search.findViewById(R.id.text_msg);
        waitFor(search.getString(text), () -> message.getVisibility() == View.VISIBLE
                && search.getString(text).equals(message.getText().toString()));
    }

    /**
     * After the wait, row 0 is looked up again instead of kept from the lambda, so the caller gets
     * the view bound at that moment.
     */
    private static View device(Activity search) {
        waitFor("terminal listed", () -> texts(AppHarness.row(search.findViewById(R.id.shop_recy), 0).itemView).contains(NAME));
        return AppHarness.row(search.findViewById(R.id.shop_recy), 0).itemView;
    }

    private static List<String> texts(View view) {
        return AppHarness.texts(view, new ArrayList<>());
    }
}
