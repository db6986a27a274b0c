/*
 * Drives the app's screens through the AppTestBase helpers to add a waypoint at the map centre,
 * drag a newly placed point before confirming it, and change a waypoint's subtype icon. Results
 * are read back from the FlightPlanManager and Ms2aAppSettingsManager singletons and from the map
 * fragment's marker manager. Each test starts from the start-up menu and opens the new-plan flow
 * before touching the map.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ImageButton;

import co.jp.brisarix.library.map.MarkerCustomTag;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.AppSettings.Ms2aAppSettingsManager;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;
import co.jp.brisarix.rsavi1i.map.MapFragment.MARKER_KIND_MS2IMAP;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

/** Jobs 5 and 6: adding a waypoint on the map and editing it. */
public class WaypointJobTest extends AppTestBase {
    /**
     * The waypoint marker kind is the key that markerMan counts and looks up markers by.
     */
    private static final int WPT = MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue();

    @Test
    public void addingAWaypointStoresItAndDrawsItsMarker() {
        clickRow(2); // start-up menu: New
        clickButton(DialogInterface.BUTTON_POSITIVE); // the WPT mode hint
        centreOn(35.0, 139.0);
        TransWayPointInfo wpt = addWaypointAtCentre("WPT01", (short) 1);
        assertEquals("WPT01", wpt.WaypointName);
        assertEquals(35.0, wpt.dLatitude, 1e-3);
        assertEquals(139.0, wpt.dLongitude, 1e-3);
        // One waypoint in the plan must match exactly one waypoint-kind marker on the map.
        assertEquals(1, FlightPlanManager.sharedInstance().getWptNumAll());
        assertEquals(1, mapFragment.markerMan.getCount(WPT, 1));
        Marker marker = mapFragment.markerMan.getMarker(WPT, 1, wpt.FixedId);
        assertTrue(marker.isVisible());
        assertEquals(35.0, marker.getPosition().latitude, 1e-3);
    }

    @Test
    public void theNewPointCanBeDraggedBeforeItIsSet() {
        clickRow(2);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        centreOn(35.0, 139.0);
        longPressCentre();
        float x = mapView().getWidth() / 2f;
        float y = mapView().getHeight() / 2f;
        // The finger moves 100 px across at a constant height, so only the longitude should
        // change.
        drag(x, y - 10, x + 100, y - 10);
        tap(x + 100, y - 70); // its info window, above it
        type("MOVED");
        clickRowButton(3);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        TransWayPointInfo wpt = FlightPlanManager.sharedInstance().getWptInfo((short) 1, (short) 1);
        float density = activity.getResources().getDisplayMetrics().density;
        // The world is 256 * density * 2^zoom pixels wide for 360 degrees. For example, at density
        // 1 and zoom 10 that is 262144 px, about 0.00137 degrees per pixel, so 100 px is about
        // 0.137 degrees of longitude.
        double degreesPerPixel = 360.0 / (256.0 * density * Math.pow(2, map.getCameraPosition().zoom));
        assertEquals(139.0 + 100 * degreesPerPixel, wpt.dLongitude, 1e-4);
        assertEquals(35.0, wpt.dLatitude, 1e-4);
    }

    @Test
    public void editingAWaypointKeepsTheChosenSubtypeIcon() {
        clickRow(2);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        centreOn(35.0, 139.0);
        TransWayPointInfo wpt = addWaypointAtCentre("WPT01", (short) 1);
        // A newly added waypoint starts with subtype value 0; the steps below choose row 1 in the
        // picker, which the later assertion expects to give 1.
        assertEquals(0, Ms2aAppSettingsManager.sharedInstance().markerIconCtl.getSubTypeByWaypoint(wpt).subValue);

        tapMarkerAtCentre();
        tapInfoWindowAtCentre();
        clickInRow(2, ImageButton.class); // the subtype icon
        clickRow(1);
        clickButton(DialogInterface.BUTTON_POSITIVE); // Set
        assertEquals(1, Ms2aAppSettingsManager.sharedInstance().markerIconCtl.getSubTypeByWaypoint(wpt).subValue);
    }
}
