/*
 * Runs each reader core in read mode through UseXmlTask on a small file written by
 * FileJobTest.write, then checks the ThreadFinishCause it ends with. For GPX it also checks counts
 * in finishParamDict. The cases cover empty, broken, missing and foreign-format files and the
 * limits on the number of route points.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import co.jp.brisarix.library.xml.CommonWorkerThreadDef.ThreadFinishCause;
import co.jp.brisarix.library.xml.ReadPListCore;
import co.jp.brisarix.library.xml.UseXmlCoreBase;
import co.jp.brisarix.library.xml.UseXmlTask;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.xml.ReadFplCore;
import co.jp.brisarix.rsavi1i.xml.ReadFplManCore;
import co.jp.brisarix.rsavi1i.xml.ReadGpxCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

/** The rules and error paths of the file readers that the import and load jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class XmlReadRulesTest {

    /**
     * The file path must be set on the core before the task runs, because the task reads whatever
     * path the core holds.
     */
    private static ThreadFinishCause read(UseXmlCoreBase core, String name, String text) throws IOException {
        core.specificXmlByFilePath(FileJobTest.write(name, text).getAbsolutePath());
        return TestUtil.runXmlTask(core, UseXmlTask.XML_TASK_MODE_READ);
    }

    /**
     * Builds one route with the given number of points at latitudes 10, 10.01, 10.02 and so on,
     * all at longitude 20. For example, gpx("X", 2) gives points P0 and P1.
     */
    private static String gpx(String creator, int points) {
        StringBuilder xml = new StringBuilder("<gpx creator=\"" + creator + "\"><rte><name>R</name>");
        for (int i = 0; i < points; i++) {
            xml.append("<rtept lat=\"").append(10 + i * 0.01).append("\" lon=\"20\"><name>P").append(i).append("</name></rtept>");
        }
        return xml.append("</rte></gpx>").toString();
    }

    @Test
    public void unreadableFilesEndInTheirCause() throws IOException {
        assertEquals(ThreadFinishCause.kThreadFinishFailedReadXmlEmpty, read(new ReadGpxCore(), "empty.gpx", ""));
        // The rte element is never closed, so this fails during parsing, which is a different
        // cause from the empty file above.
        assertEquals(ThreadFinishCause.kThreadFinishFailedParseXml, read(new ReadGpxCore(), "broken.gpx", "<gpx creator=\"SkyVector\"><rte></gpx>"));
        ReadFplManCore missing = new ReadFplManCore();
        // The path sits in the same folder as the written files but is never created, which gives
        // ReadXml rather than the empty-file cause.
        missing.specificXmlByFilePath(new File(FileJobTest.write("x.gpx", "").getParentFile(), "none.aero1adata").getAbsolutePath());
        assertEquals(ThreadFinishCause.kThreadFinishFailedReadXml, TestUtil.runXmlTask(missing, UseXmlTask.XML_TASK_MODE_READ));
    }

    @Test
    public void foreignFormatsAreRefused() throws IOException {
        // The same structure with creator SkyVector is accepted in the next test, so the creator
        // attribute alone causes this refusal.
        assertEquals(ThreadFinishCause.kThreadFinishFailedUnexpectedFormat, read(new ReadGpxCore(), "other.gpx", gpx("Other", 2)));
        assertEquals(ThreadFinishCause.kThreadFinishFailedUnexpectedFormat,
                read(new ReadFplCore(), "nocreated.fpl", "<flight-plan><route><route-name>R</route-name></route></flight-plan>"));
        // GPX text fed to the .aero1adata reader ends in ParseXml rather than UnexpectedFormat.
        assertEquals(ThreadFinishCause.kThreadFinishFailedParseXml, read(new ReadFplManCore(), "route.aero1adata", FileJobTest.GPX));
        assertEquals(ThreadFinishCause.kThreadFinishFailedUnexpectedFormat,
                read(new ReadPListCore(), "blank.plist", "<plist><dict><key>value</key><integer> </integer></dict></plist>"));
    }

    @Test
    public void gpxPointCountLimits() throws IOException {
        assertEquals(ThreadFinishCause.kThreadFinishFailedParseEmpty, read(new ReadGpxCore(), "none.gpx", gpx("SkyVector", 0)));
        ReadGpxCore many = new ReadGpxCore();
        // Over the limit the whole read fails, and the point count found (301) is still reported.
        assertEquals(ThreadFinishCause.kThreadFinishFailedTooManyElements, read(many, "many.gpx", gpx("SkyVector", 301)));
        assertEquals(301, many.finishParamDict.get("READ_XML_PARAM_KEY_XML_WPT_SIZE"));

        ReadGpxCore long_ = new ReadGpxCore();
        assertEquals(ThreadFinishCause.kThreadFinishSuccess, read(long_, "long.gpx", gpx("SkyVector", 60)));
        // Sixty points succeed, but 10 are cut: 60 - 10 = 50 waypoints stay in the plan.
        assertEquals(10, long_.finishParamDict.get("READ_XML_PARAM_KEY_TRUNCATED_NUM"));
        TransFlightPlanInfo plan = (TransFlightPlanInfo) long_.finishParamDict.get("READ_XML_PARAM_KEY_FPL");
        assertNotNull(plan);
        assertEquals(50, plan.WptArray.size());
    }
}
