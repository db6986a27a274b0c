/*
 * Checks map behaviour: mode tabs and their hints, menu items that hide and show waypoint markers
 * and plan lines, and marker taps. It also covers drag and long-press modes, the my-position
 * button, and keeping the camera across pause and resume. Several tests first import the shared
 * GPX route so plan 1 and its waypoints are on the map. They then look up markers and lines
 * through the map fragment's managers by kind, group and id. importedWaypoint reads plan 1's
 * points from FlightPlanManager, supplying the group and fixed id that a waypoint marker is keyed
 * by.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import co.jp.brisarix.library.map.LineDrawer;
import co.jp.brisarix.library.map.MarkerCustomTag;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;
import co.jp.brisarix.rsavi1i.map.MapFragment.MARKER_KIND_MS2IMAP;
import co.jp.brisarix.rsavi1i.map.MapFragment.MENU_ID_MS2AMAP;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.io.IOException;

import standin.start.Device;

/** Jobs 3, 4, 7, 15 and 16: mode tabs, showing and hiding, marker taps, my position, the camera. */
public class MapJobTest extends AppTestBase {
    /**
     * Kind numbers that key the marker and line managers: WPT for waypoint markers, FPL for plan
     * lines and plan labels.
     */
    private static final int WPT = MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue();
    private static final int FPL = MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue();

    private TransWayPointInfo importedWaypoint(int index) {
        return FlightPlanManager.sharedInstance().getFplInfoByRootNo((short) 1).WptArray.get(index);
    }

    @Test
    public void modeTabsShowTheirHints() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        selectMode(R.id.mode_btn_direct);
        assertTrue(shownText().contains(activity.getString(R.string.msg_opelation_direct)));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        selectMode(R.id.mode_btn_fpl);
        assertTrue(shownText().contains(activity.getString(R.string.select_fpl_title)));
        // Cancelling the plan chooser without choosing returns the mode to WPT, and the WPT hint
        // is shown instead.
        clickButton(DialogInterface.BUTTON_NEGATIVE); // no plan chosen: back to WPT
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.mode_btn_wpt)).isChecked());
        assertTrue(shownText().contains(activity.getString(R.string.msg_opelation_wpt)));
    }

    @Test
    public void menuItemsShowAndHideWaypointsPlansAndDirectTo() throws IOException {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        importFromAnotherApp(FileJobTest.write("route.gpx", FileJobTest.GPX));
        // The same marker and line objects are held across the menu calls, so their visibility
        // flags show what each menu item changed.
        Marker wpt = mapFragment.markerMan.getMarker(WPT, importedWaypoint(0).GroupNo, importedWaypoint(0).FixedId);
        LineDrawer line = mapFragment.lineMan.getLine(FPL, 0, 1);
        assertTrue(wpt.isVisible());
        assertTrue(line.isDispLine());

        menu(MENU_ID_MS2AMAP.kMENU_ID_WPT_DISP_OFF);
        assertFalse(wpt.isVisible());
        menu(MENU_ID_MS2AMAP.kMENU_ID_WPT_DISP_ON);
        assertTrue(wpt.isVisible());
        menu(MENU_ID_MS2AMAP.kMENU_ID_FPL_DISP_OFF);
        assertFalse(line.isDispLine());
        menu(MENU_ID_MS2AMAP.kMENU_ID_FPL_DISP_ON);
        assertTrue(line.isDispLine());
    }

    @Test
    public void tappedMarkersShowTheirInfoWindowsAndCloseOnesAChooser() throws IOException {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        importFromAnotherApp(FileJobTest.write("route.gpx", FileJobTest.GPX));
        TransWayPointInfo first = importedWaypoint(0);
        clickButton(DialogInterface.BUTTON_POSITIVE); // the WPT mode hint
        centreOn(first.dLatitude, first.dLongitude);
        // The waypoint marker and plan 1's label share the first point's position, so one tap
        // opens a chooser rather than an info window. Row 0 picks the waypoint and row 1 the
        // label.
        tapMarkerAtCentre(); // the waypoint and the plan's label stand together
        assertTrue(shownText().contains(activity.getString(R.string.select_point_title)));
        clickRow(0);
        Marker marker = mapFragment.markerMan.getMarker(WPT, first.GroupNo, first.FixedId);
        assertTrue(marker.isInfoWindowShown());
        assertTrue(marker.getTitle().contains("RJTT"));
        assertTrue(marker.getSnippet().contains(activity.getString(R.string.infowindow_latitude)));

        marker.hideInfoWindow();
        centreOn(first.dLatitude, first.dLongitude);
        tapMarkerAtCentre();
        clickRow(1); // the plan's label
        Marker label = mapFragment.markerMan.getMarker(FPL, 0, 1);
        assertTrue(label.isInfoWindowShown());
        assertTrue(label.getTitle().contains("1"));
    }

    @Test
    public void markerDragsAndKindsWithoutSettings() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        Marker marker = MarkerCustomTag.createMarkerWithPosition(map, new LatLng(35.0, 139.0));
        // Trace from the notes: turning drag mode on while long-press mode is on leaves the long
        // press waiting, and switching long-press on and then off ends it. Turning drag mode on
        // and off again must then leave long-press mode off.
        mapFragment.setMarkerDragMode(true, marker); // long-press was on: it waits for the drag
        mapFragment.setMapLongpressMode(true); // which this ends
        mapFragment.setMapLongpressMode(false); // as editing a plan does
        mapFragment.setMarkerDragMode(true, marker);
        mapFragment.setMarkerDragMode(false, null);
        assertFalse(mapFragment.getMapLongpressMode());

        // Kind 99 has no marker settings, yet addMarker must still accept the marker and return
        // true.
        MarkerCustomTag.getTagByMarker(marker).kindId = 99; // a kind with no settings
        assertTrue(mapFragment.markerMan.addMarker(marker, false));
    }

    @Test
    public void myPositionButtonCentresTheMapOnTheFix() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        activity.findViewById(R.id.btn_move_my_position).performClick();
        idle();
        LatLng target = map.getCameraPosition().target;
        // After the main looper has run the button's work, the camera must sit on Device's fix
        // within 1e-4 degrees.
        assertEquals(Device.LATITUDE, target.latitude, 1e-4);
        assertEquals(Device.LONGITUDE, target.longitude, 1e-4);
    }

    @Test
    public void cameraPositionIsKeptAcrossPauseAndResume() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        centreOn(34.25, 135.5);
        controller.pause();
        // Moves the camera away while the activity is paused. On resume the centre and zoom in
        // force before the pause must come back, so the expected zoom of 12 is the value that held
        // before the pause.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3f));
        controller.resume();
        idle();
        assertEquals(34.25, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(135.5, map.getCameraPosition().target.longitude, 1e-4);
        assertEquals(12f, map.getCameraPosition().zoom, 1e-4);
    }
}
