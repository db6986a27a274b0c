package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;
import co.jp.brisarix.rsavi1i.map.MapFragment.MARKER_KIND_MS2IMAP;

import org.junit.Test;

/** Job 8: building a flight plan from the waypoints on the map, and deleting it. */
public class FlightPlanJobTest extends AppTestBase {
    private static final int FPL = MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue();

    private TransFlightPlanInfo plan() {
        return FlightPlanManager.sharedInstance().getFplInfoByRootNo((short) 1);
    }

    @Test
    public void tappedWaypointsMakeAPlanWithItsLine() {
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
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fpl_navigation).getVisibility());
        centreOn(35.0, 139.0);
        tapMarkerAtCentre();
        tapInfoWindowAtCentre();
        centreOn(35.2, 139.2);
        tapMarkerAtCentre();
        tapInfoWindowAtCentre();
        assertEquals(2, plan().WptArray.size());

        tapMarkerAtCentre(); // BRAVO again: add, insert or delete
        tapInfoWindowAtCentre();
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
    public void longPressedPlanIsDeleted() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        seedPlan();
        selectMode(R.id.mode_btn_fpl);
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        list.getChildAt(0).performLongClick();
        idle();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(plan().isEmptyFpl());
    }
}
