package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void applicationOnCreatePreparesFoldersAndAddresses() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RSAVI1IApplication);
        for (RSAVI1IFileUtil.DIR_APP_TYPE type : RSAVI1IFileUtil.DIR_APP_TYPE.values()) {
            assertTrue(type.name(), new File(type.getDirPath()).isDirectory());
        }
        assertArrayEquals(new byte[]{(byte) 0x9E}, CommSettingManager.getInstance().getCIVradioAddressByte());
        assertArrayEquals(new byte[]{(byte) 0xE0}, CommSettingManager.getInstance().getCIVapplicationAddressByte());
    }

    @Test
    public void shippedBasicSettingsPlistGivesTheWaypointTypes() {
        ReadMs2aBasicSettingsPlistCore core = new ReadMs2aBasicSettingsPlistCore();
        assertTrue(core.specificXmlByAssetsFilePath("Ms2aBasicSettings.plist", RuntimeEnvironment.getApplication()));
        assertEquals(ThreadFinishCause.kThreadFinishSuccess, TestUtil.runXmlTask(core, UseXmlTask.XML_TASK_MODE_READ));

        Ms2aBasicSettingsManager man = Ms2aBasicSettingsManager.sharedInstance();
        WaypointTypeInfo wpt = man.getWptTypeInfoByString("WPT");
        assertNotNull(wpt);
        WaypointTypeInfo gpx = man.getWptTypeInfo((short) 18);
        assertNotNull(gpx);
        assertNotNull(gpx.getSubTypeByValue(0));
        assertTrue(gpx.getSubTypeByValue(0).iconResourceId != 0);
        for (WaypointTypeInfo type : man.aryWptTypes) {
            assertNotNull(type.kindStr, type.getSubTypeByValue(0));
        }
        assertNotNull(man.addDefaultWptType);
    }
}
