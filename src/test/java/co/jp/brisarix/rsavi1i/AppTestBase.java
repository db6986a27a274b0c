package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import co.jp.brisarix.library.communication.BluetoothService;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;
import co.jp.brisarix.rsavi1i.map.MapFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.radio.RadioStandIn;
import standin.radio.ShadowRadioDevice;
import standin.start.Device;

/** Starts the app as the start command does, and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected MapFragment mapFragment;
    protected GoogleMap map;

    @Before
    public void startApp() {
        ShadowRadioDevice.RADIO = new RadioStandIn();
        FlightPlanManager.sharedInstance().initAllData();
        controller = Device.start();
        activity = controller.get();
        mapFragment = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("map");
        AtomicReference<GoogleMap> ready = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_frame))
                .getMapAsync(ready::set);
        idle();
        map = ready.get();
        assertNotNull(map);
    }


    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The dialog on top: the latest one still showing. */
    protected static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no dialog is showing");
    }

    /** Taps a row of the list in the dialog on top. */
    protected static void clickRow(int position) {
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        assertNotNull("the dialog holds a list", list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps the button inside a row of the list in the dialog on top. */
    protected static void clickRowButton(int position) {
        clickInRow(position, android.widget.Button.class);
    }

    /** Taps the first view of a type inside a row of the list in the dialog on top. */
    protected static void clickInRow(int position, Class<? extends View> type) {
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("the row is laid out", row);
        find(row, type).performClick();
        idle();
    }

    /** Waits until the dialog on top says the text (a radio job ends with such an alert). */
    protected static void waitForDialogText(String text) {
        TestUtil.waitFor(() -> {
            try {
                return shownText().contains(text);
            } catch (AssertionError noDialog) {
                return false;
            }
        }, 30000);
    }


    /** All texts of the dialog on top, list rows included. */
    protected static String shownText() {
        return Device.texts(dialog().getWindow().getDecorView());
    }

    protected static void clickButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    protected void menu(MapFragment.MENU_ID_MS2AMAP item) {
        assertTrue(shadowOf(activity).clickMenuItem(item.ordinal()));
        idle();
    }

    protected View mapView() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.map_frame).getView();
    }

    /** Centres the camera on a point, so that it stands at the map view's centre. */
    protected void centreOn(double lat, double lon) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 12f));
        idle();
    }

    protected void longPressCentre() {
        View view = mapView();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Presses at one point, moves the finger to another and lifts it. */
    protected void drag(float x1, float y1, float x2, float y2) {
        View view = mapView();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * step / 5, y1 + (y2 - y1) * step / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    protected void tap(float x, float y) {
        View view = mapView();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the marker whose icon (anchored at its bottom centre) stands at the view's centre. */
    protected void tapMarkerAtCentre() {
        tap(mapView().getWidth() / 2f, mapView().getHeight() / 2f - 10);
    }

    /** Taps the info window, which stands above the marker at the centre. */
    protected void tapInfoWindowAtCentre() {
        tap(mapView().getWidth() / 2f, mapView().getHeight() / 2f - 70);
    }

    protected void selectMode(int radioId) {
        activity.findViewById(radioId).performClick();
        idle();
    }

    /** Long-press the map's centre, tap the info window, fill in name and deviation, Set. */
    protected TransWayPointInfo addWaypointAtCentre(String name, short channel) {
        longPressCentre();
        tapInfoWindowAtCentre();
        type(name);
        clickRowButton(3); // magnetic deviation: the picker
        clickButton(DialogInterface.BUTTON_POSITIVE);
        clickButton(DialogInterface.BUTTON_POSITIVE); // Set
        TransWayPointInfo wpt = FlightPlanManager.sharedInstance().getWptInfo((short) 1, channel);
        assertNotNull("stored in group 1", wpt);
        return wpt;
    }

    /** The import's deviation and angle dialog for two waypoints: a deviation each, Set, and keep. */
    protected static void keepImport() {
        for (int row : new int[]{1, 4}) { // each waypoint's magnetic deviation: the picker
            clickRowButton(row);
            clickButton(DialogInterface.BUTTON_POSITIVE);
        }
        clickButton(DialogInterface.BUTTON_POSITIVE);
        clickButton(DialogInterface.BUTTON_POSITIVE); // the message naming the plan
    }

    /** Hands a file to the app as another app does (VIEW), confirms and keeps the import. */
    protected void importFromAnotherApp(File file) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        idle();
        clickButton(DialogInterface.BUTTON_POSITIVE); // import it?
        TestUtil.waitFor(() -> !FlightPlanManager.sharedInstance().getFplInfoByRootNo((short) 1).isEmptyFpl(), 10000);
        keepImport();
    }

    /** Connects to the paired radio stand-in from the options menu, as a user does. */
    protected void connectRadio() {
        menu(MapFragment.MENU_ID_MS2AMAP.kMENU_ID_PAIRING);
        clickRow(0);
        TestUtil.waitFor(() -> BluetoothService.getBTService().getState() == 3, 10000);
        idle();
    }

    /** Two waypoints in group 1 and plan 1 through both, as the map would hold them. */
    protected static void seedPlan() {
        FlightPlanManager man = FlightPlanManager.sharedInstance();
        TransFlightPlanInfo plan = man.getFplInfoByRootNo((short) 1);
        plan.FlightName = "PLAN A";
        for (int ch = 1; ch <= 2; ch++) {
            TransWayPointInfo wpt = new TransWayPointInfo();
            wpt.GroupNo = 1;
            wpt.ChNo = ch;
            wpt.WaypointName = "WP" + ch;
            wpt.dLatitude = 35.0 + ch / 10.0;
            wpt.dLongitude = 139.0 + ch / 10.0;
            wpt.MagDeviation = 7 * 256 + 0x57;
            wpt.WaypointType = 18;
            man.setWptInfo(wpt);
            plan.appendWpt(wpt);
        }
        plan.AngleArray.set(0, 90);
        plan.AngleArray.set(1, 180);
    }

    /** Types into the first text field of the dialog on top. */
    protected static void type(String text) {
        EditText field = find(dialog().getWindow().getDecorView(), EditText.class);
        assertNotNull("the dialog holds a text field", field);
        field.setText(text);
        idle();
    }

    /** The first view of a type in a view tree, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
