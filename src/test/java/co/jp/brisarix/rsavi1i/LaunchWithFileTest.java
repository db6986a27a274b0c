/*
 * Starts the app cold with a SEND intent that carries a content URI. It checks that the app offers
 * the file by name instead of showing the start-up menu, and that it imports the file as plan 1.
 * The GPX text is written by FileJobTest.write and registered on Robolectric's content resolver
 * under the URI, so the app reads it as a stream rather than from a file path.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import co.jp.brisarix.rsavi1i.data.FlightPlanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.IOException;

import standin.start.Device;

/** Job 12: a file that another app sends (SEND, a content URI) when it opens this app. */
@RunWith(RobolectricTestRunner.class)
public class LaunchWithFileTest {

    @Test
    public void fileSentAtLaunchIsOfferedInsteadOfTheStartUpMenu() throws IOException {
        // The dialog must show launch.gpx, the URI's last segment, not the name of the sent.gpx
        // file behind it.
        Uri content = Uri.parse("content://files.example/launch.gpx");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(content,
                new FileInputStream(FileJobTest.write("sent.gpx", FileJobTest.GPX)));
        Device.start(new Intent(Intent.ACTION_SEND).setType("application/gpx+xml").putExtra(Intent.EXTRA_STREAM, content));
        assertTrue(AppTestBase.shownText().contains("launch.gpx"));
        AppTestBase.clickButton(DialogInterface.BUTTON_POSITIVE);
        TestUtil.waitFor(() -> !FlightPlanManager.sharedInstance().getFplInfoByRootNo((short) 1).isEmptyFpl(), 10000);
        assertEquals("RJAA", FlightPlanManager.sharedInstance().getFplInfoByRootNo((short) 1).WptArray.get(1).WaypointName);
    }
}
