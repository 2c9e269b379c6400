/*
 * Opens the settings page from the home menu while connected to a one-file terminal, then drives
 * each settings row. Each test checks both the value the terminal received and the value saved in
 * shared preferences. Display values come from terminal.display(), a comma list of red, green,
 * blue, brightness, contrast and rotation in that order. Sliders move through synthetic touch
 * events and time rows through the picker dialog, while restart opens a fresh page to show how
 * saved values read back as percent labels. The last test checks that no preference changes while
 * the link is down.
 */
package com.prilelor.terminal;

import static com.prilelor.terminal.utils.SharedPreferencesUtil.CONFIG_PARAM_DISPLAY_BLUE;
import static com.prilelor.terminal.utils.SharedPreferencesUtil.CONFIG_PARAM_DISPLAY_BRIGHT;
import static com.prilelor.terminal.utils.SharedPreferencesUtil.CONFIG_PARAM_DISPLAY_CONTRAST;
import static com.prilelor.terminal.utils.SharedPreferencesUtil.CONFIG_PARAM_DISPLAY_GREEN;
import static com.prilelor.terminal.utils.SharedPreferencesUtil.CONFIG_PARAM_DISPLAY_RED;
import static com.prilelor.terminal.utils.SharedPreferencesUtil.CONFIG_PARAM_DISPLAY_ROTATE;
import static com.prilelor.terminal.utils.SharedPreferencesUtil.CONFIG_PARAM_POWERON_TIME;
import static com.prilelor.terminal.utils.SharedPreferencesUtil.CONFIG_PARAM_POWEROFF_TIME;
import static com.prilelor.terminal.utils.SharedPreferencesUtil.CONFIG_PARAM_POWER_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.ui.home.MainActivity;
import com.prilelor.terminal.ui.setting.BrightnessActivity;
import com.prilelor.terminal.ui.setting.SetingDisplayActivity;
import com.prilelor.terminal.ui.setting.SettingActivity;
import com.prilelor.terminal.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TerminalStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * TONE and TONE_KEYS are parallel: index i names the slider and the preference of one channel,
     * which is also field i of display().
     */
    private static final int[] TONE = {R.id.proview_red, R.id.proview_green, R.id.proview_blue};
    private static final String[] TONE_KEYS = {CONFIG_PARAM_DISPLAY_RED, CONFIG_PARAM_DISPLAY_GREEN, CONFIG_PARAM_DISPLAY_BLUE};
    private TerminalStandIn terminal;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        terminal = AppHarness.terminal("a.mp4");
        MainActivity home = AppHarness.launch();
        AppHarness.connect();
        // The settings menu item opens the page that every test starts from.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        settings = AppHarness.next(home);
    }

    @After
    public void tearDown() {
        AppHarness.tearDown(terminal);
    }

    /**
     * before bounds the sent time from below and the later assert bounds it from above, so the
     * terminal must get a time taken during the click.
     */
    @Test
    public void syncTimeSendsThePhoneTime() {
        long before = System.currentTimeMillis();
        settings.findViewById(R.id.rl_row0).performClick();
        AppHarness.waitFor("time", () -> terminal.phoneTime() >= before && "已同步为手机当前时间".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(terminal.phoneTime() <= System.currentTimeMillis());
    }

    /**
     * Power-on first shows 08:00 and power-off 22:00; each pick is sent and saved as HH:mm, and
     * setting power-off leaves power-on at 07:45.
     */
    @Test
    public void powerOnAndOffTimesAreSentAndSaved() throws Exception {
        assertEquals("08:00", pickTime(R.id.rl_row1, 7, 45));
        AppHarness.waitFor("power-on", () -> "07:45".equals(terminal.powerOnTime()) && "07:45".equals(prefText(CONFIG_PARAM_POWERON_TIME)));
        assertEquals("22:00", pickTime(R.id.rl_row2, 23, 5));
        AppHarness.waitFor("power-off", () -> "23:05".equals(terminal.powerOffTime()) && "23:05".equals(prefText(CONFIG_PARAM_POWEROFF_TIME)));
        assertEquals("07:45", terminal.powerOnTime());
    }

    /**
     * Each channel at 50% sends and saves 85, and the blue label then reads 50%. setting_btn
     * resets all three channels to 100 on the terminal and in preferences; the later fields are
     * not checked.
     */
    @Test
    public void toneSlidersSendAndSaveEachChannelAndResetRestoresThem() throws Exception {
        Activity page = row(R.id.rl_row3);
        for (int i = 0; i < 3; i++) {
            int field = i;
            slide(page, TONE[i], 50);
            AppHarness.waitFor("tone " + i, () -> display(field) == 85 && pref(TONE_KEYS[field]) == 85);
        }
        assertEquals("50%", AppHarness.text(page, R.id.blue_progress));
        page.findViewById(R.id.setting_btn).performClick();
        AppHarness.waitFor("tone reset", () -> terminal.display().startsWith("100,100,100,") && "100,100,100".equals(prefs(TONE_KEYS)));
    }

    /**
     * 50% brightness gives 75 and 50% contrast gives 70. Reset sends brightness 100, contrast 51
     * and rotation 200, and a fresh page labels the saved 100 and 51 as 100% and 19%.
     */
    @Test
    public void brightnessAndContrastSendAndSaveAndResetRestoresTheDefaults() throws Exception {
        Activity page = row(R.id.rl_row4);
        slide(page, R.id.proview_bright, 50);
        AppHarness.waitFor("brightness", () -> display(3) == 75 && pref(CONFIG_PARAM_DISPLAY_BRIGHT) == 75);
        slide(page, R.id.proview_contrast, 50);
        AppHarness.waitFor("contrast", () -> display(4) == 70 && pref(CONFIG_PARAM_DISPLAY_CONTRAST) == 70);
        page.findViewById(R.id.setting_btn).performClick();
        AppHarness.waitFor("reset", () -> terminal.display().equals("100,100,100,100,51,200")
                && "100,51".equals(prefs(CONFIG_PARAM_DISPLAY_BRIGHT, CONFIG_PARAM_DISPLAY_CONTRAST)));
        assertEquals(List.of("100%", "19%"), labels(restart(BrightnessActivity.class), R.id.bright_progress, R.id.contrast_progress));
    }

    /**
     * Rotation starts at 200: left adds 1, setting_half_btn adds 200, right subtracts 1 and
     * setting_btn restores 200, each value sent, saved and shown in text_info.
     */
    @Test
    public void rotationButtonsSendAndSaveTheValue() throws Exception {
        Activity page = row(R.id.rl_row5);
        assertEquals("200", AppHarness.text(page, R.id.text_info));
        rotate(page, R.id.rotate_left_btn, 201);
        rotate(page, R.id.setting_half_btn, 401);
        rotate(page, R.id.rotate_right_btn, 400);
        rotate(page, R.id.setting_btn, 200);
    }

    /**
     * The toggle starts off; one click saves state 1 and a restarted page shows it on, and a
     * second click turns the terminal off and saves 0.
     */
    @Test
    public void powerToggleSendsTheStateAndSavesIt() throws Exception {
        CompoundButton toggle = toggle(settings);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        AppHarness.waitFor("saved on", () -> pref(CONFIG_PARAM_POWER_STATE) == 1);
        toggle = toggle(restart(SettingActivity.class));
        assertTrue(toggle.isChecked());
        toggle.performClick();
        AppHarness.waitFor("off", () -> terminal.power() == 0 && pref(CONFIG_PARAM_POWER_STATE) == 0);
    }

    /**
     * Tone maps percent onto 70 to 100: 1% gives 71, 0% gives 70, and a fresh page labels 71 as
     * 4%, 70 as 0% and the untouched blue as 100%. Brightness at 1% gives 51 and contrast at 99%
     * gives 100, labelled 2% and 100%, so the round trip is not exact.
     */
    @Test
    public void toneBrightnessAndContrastConvertPercentToDeviceValuesAndBack() throws Exception {
        Activity tone = row(R.id.rl_row3);
        slide(tone, R.id.proview_red, 1);
        AppHarness.waitFor("red 1%", () -> display(0) == 71 && pref(CONFIG_PARAM_DISPLAY_RED) == 71);
        slide(tone, R.id.proview_green, 0);
        AppHarness.waitFor("green 0%", () -> display(1) == 70 && pref(CONFIG_PARAM_DISPLAY_GREEN) == 70);
        assertEquals(List.of("4%", "0%", "100%"),
                labels(restart(SetingDisplayActivity.class), R.id.red_progress, R.id.green_progress, R.id.blue_progress));
        Activity bright = row(R.id.rl_row4);
        slide(bright, R.id.proview_bright, 1);
        AppHarness.waitFor("brightness 1%", () -> display(3) == 51 && pref(CONFIG_PARAM_DISPLAY_BRIGHT) == 51);
        slide(bright, R.id.proview_contrast, 99);
        AppHarness.waitFor("contrast 99%", () -> display(4) == 100 && pref(CONFIG_PARAM_DISPLAY_CONTRAST) == 100);
        assertEquals(List.of("2%", "100%"), labels(restart(BrightnessActivity.class), R.id.bright_progress, R.id.contrast_progress));
    }

    /**
     * From a saved 799, left goes to 800 and then wraps to 0, right from 0 wraps to 800, and
     * setting_half_btn from 800 lands on 200.
     */
    @Test
    public void rotationWrapsAt0And800() throws Exception {
        SharedPreferencesUtil.setSharePrefrencesInteger(AppHarness.app(), CONFIG_PARAM_DISPLAY_ROTATE, 799);
        Activity page = row(R.id.rl_row5);
        rotate(page, R.id.rotate_left_btn, 800);
        rotate(page, R.id.rotate_left_btn, 0);
        rotate(page, R.id.rotate_right_btn, 800);
        rotate(page, R.id.setting_half_btn, 200);
    }

    /**
     * Power state is saved as 1 and the link dropped before any change, so every slider, reset,
     * rotation, time and toggle request fails. All preferences keep their defaults: tone 100,
     * brightness 100, contrast 51, rotation 200, power-on 08:00 and power state 1.
     */
    @Test
    public void failedRequestsLeaveThePreferencesUnchanged() throws Exception {
        SharedPreferencesUtil.setSharePrefrencesInteger(AppHarness.app(), CONFIG_PARAM_POWER_STATE, 1);
        terminal.dropClients();
        AppHarness.waitFor("link dropped", () -> !MyApplication.getInstance().isConnect());
        slide(row(R.id.rl_row3), R.id.proview_red, 50);
        Activity bright = row(R.id.rl_row4);
        slide(bright, R.id.proview_contrast, 50);
        bright.findViewById(R.id.setting_btn).performClick();
        row(R.id.rl_row5).findViewById(R.id.rotate_left_btn).performClick();
        pickTime(R.id.rl_row1, 7, 45);
        toggle(restart(SettingActivity.class)).performClick();
        AppHarness.idle();
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        assertEquals("100,100,100,100,51,200,08:00,1", prefs(CONFIG_PARAM_DISPLAY_RED, CONFIG_PARAM_DISPLAY_GREEN, CONFIG_PARAM_DISPLAY_BLUE,
                CONFIG_PARAM_DISPLAY_BRIGHT, CONFIG_PARAM_DISPLAY_CONTRAST, CONFIG_PARAM_DISPLAY_ROTATE, CONFIG_PARAM_POWERON_TIME, CONFIG_PARAM_POWER_STATE));
    }

    /**
     * Clicks a settings row and returns the page it opened, typed as the caller expects.
     */
    private <T extends Activity> T row(int id) throws Exception {
        settings.findViewById(id).performClick();
        return AppHarness.next(settings);
    }

    /**
     * Starts a new instance of the page so its values come from what was saved, not from a page
     * used earlier.
     */
    private static <T extends Activity> T restart(Class<T> cls) {
        return AppHarness.start(cls, new Intent(AppHarness.app(), cls));
    }

    /** Opens a time page, picks the time and presses set; returns the time the page first showed. */
    private String pickTime(int row, int hour, int minute) throws Exception {
        Activity page = row(row);
        String shown = AppHarness.text(page, R.id.time_on_text);
        page.findViewById(R.id.time_on_text).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        // The label must show the pick zero-padded, e.g. 7 and 45 as 07:45, before set is pressed.
        assertEquals(String.format("%02d:%02d", hour, minute), AppHarness.text(page, R.id.time_on_text));
        // setting_btn sends the time; callers wait for the terminal and preferences themselves.
        page.findViewById(R.id.setting_btn).performClick();
        return shown;
    }

    /** Drags the slider (point radius 25, as the screens set it) to the percent and releases it. */
    private static void slide(Activity page, int id, int percent) {
        View v = page.findViewById(id);
        float start = v.getPaddingLeft() + 25;
        // Example: padding 0 and width 250 give start 25 and, at 50%, x = 25 + (250 - 0 - 25 - 25)
        // * 50 / 100 = 125; the sum is in float because start is a float.
        float x = start + (v.getWidth() - v.getPaddingRight() - 25 - start) * percent / 100;
        // Down, move and up land at the same x at half the height, so the slider sees one press
        // that ends on the target.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0));
        }
        AppHarness.idle();
    }

    /**
     * Clicks the button and waits until field 5 of display() and the saved rotation both equal
     * value, then checks the page label.
     */
    private void rotate(Activity page, int button, int value) {
        page.findViewById(button).performClick();
        AppHarness.waitFor("rotation " + value, () -> display(5) == value && pref(CONFIG_PARAM_DISPLAY_ROTATE) == value);
        assertEquals(String.valueOf(value), AppHarness.text(page, R.id.text_info));
    }

    private static CompoundButton toggle(Activity page) {
        ViewGroup row = page.findViewById(R.id.rl_row6);
        // The switch is the last child of rl_row6.
        return (CompoundButton) row.getChildAt(row.getChildCount() - 1);
    }

    private int display(int field) {
        // Splits display() on commas and parses one field, e.g. index 4 of
        // "100,100,100,100,51,200" is 51.
        return Integer.parseInt(terminal.display().split(",")[field]);
    }

    private static int pref(String key) {
        return SharedPreferencesUtil.getSharePrefrencesInteger(AppHarness.app(), key);
    }

    private static String prefText(String key) {
        return SharedPreferencesUtil.getSharePrefrencesString(AppHarness.app(), key);
    }

    private static String prefs(String... keys) {
        // Joins saved values in key order with commas; keys ending in _TIME are read as text, the
        // others as integers.
        return Arrays.stream(keys).map(k -> k.endsWith("_TIME") ? prefText(k) : String.valueOf(pref(k))).collect(Collectors.joining(","));
    }

    private static List<String> labels(Activity page, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> AppHarness.text(page, id)).collect(Collectors.toList());
    }
}
