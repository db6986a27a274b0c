/* Stand-in for the device the app runs on (Robolectric is its host): what a phone would hand the app. */
package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.jp.brisarix.library.communication.BluetoothService;
import co.jp.brisarix.library.notification.dialog.SplashDialog;
import co.jp.brisarix.rsavi1i.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Collections;

/**
 * Bluetooth on with the radio stand-in paired, BluetoothService created and its binder handed to
 * bindService (Robolectric creates no services), a location fix, then MainActivity launched from
 * the manifest's launcher and run through the 3 s splash.
 */
public final class Device {
    public static final String RADIO_ADDRESS = "00:11:22:AA:BB:CC";
    public static final String RADIO_NAME = "Aviation radio";
    /** Where the location fix puts this device. */
    public static final double LATITUDE = 35.5494;
    public static final double LONGITUDE = 139.7798;

    private Device() {
    }

    /** Prepares the device, launches the app and returns its activity once the start-up menu is up. */
    public static ActivityController<MainActivity> start() {
        return start(null);
    }

    /** The same, with the app opened on a file that another app hands over (null: from the launcher). */
    public static ActivityController<MainActivity> start(Intent handedOver) {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice radio = adapter.getRemoteDevice(RADIO_ADDRESS);
        ShadowBluetoothDevice shadowRadio = shadowOf(radio);
        shadowRadio.setName(RADIO_NAME);
        shadowRadio.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.Major.MISC)));
        shadowOf(adapter).setBondedDevices(Collections.singleton(radio));

        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(null));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Intent launch = handedOver != null ? handedOver
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // the splash stays 3 s; the settings plist is read on a background thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        long end = System.currentTimeMillis() + 10000;
        while (!startUpMenuShown() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return controller;
    }

    private static boolean startUpMenuShown() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && !(latest instanceof SplashDialog);
    }

    /** All texts in a view tree, list rows included (through their adapter), joined by " | ". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                append(all, texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                append(all, texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void append(StringBuilder all, String one) {
        if (!one.isEmpty()) {
            all.append(all.length() > 0 ? " | " : "").append(one);
        }
    }
}
