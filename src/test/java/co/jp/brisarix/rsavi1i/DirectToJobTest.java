/*
 * Drives the app through two Direct-To flows against the shadow radio and then reads back the
 * record the radio holds. Both tests tap through the same chain of dialogs: the mode tab, its
 * hint, the info window, the deviation picker, Set and the send confirmation. Each then waits for
 * the finish message before it inspects the radio. The second test first creates a named waypoint,
 * so a tap on its marker picks the point where the first test uses a long press on empty map.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;

import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.radio.ShadowRadioDevice;

/** Job 9: a Direct-To point set on the map (a new point or a waypoint) and sent to the radio. */
public class DirectToJobTest extends AppTestBase {

    @Test
    public void longPressedPointIsSentToTheRadio() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        connectRadio();
        selectMode(R.id.mode_btn_direct);
        clickButton(DialogInterface.BUTTON_POSITIVE); // the hint
        centreOn(34.5, 135.25);
        longPressCentre();
        tapInfoWindowAtCentre();
        clickRowButton(0); // magnetic deviation: the picker
        clickButton(DialogInterface.BUTTON_POSITIVE);
        clickButton(DialogInterface.BUTTON_POSITIVE); // Set
        clickButton(DialogInterface.BUTTON_POSITIVE); // send to the radio?
        // Waiting for the finish text makes the assertion run only after the send has completed,
        // not while the command is still in flight.
        waitForDialogText(activity.getString(R.string.msg_send_DirectTo_finish));

        assertHeld("USER POINT", 34.5, 135.25);
    }

    @Test
    public void waypointChosenFromItsInfoWindowIsSentByName() {
        clickRow(2); // New
        clickButton(DialogInterface.BUTTON_POSITIVE);
        centreOn(34.5, 135.25);
        addWaypointAtCentre("KIX", (short) 1);
        connectRadio();
        selectMode(R.id.mode_btn_direct);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        centreOn(34.5, 135.25);
        tapMarkerAtCentre();
        tapInfoWindowAtCentre();
        clickRowButton(0);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        clickButton(DialogInterface.BUTTON_POSITIVE); // Set
        clickButton(DialogInterface.BUTTON_POSITIVE); // send to the radio?
        waitForDialogText(activity.getString(R.string.msg_send_DirectTo_finish));
        assertHeld("KIX", 34.5, 135.25);
    }

    /**
     * Reads the held record as a 12-byte name field, trimmed of its padding. Latitude is decoded
     * from offset 12 and longitude from offset 16, and each must match within 1e-3 degrees.
     */
    private static void assertHeld(String name, double lat, double lon) {
        byte[] held = ShadowRadioDevice.RADIO.directTo;
        assertNotNull(held);
        assertEquals(name, new String(Arrays.copyOf(held, 12), StandardCharsets.UTF_8).trim());
        assertEquals(lat, RSAVI1ICommandUtil.convertLatMs2AToDouble(held, 12), 1e-3);
        assertEquals(lon, RSAVI1ICommandUtil.convertLonMs2AToDouble(held, 16), 1e-3);
    }
}
