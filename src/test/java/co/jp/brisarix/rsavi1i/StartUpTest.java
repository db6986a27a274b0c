/*
 * Checks what the application prepares at start and how the basic settings plist is read. The
 * first test checks that every app folder type exists as a directory and that both command
 * addresses are set. The other tests run the plist reader through TestUtil and inspect the
 * waypoint types held by the Ms2aBasicSettingsManager singleton.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import co.jp.brisarix.library.communication.CommSettingManager;
import co.jp.brisarix.library.xml.CommonWorkerThreadDef.ThreadFinishCause;
import co.jp.brisarix.library.xml.UseXmlTask;
import co.jp.brisarix.rsavi1i.data.BasicSettings.Ms2aBasicSettingsManager;
import co.jp.brisarix.rsavi1i.data.BasicSettings.WaypointTypeInfo;
import co.jp.brisarix.rsavi1i.util.RSAVI1IFileUtil;
import co.jp.brisarix.rsavi1i.xml.ReadMs2aBasicSettingsPlistCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void applicationOnCreatePreparesFoldersAndAddresses() {
        // Robolectric creates the application class named in the manifest, so its onCreate has
        // already run before this test body starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof RSAVI1IApplication);
        for (RSAVI1IFileUtil.DIR_APP_TYPE type : RSAVI1IFileUtil.DIR_APP_TYPE.values()) {
            assertTrue(type.name(), new File(type.getDirPath()).isDirectory());
        }
        // Each command address must be exactly one byte long with the given value.
        assertArrayEquals(new byte[]{(byte) 0x9E}, CommSettingManager.getInstance().getCIVradioAddressByte());
        assertArrayEquals(new byte[]{(byte) 0xE0}, CommSettingManager.getInstance().getCIVapplicationAddressByte());
    }

    @Test
    public void shippedBasicSettingsPlistGivesTheWaypointTypes() {
        ReadMs2aBasicSettingsPlistCore core = new ReadMs2aBasicSettingsPlistCore();
        // Reads the plist from the app's assets, and the task must report success before the
        // manager is inspected.
        assertTrue(core.specificXmlByAssetsFilePath("Ms2aBasicSettings.plist", RuntimeEnvironment.getApplication()));
        assertEquals(ThreadFinishCause.kThreadFinishSuccess, TestUtil.runXmlTask(core, UseXmlTask.XML_TASK_MODE_READ));

        Ms2aBasicSettingsManager man = Ms2aBasicSettingsManager.sharedInstance();
        WaypointTypeInfo wpt = man.getWptTypeInfoByString("WPT");
        assertNotNull(wpt);
        WaypointTypeInfo gpx = man.getWptTypeInfo((short) 18);
        assertNotNull(gpx);
        // Type 18 must have a sub value 0 with a nonzero icon resource, and every loaded type must
        // have a sub value 0.
        assertNotNull(gpx.getSubTypeByValue(0));
        assertTrue(gpx.getSubTypeByValue(0).iconResourceId != 0);
        for (WaypointTypeInfo type : man.aryWptTypes) {
            assertNotNull(type.kindStr, type.getSubTypeByValue(0));
        }
        assertNotNull(man.addDefaultWptType);
    }

    @Test
    public void aTypeEntryMayLeaveOutItsOptionalKeys() throws IOException {
        ReadMs2aBasicSettingsPlistCore core = new ReadMs2aBasicSettingsPlistCore();
        // A minimal plist whose only type entry has just the value, genre and kind keys. It is
        // written to the app root folder.
        core.specificXmlByFilePath(FileJobTest.write("types.plist", "<plist><dict><key>WaypointTypes</key><array><dict>"
                + "<key>value</key><integer>2</integer><key>genre</key><integer>2</integer>"
                + "<key>kind</key><string>VOR</string></dict></array></dict></plist>").getAbsolutePath());
        Ms2aBasicSettingsManager man = Ms2aBasicSettingsManager.sharedInstance();
        // The manager is a singleton shared across tests, so its type list is saved here and
        // restored in finally even when an assertion fails. Otherwise later tests would see only
        // the VOR entry.
        ArrayList<WaypointTypeInfo> shippedTypes = man.aryWptTypes;
        try {
            assertEquals(ThreadFinishCause.kThreadFinishSuccess, TestUtil.runXmlTask(core, UseXmlTask.XML_TASK_MODE_READ));
            assertEquals("VOR", man.getWptTypeInfo((short) 2).kindStr);
            // Looking up VOR as an FPL file type string returns the default type object, so an
            // entry that leaves out its optional keys is not matched by that string.
            assertSame(man.addDefaultWptType, man.getWptTypeInfoByFplFileWaypointTypeStr("VOR"));
        } finally {
            man.aryWptTypes = shippedTypes;
        }
    }
}
