package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import co.jp.brisarix.library.communication.BluetoothService;
import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.map.MapFragment.MENU_ID_MS2AMAP;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import standin.radio.ShadowRadioDevice;
import standin.start.Device;

/** Job 2: connecting to the radio over Bluetooth, and its branches. */
public class BluetoothJobTest extends AppTestBase {

    @Test
    public void startUpRowConnectsToThePairedRadio() {
        // Row 3 of the start-up menu opens the list of paired devices.
        clickRow(3); // start-up menu: Bluetooth connection
        assertTrue(shownText().contains(Device.RADIO_NAME));
        assertTrue(shownText().contains(Device.RADIO_ADDRESS));
        clickRow(0);
        // State 3 is STATE_CONNECTED, set by connected() on the connect thread.
        TestUtil.waitFor(() -> BluetoothService.getBTService().getState() == 3, 10000);
        // Lets the main looper deliver what the connection posted before the assertions below run.
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> CommonConstant.INTENT_FILTER_MESSAGE_CONNECT_SUCCESS.equals(i.getAction())));
        NotificationManager notes = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // connected() sets the notification text from the btsvc_notify_connected resource.
        assertTrue(shadowOf(notes).getAllNotifications().stream().anyMatch(n ->
                activity.getString(R.string.btsvc_notify_connected).equals(shadowOf(n).getContentText().toString())));
        assertEquals(Device.RADIO_NAME, BluetoothService.getBTService().getDeviceName());
    }

    @Test
    public void alreadyConnectedShowsTheDevice() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        connectRadio();
        menu(MENU_ID_MS2AMAP.kMENU_ID_PAIRING);
        assertTrue(shownText().contains(activity.getString(R.string.common_dlg_msg_bt_already_connected)));
        assertTrue(shownText().contains(Device.RADIO_NAME));
    }

    @Test
    public void noPairedDeviceIsSaid() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        // With an empty bonded set, the pairing menu shows the no-paired-device message instead of
        // a list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        menu(MENU_ID_MS2AMAP.kMENU_ID_PAIRING);
        assertTrue(shownText().contains(activity.getString(R.string.common_dlg_msg_no_paired_list2)));
    }

    @Test
    public void bluetoothOffAsksToEnableItThenListsTheDevices() {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        // While the adapter is off, the pairing menu asks the system to turn Bluetooth on instead
        // of listing devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        menu(MENU_ID_MS2AMAP.kMENU_ID_PAIRING);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Behaves as if the user agreed: the adapter is now on and RESULT_OK comes back, so the
        // device list appears.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(shownText().contains(Device.RADIO_NAME));
    }

    @Test
    public void aDroppedLinkGoesBackToWaiting() throws Exception {
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        connectRadio();
        ShadowRadioDevice.switchOff();
        // The test waits for state 1, STATE_LISTEN, and gives it up to ten seconds.
        TestUtil.waitFor(() -> BluetoothService.getBTService().getState() == 1, 10000);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> CommonConstant.INTENT_FILTER_MESSAGE_DISCONNECTED.equals(i.getAction())));
    }
}
