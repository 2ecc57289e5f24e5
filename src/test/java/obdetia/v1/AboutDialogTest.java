/*
 * Opens the About dialog from the scan screen's menu and checks its title, version header and a
 * footer that mentions Bluetooth, then that OK dismisses it.
 */
package obdetia.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
    @Test
    public void menuAboutShowsNameVersionAndCreditsAndOkCloses() {
        // scanning() grants location and turns Bluetooth on, so onResume passes its checks instead
        // of asking for them.
        DeviceScanActivity activity = DeviceScanActivityTest.scanning();
        shadowOf(activity).clickMenuItem(R.id.opt_about);

        AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
        assertEquals("ObdeTia", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.header)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.footer)).getText().toString().contains("Bluetooth"));
        about.findViewById(R.id.buttonOK).performClick();
        assertFalse(about.isShowing());
    }
}
