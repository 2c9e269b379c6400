/*
 * Launches the home screen with no terminal and checks the offline start: the application is
 * MyApplication, the TCP service instance exists, the label shows the disconnection text, the
 * power switch is disabled and the list is empty. tearDown gets null because no terminal was made.
 */
package com.prilelor.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.duma.ld.mylibrary.SwitchView;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.service.TCPClientService;
import com.prilelor.terminal.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void homeOpensThroughTheApplicationWithTheTcpServiceRunning() throws Exception {
        MainActivity home = AppHarness.launch();
        assertTrue(AppHarness.app() instanceof MyApplication);
        assertNotNull(TCPClientService.mInstance);
        assertEquals(home.getString(R.string.disconnection_tip_txt), AppHarness.text(home, R.id.device_text));
        assertFalse(((SwitchView) home.findViewById(R.id.power_switchView)).isEnabled());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        AppHarness.tearDown(null);
    }
}
