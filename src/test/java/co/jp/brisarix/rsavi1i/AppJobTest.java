/*
 * Robolectric tests of start-up, the legal texts, reopening the start-up menu, exiting, crash
 * handling and error logging. Each test starts from the state AppTestBase sets up: the app is
 * running, its map is ready and the start-up menu dialog is on top. Most tests dismiss that menu
 * with the negative button first, then drive the options menu and dialogs the way a user would.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import co.jp.brisarix.library.communication.BluetoothService;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.map.MapFragment.MENU_ID_MS2AMAP;
import co.jp.brisarix.library.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 1 and 17 to 20: start-up, legal texts, the start-up menu again, exit, crashes and the log. */
public class AppJobTest extends AppTestBase {

    @Test
    public void startUpBindsTheServiceAndOffersTheStartUpMenu() {
        assertNotNull(BluetoothService.getBTService());
        // State 1 is BluetoothService.STATE_LISTEN.
        assertEquals(1, BluetoothService.getBTService().getState()); // waiting for a connection
        assertTrue(shownText().contains(activity.getString(R.string.select_startup_action_title)));
        assertTrue(shownText().contains(activity.getString(R.string.btn_title_read_radio)));
        assertTrue(shownText().contains(activity.getString(R.string.btn_title_bluetooth_connect)));
    }

    @Test
    public void legalNoticeAndPrivacyPolicy() {
        // The negative button closes the start-up menu that is shown at launch.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        menu(MENU_ID_MS2AMAP.kMENU_ID_LEGAL_NOTICES);
        assertTrue(shownText().contains(activity.getString(R.string.map_menu_item_legal_notice)));
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        menu(MENU_ID_MS2AMAP.kMENU_ID_SECURITY_POLICY);
        // The security policy is opened in another app through a VIEW intent with a URI.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(view.getData());
    }

    @Test
    public void startUpMenuAgainThenExitStopsTheService() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        menu(MENU_ID_MS2AMAP.kMENU_ID_START_UP_MENU);
        assertTrue(shownText().contains(activity.getString(R.string.select_startup_action_title)));
        clickButton(DialogInterface.BUTTON_NEGATIVE);

        menu(MENU_ID_MS2AMAP.kMENU_ID_FINISH_APP);
        // Confirms the exit question.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Destroying the activity leaves no service registered through setBTService.
        assertNull(BluetoothService.getBTService());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(BluetoothService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void uncaughtExceptionStopsTheService() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // The handler may rethrow to the handler that came before it, so a RuntimeException is
            // caught here. The test then checks only that the service was stopped.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } catch (RuntimeException passedOn) {
            // the handler hands the throwable on to the one before it
        }
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(BluetoothService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void errorsGoToTodaysLogFile() throws IOException {
        CommonLogging.logger(0, "AppJobTest", "written to the log");
        // The log file is named after today's date in yyyyMMdd form.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Logs go under the external storage root, in /icom/Rs_Aero1a/Logs.
        File log = new File(FileUtil.getExternalStoragePath() + "/icom/Rs_Aero1a/Logs", day + "_RS-MS1A.txt");
        assertTrue(log.isFile());
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("written to the log"));
    }
}
