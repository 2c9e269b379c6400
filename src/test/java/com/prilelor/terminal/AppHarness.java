/*
 * Static helpers for Robolectric tests. settings and launch prepare and start the app, and idle
 * and waitFor drive the main looper while the app's own threads work. The view helpers lay lists
 * out and read what they show. Every activity built by start goes into a static list so tearDown
 * can unregister it from EventBus. Tests call tearDown after each test so the next one starts with
 * no open link and no registered screens.
 */
package com.prilelor.terminal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilelor.tcp.TCPClient;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.service.TCPClientService;
import com.prilelor.terminal.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.TerminalStandIn;

/**
 * Runs the app as its host would: launches the manifest's launcher activity, creates the services
 * the app asked to start, and joins it to the terminal stand-in on 127.0.0.1.
 */
public final class AppHarness {
    /**
     * Name given to TerminalStandIn.start by terminal(), and sent with PASSWORD by connect() as
     * "Terminal-1,1234".
     */
    public static final String NAME = "Terminal-1";
    public static final String PASSWORD = "1234";
    /**
     * Every activity start() built since the last tearDown. It is static, so only tearDown's clear
     * keeps it from growing across tests.
     */
    private static final List<Activity> started = new ArrayList<>();

    private AppHarness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the search and upgrade addresses at this machine. */
    public static void settings(int upgradePort) {
        // Both values go to the app's shared preferences; the tests call this before launch and
        // pass 8090.
        SharedPreferencesUtil.setSharePrefrencesString(app(), SharedPreferencesUtil.CONFIG_PARAM_IP, "127.0.0.1");
        SharedPreferencesUtil.setSharePrefrencesInteger(app(), SharedPreferencesUtil.CONFIG_PARAM_PORT, upgradePort);
    }

    /** Starts the manifest's launcher activity and the services the app asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws Exception {
        // The query is limited to the app's own package and the first match is taken, so the
        // manifest's launcher entry decides which screen opens.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setClassName makes the intent explicit. Services are started after setup, so any start
        // the activity asked for during setup is picked up.
        T activity = (T) start(cls, main.setClassName(app(), cls.getName()));
        startServices();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle then runs
        // what it posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller.get());
        idle();
        return controller.get();
    }

    /** Opens the activity that the given one asked to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // Precondition: from must have started an activity. Each call consumes one recorded start,
        // so repeated calls give later starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    @SuppressWarnings("unchecked")
    public static void startServices() throws Exception {
        Intent intent;
        // Each getNextStartedService call consumes one recorded start, so every service asked for
        // so far is created once. startCommand(0, 1) passes no flags and start id 1.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    public static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Fifteen seconds of wall time. The app's real threads keep running through the 20 ms
        // sleeps, and each idle delivers what they posted to the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static TerminalStandIn terminal(String... files) throws Exception {
        // Each listed name becomes a file in a fresh temporary folder, with the name's own bytes
        // as its content; "a.mp4" is therefore five bytes long.
        File home = Files.createTempDirectory("terminal").toFile();
        for (String file : files) {
            Files.write(new File(home, file).toPath(), file.getBytes());
        }
        return TerminalStandIn.start(NAME, PASSWORD, home);
    }

    /** Logs in through the running TCPClientService, as the search screen does. */
    public static void connect(String login) {
        // Calls through TCPClientService.mInstance, so a service instance must exist. login is the
        // "name,password" text.
        TCPClientService.mInstance.connectTcpServer("127.0.0.1", TCPClient.SERVER_PORT, login);
    }

    public static void connect() {
        connect(NAME + "," + PASSWORD);
        // Done once the application reports a connection and holds a data bean.
        waitFor("login", () -> MyApplication.getInstance().isConnect() && MyApplication.getInstance().getDataBean() != null);
    }

    public static void waitToast(int text) {
        // Compares against the latest toast only, so an earlier toast with the same text does not
        // count.
        waitFor(app().getString(text), () -> app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Ends what a test left: the link, the terminal and the activities registered on the bus. */
    public static void tearDown(TerminalStandIn terminal) {
        // getInstance is null when no client was made, so the close is skipped.
        if (TCPClient.getInstance() != null) {
            TCPClient.getInstance().closeSocket();
        }
        if (terminal != null) {
            terminal.stop();
        }
        // The bus is a static default, so activities left registered would keep receiving events
        // posted in later tests.
        for (Activity activity : started) {
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
        started.clear();
        // Waits up to 15 seconds for the app to see the link gone. The 100 ms sleep after that
        // gives its threads a moment more before the next test.
        waitFor("link closed", () -> TCPClient.getInstance() == null || !MyApplication.getInstance().isConnect());
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays a list out as on a 1080x1920 screen and gives the holder of a row. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // An exact 1080x1920 measure and layout make the rows that fit; a position past them gives
        // null from findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The home list's rows, "*" first on the one bearing the playing icon. */
    public static List<String> rows(Activity home) {
        RecyclerView list = home.findViewById(R.id.rv_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = row(list, i).itemView.findViewById(R.id.tv_style0);
            // Index 0 of getCompoundDrawables is the left drawable. A row with one is reported as
            // "*" plus its text, for example "*a.mp4".
            rows.add((text.getCompoundDrawables()[0] != null ? "*" : "") + text.getText());
        }
        return rows;
    }

    /** Pulls the screen's list down, as SwipeRefreshLayout reports it. */
    public static void refresh(Activity activity) {
        // The listener kept in the private mListener field is called directly, as a pull would,
        // without setting the spinner. Turning the spinner on is left to the caller.
        SwipeRefreshLayout layout = activity.findViewById(R.id.sw_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** Types into the shown password dialog and confirms it. */
    public static AlertDialog type(String text) {
        // The dialog's custom panel must hold the EditText as its first child. The positive button
        // then runs the dialog's confirm action.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every shown text of a view tree, in drawing order. */
    public static List<String> texts(View view, List<String> out) {
        // Views that are not VISIBLE are skipped together with all their children. Walks
        // depth-first, parent before children, and leaves out empty texts.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
