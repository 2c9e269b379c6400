/*
 * Tests the app's self-update flow against local HTTP servers: the offer dialog at launch, the
 * download by AppInstallService into the app's Downloads folder and the install intent that
 * follows, a refused storage permission, and HomePresenter's handling of a missing address, a
 * non-JSON answer and an up-to-date answer. AppInstallService.progress is a static value shared by
 * the service, MainActivity's progress poll and these tests. For that reason setUp resets it to 0
 * and tearDown sets it to 100. tearDown stops whichever servers were started.
 */
package com.prilelor.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilelor.terminal.customview.AppUpdateProgressDialog;
import com.prilelor.terminal.service.AppInstallService;
import com.prilelor.terminal.ui.home.MainActivity;
import com.prilelor.terminal.ui.home.presenter.HomePresenter;
import com.prilelor.terminal.ui.home.view.HomeView;
import com.prilelor.terminal.utils.GetEditionCode;
import com.prilelor.terminal.utils.SharedPreferencesUtil;
import com.prilelor.terminal.utils.StringUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {
    /**
     * The file name the offer server gives the apk. Both the downloaded file and the install URI
     * must end in it.
     */
    private static final String APK = "terminal-remote-2.apk";
    /**
     * setUp fills this from Random seed 7, so each run serves the same 300000 bytes. Those bytes
     * are compared one for one with the saved file and with what the install URI yields.
     */
    private final byte[] apk = new byte[300000];
    private UpgradeServer server;
    private HttpServer plain;

    @Before
    public void setUp() {
        AppInstallService.progress = 0;
        new Random(7).nextBytes(apk);
    }

    @After
    public void tearDown() {
        // At 100, a progress poll that is still waiting sees the download as finished.
        AppInstallService.progress = 100;
        if (server != null) {
            server.stop();
        }
        if (plain != null) {
            plain.stop(0);
        }
        AppHarness.tearDown(null);
    }

    private AppUpdateProgressDialog offer() throws Exception {
        // Port 0 lets the server take a free port, which port() reads back. With 2 the dialog
        // offers version 2, as the first test checks.
        server = UpgradeServer.start(0, 2, APK, apk);
        AppHarness.settings(server.port());
        AppHarness.launch();
        AppHarness.waitFor("upgrade offer", () -> ShadowDialog.getLatestDialog() instanceof AppUpdateProgressDialog);
        return (AppUpdateProgressDialog) ShadowDialog.getLatestDialog();
    }

    private static File download() {
        return new File(AppHarness.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK);
    }

    /**
     * The service is created before the upgrade is confirmed: creating it idles the main looper,
     * where MainActivity's progress poll spins until the download ends.
     */
    @Test
    public void startOffersTheNewerVersionDownloadsItAndAsksAndroidToInstallIt() throws Exception {
        AppUpdateProgressDialog dialog = offer();
        assertTrue(dialog.isShowing());
        assertEquals("version 2 is available", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The permission is granted before the confirm; without it the click only shows the
        // permission toast, as the next test checks.
        shadowOf(AppHarness.app()).grantPermissions(permission.WRITE_EXTERNAL_STORAGE);
        AppInstallService service = Robolectric.buildService(AppInstallService.class).create().get();
        // Clears earlier activity starts so the installer intent is the only one the later peek
        // can find.
        shadowOf(AppHarness.app()).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent start = shadowOf(AppHarness.app()).getNextStartedService();
        assertEquals(AppInstallService.class.getName(), start.getComponent().getClassName());
        // Robolectric records a started service but does not run it, so the recorded intent is
        // handed to the service created above.
        service.onStartCommand(start, 0, 1);
        // The download runs off the test thread. This polls the shared progress for up to 15 s
        // until it reaches 100.
        long end = System.currentTimeMillis() + 15000;
        while (AppInstallService.progress < 100 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(100, AppInstallService.progress);
        // Runs the UI work posted during the download. Only then does the dialog's private
        // progressBar show 100.
        AppHarness.idle();
        assertEquals(100, ((ProgressBar) ReflectionHelpers.getField(dialog, "progressBar")).getProgress());
        AppHarness.waitFor("installer", () -> shadowOf(AppHarness.app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(APK, install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(download().toPath()));
        // Reading through the content resolver shows that the intent's URI leads to the downloaded
        // bytes, not only that the file exists.
        assertArrayEquals(apk, AppHarness.app().getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void refusedStoragePermissionDownloadsNothing() throws Exception {
        AppUpdateProgressDialog dialog = offer();
        // With the permission denied, the confirm starts no service and the app shows a toast
        // asking for the permission.
        shadowOf(AppHarness.app()).denyPermissions(permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(AppHarness.app()).getNextStartedService());
        AppHarness.idle();
        assertEquals(AppHarness.app().getString(R.string.permission_now_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(download().exists());
    }

    @Test
    public void noAddressSendsNothingNonJsonFailsAndUpToDateOffersNothing() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Answers every /upgrade request with the 4-byte text busy and counts the requests.
        plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/upgrade", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("busy".getBytes());
            exchange.close();
        });
        plain.start();
        // Only the port is stored here, not an address, so the first postAppUpgrade has no full
        // server address to use.
        SharedPreferencesUtil.setSharePrefrencesInteger(AppHarness.app(), SharedPreferencesUtil.CONFIG_PARAM_PORT, plain.getAddress().getPort());
        MainActivity home = AppHarness.launch();
        List<String> calls = new ArrayList<>();
        // A HomeView proxy that records each call as method name plus arguments, then passes it on
        // to the real activity so toasts and dialogs still happen.
        HomePresenter presenter = new HomePresenter((HomeView) Proxy.newProxyInstance(HomeView.class.getClassLoader(),
                new Class<?>[]{HomeView.class}, (p, m, a) -> {
                    calls.add(m.getName() + Arrays.toString(a));
                    return m.invoke(home, a);
                }));
        String version = GetEditionCode.getVersionNameCode(home);
        presenter.postAppUpgrade(home.getPackageName(), version);
        AppHarness.idle();
        // No view call came back. The count of one below also shows this request never reached the
        // server.
        assertTrue(calls.isEmpty());

        AppHarness.settings(plain.getAddress().getPort());
        presenter.postAppUpgrade(home.getPackageName(), version);
        AppHarness.waitFor("plain-text answer", () -> !calls.isEmpty());
        // With the address set, the plain "busy" body must come back as onServerFailure, and the
        // toast must be the network message for code 0.
        assertTrue(calls.get(0), calls.get(0).startsWith("onServerFailure"));
        AppHarness.idle();
        assertEquals(StringUtil.getNeWorckMsg(0, home), ShadowToast.getTextOfLatestToast());
        assertEquals(1, asked.get());

        // A server offering version 1 must produce onViewFailureString with 1001 and "up to date",
        // and no offer dialog.
        server = UpgradeServer.start(0, 1, APK, apk);
        AppHarness.settings(server.port());
        calls.clear();
        presenter.postAppUpgrade(home.getPackageName(), version);
        AppHarness.waitFor("up-to-date answer", () -> !calls.isEmpty());
        assertEquals("onViewFailureString[1001, up to date]", calls.get(0));
        AppHarness.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
