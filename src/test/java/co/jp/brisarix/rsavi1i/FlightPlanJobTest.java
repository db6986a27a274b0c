/*
 * Builds, edits and deletes flight plans through FPL mode and checks both the plan held by
 * FlightPlanManager and what the map draws for it. The first test creates three waypoints, then
 * taps markers and their info windows to append, insert and delete points. The second test saves
 * and loads two plans so the map draws their labels, then deletes plan 1 with a long press. The
 * third test checks that an angle change is undone when a refused Set is cancelled. plan() always
 * reads root number 1, so after a deletion it returns whichever plan moved into that slot.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;
import co.jp.brisarix.rsavi1i.map.MapFragment.MARKER_KIND_MS2IMAP;
import co.jp.brisarix.rsavi1i.map.MapFragment.MENU_ID_MS2AMAP;
import co.jp.brisarix.rsavi1i.util.RSAVI1IFileUtil.DIR_APP_TYPE;

import org.junit.Test;

import java.io.File;

/** Job 8: building a flight plan from the waypoints on the map, editing and deleting it. */
public class FlightPlanJobTest extends AppTestBase {
    /**
     * The flight plan kind number, used as the kind key for both the map's marker manager and its
     * line manager.
     */
    private static final int FPL = MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue();

    private TransFlightPlanInfo plan() {
        return FlightPlanManager.sharedInstance().getFplInfoByRootNo((short) 1);
    }

    @Test
    public void tappedWaypointsMakeAPlanWithItsLine() {
        // Takes the start-up menu's New row instead of closing the menu. Three waypoints are then
        // added at distinct centres with channels 1 to 3.
        clickRow(2); // New
        clickButton(DialogInterface.BUTTON_POSITIVE);
        centreOn(35.0, 139.0);
        addWaypointAtCentre("ALPHA", (short) 1);
        centreOn(35.2, 139.2);
        addWaypointAtCentre("BRAVO", (short) 2);
        centreOn(35.4, 139.4);
        addWaypointAtCentre("CHARLIE", (short) 3);

        selectMode(R.id.mode_btn_fpl);
        clickRow(0); // the new plan
        clickButton(DialogInterface.BUTTON_POSITIVE); // Set the default name
        clickButton(DialogInterface.BUTTON_POSITIVE); // the hint
        // The visible navigation bar confirms that plan editing is active before any marker is
        // tapped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fpl_navigation).getVisibility());
        centreOn(35.0, 139.0);
        tapMarkerAtCentre();
        tapInfoWindowAtCentre();
        centreOn(35.2, 139.2);
        tapMarkerAtCentre();
        tapInfoWindowAtCentre();
        // While the plan is being edited, each marker tap followed by an info window tap appends
        // that waypoint, giving ALPHA then BRAVO.
        assertEquals(2, plan().WptArray.size());

        tapMarkerAtCentre(); // BRAVO again: add, insert or delete
        tapInfoWindowAtCentre();
        // Trace: the plan holds ALPHA, BRAVO. Inserting CHARLIE before BRAVO gives ALPHA, CHARLIE,
        // BRAVO, and deleting ALPHA leaves CHARLIE, BRAVO, which the size and first-name checks
        // expect.
        clickRow(1); // insert before it ...
        centreOn(35.4, 139.4);
        tapMarkerAtCentre(); // ... CHARLIE
        tapInfoWindowAtCentre();
        centreOn(35.0, 139.0);
        tapMarkerAtCentre(); // ALPHA again
        tapInfoWindowAtCentre();
        clickRow(2); // delete it
        assertEquals(2, plan().WptArray.size());
        assertEquals("CHARLIE", plan().WptArray.get(0).WaypointName);

        // OK ends editing, and the two positive clicks confirm the dialogs that follow. Afterwards
        // the bar is hidden, the plan has the default name and exactly one plan line is drawn.
        activity.findViewById(R.id.fpl_navi_okbtn).performClick();
        idle();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, activity.findViewById(R.id.fpl_navigation).getVisibility());
        assertEquals(activity.getString(R.string.flight_plan_default_name), plan().FlightName);
        assertEquals("BRAVO", plan().WptArray.get(1).WaypointName);
        assertEquals(1, mapFragment.lineMan.getCountByKind(FPL, 0));
    }

    @Test
    public void longPressedPlanIsDeletedAndTheRestKeepTheirLabels() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        seedPlan();
        // A second plan in root 2 holds plan 1's two waypoints in reverse order, so two plans
        // exist when plan 1 is deleted.
        TransFlightPlanInfo second = FlightPlanManager.sharedInstance().getFplInfoByRootNo((short) 2);
        second.FlightName = "PLAN B";
        second.appendWpt(plan().WptArray.get(1));
        second.appendWpt(plan().WptArray.get(0));
        menu(MENU_ID_MS2AMAP.kMENU_ID_SAVE_DATA); // saved and loaded back, so that the map draws them
        type("plans");
        clickButton(DialogInterface.BUTTON_POSITIVE);
        File saved = new File(DIR_APP_TYPE.kDIR_APP_DATA.getDirPath(), "plans.aero1adata");
        TestUtil.waitFor(saved::isFile, 10000);
        menu(MENU_ID_MS2AMAP.kMENU_ID_LOAD_DATA);
        clickRow(0);
        TestUtil.waitFor(() -> mapFragment.markerMan.getCount(FPL, 0) == 2, 10000); // a label each
        assertTrue(saved.delete()); // the data folder outlives this test
        selectMode(R.id.mode_btn_fpl);
        // Finds the list in the plan chooser dialog's decor view; long-pressing its first child
        // targets plan 1.
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        list.getChildAt(0).performLongClick();
        idle();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // After the deletion, plan 2 has moved into slot 1 and slot 2 is empty, so only one label
        // remains.
        assertEquals("PLAN B", plan().FlightName); // moved up to plan 1
        assertTrue(FlightPlanManager.sharedInstance().getFplInfoByRootNo((short) 2).isEmptyFpl());
        assertEquals(1, mapFragment.markerMan.getCount(FPL, 0)); // its label is drawn again
        assertNotNull(mapFragment.markerMan.getMarker(FPL, -1, 1)); // -1: any group
        // Removing label 2 in any group must leave the count at one. This shows that removal
        // matches on the label number and that the remaining label is number 1.
        mapFragment.markerMan.remove(FPL, -1, 2); // any group, label 2 only
        assertEquals(1, mapFragment.markerMan.getCount(FPL, 0));
    }

    @Test
    public void anglesGoBackWhenTheRefusedWaypointInfoIsCancelled() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        seedPlan();
        // Marks the second waypoint's deviation as unknown so that the later Set is refused.
        plan().WptArray.get(1).MagDeviation = 0xFFFF; // no deviation known
        selectMode(R.id.mode_btn_fpl);
        clickRow(0);
        clickButton(DialogInterface.BUTTON_POSITIVE); // keep the name
        clickButton(DialogInterface.BUTTON_POSITIVE); // the hint
        activity.findViewById(R.id.fpl_navi_okbtn).performClick();
        idle();
        // The first angle starts at 90, as the final assertion expects, so raising the picker by
        // 10 gives the 100° text checked next.
        clickRowButton(2); // the first waypoint's angle: the picker
        NumberPicker picker = find(dialog().getWindow().getDecorView(), NumberPicker.class);
        picker.setValue(picker.getValue() + 10);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shownText().contains("100°"));
        clickButton(DialogInterface.BUTTON_POSITIVE); // Set: refused for WP2's deviation
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // Cancelling after the refusal must restore the first angle to 90 rather than keep 100.
        clickButton(DialogInterface.BUTTON_NEGATIVE); // Cancel
        assertEquals(Integer.valueOf(90), plan().AngleArray.get(0));
    }
}
