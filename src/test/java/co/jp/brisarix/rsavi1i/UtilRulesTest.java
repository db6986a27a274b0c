/*
 * Checks the helper rules that the larger jobs depend on: coordinate and unit conversions with
 * their edge values, XML nodes that must round-trip an integer map and a decimal under a comma
 * locale, and widget helpers that must act only on the object they were given. Each test builds
 * its own objects under Robolectric. The locale test restores the JVM-wide default in a finally
 * block, so later tests do not see the German locale even if an assertion fails.
 */
package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import co.jp.brisarix.library.notification.dialog.ListWholeSetting;
import co.jp.brisarix.library.notification.dialog.item.TableAlertTextFieldCell;
import co.jp.brisarix.library.notification.spinner.CommonSpinner;
import co.jp.brisarix.library.notification.spinner.Spinner1LineData;
import co.jp.brisarix.library.notification.toast.CustomToast;
import co.jp.brisarix.library.util.DialogUtil;
import co.jp.brisarix.library.util.MapsUtil;
import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/** Rules of the conversion, XML and widget helpers that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void coordinateDistanceAndUnitConversions() {
        // The tolerance of 0.0 means any non-zero result fails, and so does NaN, because
        // assertEquals on doubles does not treat NaN as equal to 0.0.
        assertEquals(0.0, MapsUtil.getDistance(0.08, 10.0, 0.08, 10.0), 0.0); // rounding past 1
        // Thirty minutes is half a degree, so the expected -0.5 holds only if the minus sign on a
        // degree part of zero still applies to the whole value.
        assertEquals(-0.5, MapsUtil.convertGeoPoint("-0°30'0"), 1e-9); // just south of the equator
        // Decimal minutes: 35 + 30.0000 / 60 = 35.5, and the sign must cover the minutes too, or
        // the result would be -34.5.
        assertEquals(-35.5, MapsUtil.ConvertDecimalGeoPoint("-35°30.0000'0"), 1e-9);
        assertEquals(1.0, MapsUtil.convertMeterToMile(1609.344), 1e-9);
        // The expected text is 100 / 1.609344 = 62.137..., shown with one decimal.
        assertEquals("62.1", MapsUtil.convertSpeedUnitDisp(100.0, 1));
        // As a short, 0xFFFF is -1. It is accepted only when the flag is true, while -5 is refused
        // even then, so the flag admits that single value and not negatives in general.
        assertTrue(RSAVI1ICommandUtil.isValidAngleValue((short) 0xFFFF, true));
        assertFalse(RSAVI1ICommandUtil.isValidAngleValue((short) 0xFFFF, false));
        assertFalse(RSAVI1ICommandUtil.isValidAngleValue((short) -5, true));
    }

    @Test
    public void xmlNodesKeepIntegerMapsAndDecimals() {
        UseXmlNode parent = new UseXmlNode();
        HashMap<String, Integer> map = new HashMap<>();
        map.put("3", 7);
        // The same names list is used to write and to read the map, so the two calls must agree on
        // the element names.
        ArrayList<String> names = new ArrayList<>(Arrays.asList("map", "value"));
        assertTrue(UseXmlNode.appendHashMapToParent(parent, names, map));
        HashMap<String, Object> read = new HashMap<>();
        assertTrue(UseXmlNode.makeSubstanceOfXmlHashMap(parent, names, (key, value) -> {
            read.put(key, value);
            return true;
        }, Integer.class));
        // read.get returns Object, so this compares against a boxed Integer; a String "7" or a
        // Long 7 would fail, which shows the Integer.class argument drives the value type.
        assertEquals(7, read.get("3"));

        // The default locale is JVM-wide, so it is saved here and put back in the finally block.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
            UseXmlNode node = new UseXmlNode();
            node.setAttrDouble("lat", 35.25);
            // The value is written and read under the same comma locale, so writer and reader must
            // agree on the decimal separator.
            assertEquals(35.25, node.getAttrDouble("lat"), 1e-9);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void dialogsToastsSpinnersAndTextRowsKeepToTheirOwnState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog first = new AlertDialog.Builder(activity).setPositiveButton("OK", null).create();
        AlertDialog second = new AlertDialog.Builder(activity).setPositiveButton("OK", null).create();
        ArrayList<Object> ranOn = new ArrayList<>();
        // Only the first dialog gets a callback. Both dialogs are shown, in reverse order, so the
        // list ending as exactly [first] proves the callback ran once and only for its own dialog.
        DialogUtil.setDlgButtonScale(first, activity, ranOn::add);
        DialogUtil.setDlgButtonScale(second, activity);
        second.show();
        first.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(first), ranOn);

        CustomToast toast = CustomToast.makeText(activity, "saved", 5000L);
        toast.show();
        shadowOf(Looper.getMainLooper()).idle();
        toast.showCancel();
        // Idling six seconds, past the 5000 ms duration, lets any delayed work run; a count of one
        // means nothing shows the toast again after it is cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ShadowToast.shownToastCount());

        CommonSpinner spinner = new CommonSpinner(activity);
        spinner.setLineItems(new ArrayList<>(Arrays.asList(Spinner1LineData.createLineData(0, "90°", true))));
        // A one-element array is used because the anonymous observer can only capture an
        // effectively final variable.
        boolean[] redrawn = {false};
        spinner.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        // Changing the text size must notify the adapter's observers, or rows already drawn would
        // keep the old size.
        spinner.setTextSize(30f);
        assertTrue(redrawn[0]);

        TableAlertTextFieldCell name = new TableAlertTextFieldCell(activity, true, 1);
        TableAlertTextFieldCell hint = new TableAlertTextFieldCell(activity, true, 1);
        name.editTextValue = "ALPHA";
        hint.editTextValue = "BRAVO";
        View row = activity.getLayoutInflater().inflate(R.layout.cell_text_field, null);
        // One holder is created from the row and then bound to two cells in turn, as happens when
        // a list view recycles a row.
        Object holder = name.createPlaceHolderByView(row);
        name.updateViewByPlaceHolder(holder, new ListWholeSetting(), 0);
        hint.updateViewByPlaceHolder(holder, new ListWholeSetting(), 1); // the row's view is reused
        ((EditText) row.findViewById(R.id.editTextd)).setText("CHARLIE");
        assertEquals("ALPHA", name.editTextValue);
        assertEquals("CHARLIE", hint.editTextValue);
    }
}
