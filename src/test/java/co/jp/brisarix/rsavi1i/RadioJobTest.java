/*
 * Tests writing plans to the radio and reading them back through the shadow radio device, and how
 * commands behave with and without a connection. The round-trip test writes seeded plans, edits
 * the radio's stored plan bytes directly, clears local data and reads back. Its checks therefore
 * show only what came from the radio. The other tests call command objects directly and check
 * their result codes and timing.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.command.civbulk.SetDirectToInfoCmd;
import co.jp.brisarix.rsavi1i.command.civbulk.SetSendFinishCmd;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;
import co.jp.brisarix.rsavi1i.map.MapFragment.MENU_ID_MS2AMAP;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.radio.ShadowRadioDevice;

/** Jobs 10 and 11: writing the plans to the radio and reading them back. */
public class RadioJobTest extends AppTestBase {

    @Test
    public void plansWrittenToTheRadioComeBackEqual() {
        clickButton(DialogInterface.BUTTON_NEGATIVE); // close the start-up menu
        connectRadio();
        seedPlan();
        menu(MENU_ID_MS2AMAP.kMENU_ID_WRITE_FPL);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        waitForDialogText(activity.getString(R.string.msg_send_flight_plan_finish));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // One plan and two waypoints on the radio match what seedPlan put in.
        assertEquals(1, ShadowRadioDevice.RADIO.plans.size());
        assertEquals(2, ShadowRadioDevice.RADIO.waypoints.size());
        // the plan on the radio also names group 1 channel 9, which no waypoint holds
        byte[] wptNos = ShadowRadioDevice.RADIO.plans.get(1).get(1);
        // Appends two bytes to plan 1's waypoint list. The plan still comes back with two points,
        // so the read must skip the entry that no waypoint holds.
        byte[] withUnknown = Arrays.copyOf(wptNos, wptNos.length + 2);
        withUnknown[wptNos.length] = 0x10;
        withUnknown[wptNos.length + 1] = 0x09;
        ShadowRadioDevice.RADIO.plans.get(1).put(1, withUnknown);

        // Clears local data before reading, so every later check sees only data read from the
        // radio.
        FlightPlanManager.sharedInstance().initAllData();
        menu(MENU_ID_MS2AMAP.kMENU_ID_READ_FPL);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        waitForDialogText(activity.getString(R.string.msg_read_flight_plan_finish));
        assertEquals(2, FlightPlanManager.sharedInstance().getWptNumAll());
        TransWayPointInfo wpt = FlightPlanManager.sharedInstance().getWptInfo((short) 1, (short) 2);
        assertEquals("WP2", wpt.WaypointName);
        assertEquals(35.2, wpt.dLatitude, 1e-3);
        assertEquals(139.2, wpt.dLongitude, 1e-3);
        assertEquals(7 * 256 + 0x57, wpt.MagDeviation);
        TransFlightPlanInfo plan = FlightPlanManager.sharedInstance().getFplInfoByRootNo((short) 1);
        assertEquals("PLAN A", plan.FlightName);
        assertEquals(2, plan.WptArray.size());
        assertEquals("WP1", plan.WptArray.get(0).WaypointName);
        assertEquals(Integer.valueOf(180), plan.AngleArray.get(1));
    }

    @Test
    public void aBulkCommandReportsTheResultOfEverySend() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        connectRadio();
        SetSendFinishCmd finish = new SetSendFinishCmd();
        List<Integer> results = new ArrayList<>();
        // Sends the same command object twice, each time waiting until its callback has added one
        // more result, so both sends must report success in order.
        for (int send = 1; send <= 2; send++) {
            finish.sendCommandAsync((result, command) -> results.add(result));
            // Copies send into a new local because the lambda can capture only an effectively
            // final variable, and the loop variable changes.
            int expected = send;
            TestUtil.waitFor(() -> results.size() == expected, 10000);
        }
        assertEquals(Arrays.asList(AbstractCommandBase.CMD_RET_SUCCESS, AbstractCommandBase.CMD_RET_SUCCESS), results);
    }

    @Test
    public void aCommandWithoutAConnectionFailsAtOnce() {
        // With no radio connected, sendCommands must return the failure code within 3000 ms.
        long start = System.currentTimeMillis();
        assertEquals(AbstractCommandBase.CMD_RET_FAILUER, new SetDirectToInfoCmd().sendCommands());
        assertTrue(System.currentTimeMillis() - start < 3000); // less than one reply wait
    }

    @Test
    public void writingWithoutAConnectionSaysNotConnected() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        seedPlan();
        menu(MENU_ID_MS2AMAP.kMENU_ID_WRITE_FPL);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shownText().contains(activity.getString(R.string.common_dlg_msg_bt_not_connected)));
        // The not-connected message and an empty waypoint store on the radio show that nothing was
        // sent.
        assertTrue(ShadowRadioDevice.RADIO.waypoints.isEmpty());
    }
}
