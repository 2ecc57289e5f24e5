package obdetia.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
    @Test
    public void aboutShowsNameVersionAndCreditsAndOkCloses() {
        Activity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        AboutDialog about = new AboutDialog(activity);
        about.show();

        assertEquals("ObdeTia", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.header)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.footer)).getText().toString().contains("Bluetooth"));
        about.findViewById(R.id.buttonOK).performClick();
        assertFalse(about.isShowing());
    }
}
