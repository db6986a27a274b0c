/*
 * Exercises importing route files and saving and reloading app data and settings, all through the
 * map menu and its dialogs. write puts GPX and FPL sample texts into the app root folder;
 * LaunchWithFileTest and other tests reuse it. The files then reach the app through a content
 * picker result, a VIEW intent or a helper for files from another app. Each test reads plan 1 back
 * from the shared FlightPlanManager singleton through plan(). It polls with a 10000 limit because
 * imports, saves and loads finish away from the test thread.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.AppSettings.MarkerIconController;
import co.jp.brisarix.rsavi1i.data.AppSettings.Ms2aAppSettingsManager;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;
import co.jp.brisarix.rsavi1i.map.MapFragment.MENU_ID_MS2AMAP;
import co.jp.brisarix.rsavi1i.util.RSAVI1IFileUtil;
import co.jp.brisarix.rsavi1i.util.RSAVI1IFileUtil.DIR_APP_TYPE;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 12 to 14: importing GPX / FPL files, and saving and loading data and settings files. */
public class FileJobTest extends AppTestBase {
    /**
     * A two-point route in which both points carry names. The tests expect RJTT and RJAA as plan
     * 1's waypoints, in this order.
     */
    static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx creator=\"SkyVector\" version=\"1.1\"><rte><name>HANEDA NARITA</name>\n"
            + "<rtept lat=\"35.5494\" lon=\"139.7798\"><name>RJTT</name></rtept>\n"
            + "<rtept lat=\"35.7647\" lon=\"140.3864\"><name>RJAA</name></rtept>\n"
            + "</rte></gpx>\n";
    /**
     * A flight plan with a waypoint table and a route whose points refer to table entries by
     * identifier, type and country code. One test strips the country codes from both places.
     */
    static final String FPL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<flight-plan><created>20261217T00:00:00Z</created><waypoint-table>\n"
            + "<waypoint><identifier>RJTT</identifier><type>AIRPORT</type><country-code>RJ</country-code>"
            + "<lat>35.5494</lat><lon>139.7798</lon></waypoint>\n"
            + "<waypoint><identifier>SPENS</identifier><type>INT</type><country-code>RJ</country-code>"
            + "<lat>35.2</lat><lon>139.9</lon></waypoint>\n"
            + "</waypoint-table><route><route-name>RJTT TO SPENS</route-name>\n"
            + "<route-point><waypoint-identifier>RJTT</waypoint-identifier><waypoint-type>AIRPORT</waypoint-type>"
            + "<waypoint-country-code>RJ</waypoint-country-code></route-point>\n"
            + "<route-point><waypoint-identifier>SPENS</waypoint-identifier><waypoint-type>INT</waypoint-type>"
            + "<waypoint-country-code>RJ</waypoint-country-code></route-point>\n"
            + "</route></flight-plan>\n";

    /**
     * Writes the text as UTF-8 into the app root folder, replacing any existing file of that name.
     * It returns the file so callers can build a file URI or an input stream from it.
     */
    static File write(String name, String text) throws IOException {
        File file = new File(DIR_APP_TYPE.kDIR_APP_ROOT.getDirPath(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Root number 1 is the plan slot where every import in these tests lands.
     */
    private TransFlightPlanInfo plan() {
        return FlightPlanManager.sharedInstance().getFplInfoByRootNo((short) 1);
    }

    @Test
    public void pickedGpxFileIsImportedAsAPlan() throws IOException {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        File gpx = write("route.gpx", GPX);
        menu(MENU_ID_MS2AMAP.kMENU_ID_DOWNLOAD_FPL);
        clickRow(0); // GPX
        // Takes the picker intent that the activity started for a result and answers it directly,
        // standing in for the user choosing the written file.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        TestUtil.waitFor(() -> !plan().isEmptyFpl(), 10000);
        keepImport();
        assertEquals(2, plan().WptArray.size());
        assertEquals("RJAA", plan().WptArray.get(1).WaypointName);
        // 18 is the type the test expects for a point imported from GPX; StartUpTest also looks up
        // type 18 in the shipped settings plist.
        assertEquals(18, plan().WptArray.get(0).WaypointType);
        assertEquals(35.5494, map.getCameraPosition().target.latitude, 1e-3); // centred on its start
    }

    @Test
    public void aGpxPointThatIsStoredAlreadyTakesNoChannel() throws IOException {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        // Stores a waypoint with RJTT's name and coordinates in group 1, channel 1 before the
        // import. The import must then reuse this exact object instead of adding a copy.
        TransWayPointInfo stored = new TransWayPointInfo();
        stored.GroupNo = 1;
        stored.ChNo = 1;
        stored.WaypointName = "RJTT";
        stored.dLatitude = 35.5494;
        stored.dLongitude = 139.7798;
        FlightPlanManager.sharedInstance().setWptInfo(stored);
        importFromAnotherApp(write("route.gpx", GPX));
        assertEquals(stored, plan().WptArray.get(0));
        assertEquals(1, plan().WptArray.get(1).ChNo); // the first free channel of its group
    }

    @Test
    public void fplWaypointsWithoutCountryCodesImport() throws IOException {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        // The pattern removes the opening tag, the RJ value and the closing tag, in both the
        // waypoint table and the route points. The route then matches table entries by identifier
        // and type alone.
        importFromAnotherApp(write("route.fpl", FPL.replaceAll("<(waypoint-)?country-code>RJ</(waypoint-)?country-code>", "")));
        assertEquals("SPENS", plan().WptArray.get(1).WaypointName);
    }

    @Test
    public void fplFileHandedOverByAnotherAppImportsOrRollsBack() throws IOException {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        File fpl = write("route.fpl", FPL);
        // Delivers a VIEW intent with a file URI to the running activity through onNewIntent. idle
        // lets the main looper handle it before the confirmation dialog is clicked.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(fpl)));
        idle();
        clickButton(DialogInterface.BUTTON_POSITIVE); // import route.fpl?
        TestUtil.waitFor(() -> !plan().isEmptyFpl(), 10000);
        assertEquals("SPENS", plan().WptArray.get(1).WaypointName);
        assertEquals(4, plan().WptArray.get(1).WaypointType); // INT in the settings plist
        // The negative button discards the import. The waits then check that plan 1 empties and
        // that no waypoint at all is left behind.
        clickButton(DialogInterface.BUTTON_NEGATIVE); // discard: back to before the import
        TestUtil.waitFor(() -> plan().isEmptyFpl(), 10000);
        assertEquals(0, FlightPlanManager.sharedInstance().getWptNumAll());
    }

    @Test
    public void savedDataFileLoadsBack() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        // The typed name becomes mydata.aero1adata in the data folder, which is the file the wait
        // looks for.
        seedPlan();
        menu(MENU_ID_MS2AMAP.kMENU_ID_SAVE_DATA);
        type("mydata");
        clickButton(DialogInterface.BUTTON_POSITIVE);
        File saved = new File(DIR_APP_TYPE.kDIR_APP_DATA.getDirPath(), "mydata.aero1adata");
        TestUtil.waitFor(saved::isFile, 10000);

        // Clears every plan and waypoint before loading, so the two waypoints and the plan name
        // can only have come from the saved file.
        FlightPlanManager.sharedInstance().initAllData();
        menu(MENU_ID_MS2AMAP.kMENU_ID_LOAD_DATA);
        clickRow(0);
        TestUtil.waitFor(() -> FlightPlanManager.sharedInstance().getWptNumAll() == 2, 10000);
        assertEquals("PLAN A", plan().FlightName);
    }

    @Test
    public void savedSettingsFileLoadsBack() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        MarkerIconController icons = Ms2aAppSettingsManager.sharedInstance().markerIconCtl;
        // Relates type 18 at this position to sub value 1, so the saved settings carry an entry
        // that differs from the default.
        icons.setRelationByTypeVal((short) 18, 35.0, 139.0, 1);
        menu(MENU_ID_MS2AMAP.kMENU_ID_SAVE_SETTING);
        type("mysettings");
        clickButton(DialogInterface.BUTTON_POSITIVE);
        File saved = new File(DIR_APP_TYPE.kDIR_APP_SETTING.getDirPath(), "mysettings." + RSAVI1IFileUtil.getSaveSettingExt());
        TestUtil.waitFor(saved::isFile, 10000);

        // After the reset the sub value must read 0. Without this check the final wait could pass
        // even if loading did nothing.
        Ms2aAppSettingsManager.sharedInstance().initAllData();
        assertEquals(0, Ms2aAppSettingsManager.sharedInstance().markerIconCtl.getSubTypeByTypeVal((short) 18, 35.0, 139.0).subValue);
        menu(MENU_ID_MS2AMAP.kMENU_ID_LOAD_SETTING);
        clickRow(0);
        TestUtil.waitFor(() -> Ms2aAppSettingsManager.sharedInstance().markerIconCtl
                .getSubTypeByTypeVal((short) 18, 35.0, 139.0).subValue == 1, 10000);
    }
}
