/*
 * Checks DemoActivity's controls against its fixed sample values: the opening labels, the mph
 * switch on tapping the speed, the divider and visibility seek bars, the anti-theft button and its
 * alert, and the up arrow. setUp builds a fresh activity through setup(), so each test starts from
 * a resumed screen showing the sample labels.
 */
package obdetia.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    private DemoActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SeekBar bar(int id) {
        return (SeekBar) activity.findViewById(id);
    }

    @Test
    public void opensWithItsSampleLabels() {
        assertEquals("Divider: 2.0|Max: 50 km/h", text(R.id.txtViewDivider));
        assertEquals("Speed to divide: 23 km/h", text(R.id.txtViewSpeedToDivide));
        assertEquals("Wheel diameter: 222cm|28\"", text(R.id.txtViewRaddurchmesser));
        assertEquals("Display visibility: infinite", text(R.id.txtViewVisibility));
    }

    @Test
    public void tapOnTheSpeedConvertsTheSampleValues() {
        // Tapping the speed switches to mph, and every speed label is converted: the 50 km/h
        // maximum shows as 31 mph.
        activity.findViewById(R.id.txtViewGeschwindigkeit).performClick();

        assertEquals("mph", text(R.id.txtViewSpeedUnit));
        assertEquals("16", text(R.id.txtViewGeschwindigkeit));
        assertEquals("26", text(R.id.txtViewMaxSpeedValue));
        assertEquals("7.666", text(R.id.txtViewDistanceValue));
        assertEquals("Divider: 2.0|Max: 31 mph", text(R.id.txtViewDivider));

        // Freeze mode keeps mph and relabels the same sample speed, 23 km/h, as 14 mph.
        activity.findViewById(R.id.radButtonFreeze).performClick();
        assertEquals("Speed to freeze: 14 mph", text(R.id.txtViewSpeedToDivide));
    }

    @Test
    public void dividerBelowOneSetsTheSpeedToEight() {
        // setProgress alone fires the change listener; progress 2 is expected to give divider 0.8
        // and, being below one, to set the speed bar to 8.
        bar(R.id.skBarDivider).setProgress(2);

        assertEquals("Divider: 0.8 |Max: 20 km/h", text(R.id.txtViewDivider));
        assertEquals(8, bar(R.id.skBarSpeedToDivide).getProgress());
        assertEquals("Speed to divide: 8 km/h", text(R.id.txtViewSpeedToDivide));
    }

    @Test
    public void shortVisibilityWarnsAndCancelMovesItToFive() {
        SeekBar visibility = bar(R.id.skBarVisibilty);
        visibility.setProgress(2);
        // The test calls onStopTrackingTouch itself because setProgress does not play a finger
        // lift.
        shadowOf(visibility).getOnSeekBarChangeListener().onStopTrackingTouch(visibility);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work queued on the main looper by the button click before the bar is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, visibility.getProgress());
    }

    @Test
    public void armingAntiTheftShowsTheAlert() {
        activity.findViewById(R.id.btnAntiTheft).performClick();

        assertEquals("Anti-theft on", text(R.id.btnAntiTheft));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.antitheftalert),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void upArrowFinishesTheScreen() {
        // android.R.id.home is the action bar's up item.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
