/*
 * Builds and shows modal AlertDialogs whose body is a ListView of ItemBase cells backed by a
 * ListAdapter. They cover picking a map marker, an import type, a startup action, a flight plan, a
 * waypoint action or index, a document file and a subtype, and editing waypoint, direct-to,
 * magnetic deviation and angle, flight plan name and save-file values. Each public static method
 * fills an itemList, sizes the title with an AbsoluteSizeSpan, creates the dialog non-cancelable,
 * shows it, and then wires row clicks or button handlers that read values back from the cells.
 * Those handlers validate the values with the isCheckAndDispError helpers, which alert on failure,
 * and report the result to a caller-supplied listener interface. Each dialog's dismiss listener
 * passes the list view and item list to DialogUtil.clearListViewResources, and some methods share
 * the adapter, item list, waypoint or dialog between callbacks through a local HashMap.
 */
package co.jp.brisarix.rsavi1i.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.map.MarkerCustomTag;
import co.jp.brisarix.library.notification.alert.AlertUtil;
import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.dialog.ListAdapter;
import co.jp.brisarix.library.notification.dialog.item.TableAlertCommonTextViewCell;
import co.jp.brisarix.library.notification.dialog.item.TableAlertSearchResultCell;
import co.jp.brisarix.library.notification.dialog.item.TableAlertTextFieldCell;
import co.jp.brisarix.library.notification.spinner.Spinner1LineData;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.DialogUtil;
import co.jp.brisarix.library.util.DisplayUtil;
import co.jp.brisarix.library.util.FileUtil;
import co.jp.brisarix.library.util.MapsUtil;
import co.jp.brisarix.library.util.StringUtil;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.command.civ.DirectToInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.AppSettings.MarkerIconController;
import co.jp.brisarix.rsavi1i.data.AppSettings.Ms2aAppSettingsManager;
import co.jp.brisarix.rsavi1i.data.BasicSettings.Ms2aBasicSettingsManager;
import co.jp.brisarix.rsavi1i.data.BasicSettings.WaypointSubTypeInfo;
import co.jp.brisarix.rsavi1i.data.BasicSettings.WaypointTypeInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;
import co.jp.brisarix.rsavi1i.map.MapFragment;
import co.jp.brisarix.rsavi1i.notification.items.AngleCell;
import co.jp.brisarix.rsavi1i.notification.items.EditWptTypeIconCell;
import co.jp.brisarix.rsavi1i.notification.items.GroupNoCell;
import co.jp.brisarix.rsavi1i.notification.items.MagDevCell;
import co.jp.brisarix.rsavi1i.notification.items.OneItemCell;
import co.jp.brisarix.rsavi1i.notification.items.SubtypeCell;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;
import co.jp.brisarix.rsavi1i.util.RSAVI1IFileUtil;

import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so every dialog method keeps its own state in local finals captured
 * by anonymous listeners rather than in instance fields.
 */
public class MS2ITableDialogHelper {
    private static final String TAG = "MS2ITableDialogHelper";
    private static final String MAP_KEY_ADAPTER = "adapter";
    private static final String FINAL_MAP_KEY_ITEM_LIST = "itemList";
    private static final String FINAL_MAP_KEY_DIALOG = "dialog";
    private static final String FINAL_MAP_KEY_WAYPOINT = "waypoint";
    private static final String OPT_KEY_MARKER = "OPT_KEY_MARKER";
    private static final String OPT_KEY_NUMBER = "OPT_KEY_NUMBER";
    /**
     * Created with the no-argument constructor during class initialisation, so it posts to the
     * looper of the thread that first loads this class; createEditWaypointDlg uses it to run an
     * adapter refresh after its dialog is shown.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Receives the action and the chosen zero-based waypoint index from
     * showEditFplSelectIndexOfFplWithVc, or null and -1 when Cancel is pressed.
     */
    public interface OnSelectIndexOfFplListener {
        void onSelectIndexOfFpl(EditFplWptSelectAction anAction, int aWptIndex);
    }
    private static GestureDetector gestureDetector;
    private static View.OnTouchListener gestureListener;
    /**
     * The values 0, 1 and 2 match the row positions of the add, insert and delete rows built in
     * showEditFplTapExistWptActionWithVc, which turns a tapped position straight into a constant
     * through fromValue.
     */
    public static enum EditFplWptSelectAction {
        kEDIT_FPL_WPT_SELECT_ACTION_ADD(0),
        kEDIT_FPL_WPT_SELECT_ACTION_INSERT(1),
        kEDIT_FPL_WPT_SELECT_ACTION_DELETE(2),;

        private int value;
        private EditFplWptSelectAction(int value) {
            this.value = value;
        }
        public int getValue() { return value;}

        @Nullable
        public static EditFplWptSelectAction fromValue(int value){
            for (EditFplWptSelectAction val : EditFplWptSelectAction.values()){
                if (val.getValue() == value) return val;
            }
            return null;
        }
    }

    /**
     * マーカー選択
     */
    public static interface OnMarkerSelectListener {
        /**
         * Called with the marker behind the tapped row, or with null when Cancel is pressed or
         * when selectDenseMarkers is given a null activity or marker list.
         */
        void onSelectMarker(Marker aTargetMarker);
    }
    /**
     * Returns false without any callback when the listener is null, false after calling the
     * listener with null when the activity or marker list is null, false when building the dialog
     * throws, and true once the dialog is shown.
     */
    public static boolean selectDenseMarkers(final Activity anActivity, final ArrayList<Marker> markers, final OnMarkerSelectListener aListener) {
        if (aListener == null) return false;
        if (anActivity == null || markers == null) {
            aListener.onSelectMarker(null);
            return false;
        }
        // The dialog callbacks hold the listener only weakly, so if it has been collected by the
        // time the user taps, the tap simply produces no callback.
        final WeakReference<OnMarkerSelectListener> fListener = new WeakReference<>(aListener);
        try {
            int sizeMarkers = markers.size();
            ArrayList<ItemBase> itemList = new ArrayList<>();
            for (int i = 0; i < sizeMarkers; i++) {
                Marker markerOne = markers.get(i);
                // Null markers and markers without a MarkerCustomTag produce no row, so row
                // positions can differ from indexes in markers; that is why each row carries its
                // own Marker as an option.
                if (markerOne == null) continue;
                MarkerCustomTag tagOne = MarkerCustomTag.getTagByMarker(markerOne);
                if (tagOne == null) continue;
                MapFragment.MARKER_KIND_MS2IMAP markerKind = MapFragment.MARKER_KIND_MS2IMAP.fromValue(tagOne.kindId);
                int iconResId = 0;
                String strInfo = null;
                // The marker kind decides the row text and icon; a kind not listed falls to
                // default and keeps a null title and an icon resource of 0.
                switch (markerKind){
                    case kMARKER_KIND_MYPOSITION:
                        strInfo = markerOne.getTitle();
                        break;
                    case kMARKER_KIND_WAYPOINT:
                        // A waypoint marker needs both its waypoint record and its type record; if
                        // either lookup returns null the continue skips the marker, so it gets no
                        // row at all.
                        TransWayPointInfo wptInfo = FlightPlanManager.sharedInstance().getMarkerWptInfo(tagOne.markerId);
                        if (wptInfo != null){
                            WaypointTypeInfo type = Ms2aBasicSettingsManager.sharedInstance().getWptTypeInfo(wptInfo.WaypointType);
                            if (type != null){
                                WaypointSubTypeInfo typeSub = Ms2aAppSettingsManager.sharedInstance().markerIconCtl.getSubTypeByWaypoint(wptInfo);
                                iconResId = typeSub.iconResourceId;
                                // The row text joins the marker title and the type's kindStr with
                                // two spaces, so a title "ABC" with kindStr "VOR" shows as "ABC
                                // VOR".
                                strInfo = String.format("%s  %s", markerOne.getTitle(), type.kindStr);
                            }else{
                                continue;
                            }
                        }else{
                            continue;
                        }
                        break;
                    case kMARKER_KIND_FLIGHT_PLAN:
                        // The marker id is narrowed to a short and used as the flight plan's root
                        // number; the plan's FlightName becomes the row text.
                        String fplName = FlightPlanManager.sharedInstance().getFplInfoByRootNo((short)tagOne.markerId).FlightName;
                        strInfo = fplName;
                        iconResId = R.drawable.a_01_03_01_01;
                        break;
                    case kMARKER_KIND_DIRECT_TO:
                        strInfo = markerOne.getTitle();
                        iconResId = R.drawable.a_01_02_05_01;
                        break;
                    case kMARKER_KIND_MOVEABLE:
                        strInfo = markerOne.getTitle();
                        iconResId = R.drawable.transparent;
                        break;
                    default:
                        break;
                }
                // Each row uses the cell_search_result layout with two title views and an image
                // view; only titleStr1 and iconResource are filled for marker rows.
                TableAlertSearchResultCell item = new TableAlertSearchResultCell(anActivity, R.layout.cell_search_result, R.id.textViewTitle, R.id.textViewTitle2,R.id.imageView);
                item.titleStr1 = strInfo;
                item.iconResource = iconResId;
                // Stores the marker itself on the cell so the click handler can hand back the
                // exact object even though skipped markers shift positions.
                item.addOption(MS2ITableDialogHelper.OPT_KEY_MARKER, markerOne);
                itemList.add(item);
            }
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);
            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.select_point_title);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            // Title text size in pixels is SIZE_TITLE times the scaled-pixel factor times
            // scaledDensity, truncated to int; with SIZE_TITLE 20, factor 1.0 and density 2.0 the
            // span is 40 pixels.
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            // The span covers the whole title from index 0 to its length, so every character gets
            // the computed size.
            ssBuilder.setSpan(headerTextSizeSpan,0,dialogTitleStr.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);
            final ListView dlgListView = new ListView(anActivity);
            // Only a weak reference to the list view is kept for the dismiss listener, which
            // passes it to clearListViewResources together with the item list.
            WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, 0, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);
            // A tap reads the Marker option from the tapped cell, reports it (null if the cell is
            // not a search-result cell), and then dismisses the dialog found through the list
            // view's tag.
            dlgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ItemBase item = (ItemBase)adapterView.getAdapter().getItem(i);
                    Marker selectMarker = null;
                    if (item!= null && item instanceof TableAlertSearchResultCell) {
                        TableAlertSearchResultCell selectCell = (TableAlertSearchResultCell) item;
                        if (selectCell != null) {
                            selectMarker = (Marker) selectCell.getOptionObj(MS2ITableDialogHelper.OPT_KEY_MARKER);
                        }
                    }
                    if (fListener!= null){
                        OnMarkerSelectListener listener = fListener.get();
                        if (listener != null){
                            listener.onSelectMarker(selectMarker);
                        }
                    }
                    Object tagObj = adapterView.getTag();
                    if (tagObj != null && tagObj instanceof WeakReference) {
                        WeakReference<AlertDialog> dlgWeakRef = (WeakReference<AlertDialog>) tagObj;
                        AlertDialog targetDlg = dlgWeakRef.get();
                        if (targetDlg != null) {
                            targetDlg.dismiss();
                        }
                    }
                }
            });
            dlgBuilder.setView(dlgListView);
            // Builder buttons dismiss the dialog after their handler runs, so Cancel only needs to
            // report null to the listener.
            dlgBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (fListener!= null){
                        OnMarkerSelectListener listener = fListener.get();
                        if (listener != null){
                            listener.onSelectMarker(null);
                        }
                    }
                }
            });
            // With cancelling disabled, back presses and outside touches do not close the dialog,
            // so it closes through a row tap or Cancel.
            dlgBuilder.setCancelable(false);
            AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg, anActivity);
            // The tag must be set before show() so that any tap arriving afterwards finds the
            // dialog to dismiss.
            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));

            dlg.show();
            // Registered after show(); on dismiss the list view and the rows built above are
            // handed to clearListViewResources.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in selectDenseMarkers()!");
            CommonLogging.logger(ex);
            return false;
        }
        return true;
    }

    public static interface OnStartupMenuSelectListener {
        public void onSelectStartMenu(Integer selectedIndex, AlertDialog targetDlg);
    }

    public static interface OnSubtypeSelectListener {
        public void onSelectSubtype(Spinner1LineData selectedSubtype);
    }

    public static interface OnSelectListIndexListener {
        void onSelectIndex(Integer anIndex);
    }

    public static interface OnWaypointSettingListener {
        void onSettingsWaypoint(TransWayPointInfo newWaypoint);
    }

    public static interface OnEditFplListener {
        void onEditFlightplan(TransFlightPlanInfo aFplInfo, boolean needToDelete);
    }

    public static interface OnDirectToSelectListener {
        public void onSelectDirectTo(DirectToInfo dInfo);
    }

    public interface OnEditFplWptWithMarkerListener {
        void onEditFplWpt(EditFplWptSelectAction editFplWptSelectAction);
    }

    public interface OnButtonClickListener {
        void onButtonClick(int buttonType, List<ItemBase> itemList);
    }

    /**
     * Shows two fixed rows and reports the tapped position, 0 for the gpx row and 1 for the fpl
     * row, or null on Cancel; returns false for a null listener or when building throws, true
     * otherwise.
     */
    public static boolean showSelectImportType(final Activity anActivity, final OnSelectListIndexListener aListener){
        if (aListener == null) return false;
        final WeakReference<OnSelectListIndexListener> fListener = new WeakReference<>(aListener);
        try {
            ArrayList<ItemBase> itemList = new ArrayList<>();
            // Both rows fill only titleStr2 of the search-result layout and carry no icon or
            // option, so the listener distinguishes them purely by position.
            TableAlertSearchResultCell item = new TableAlertSearchResultCell(anActivity, R.layout.cell_search_result, R.id.textViewTitle, R.id.textViewTitle2,R.id.imageView);
            item.titleStr2 = ApplicationUtil.getResString(R.string.item_name_select_gpx);
            itemList.add(item);
            TableAlertSearchResultCell item1 = new TableAlertSearchResultCell(anActivity, R.layout.cell_search_result, R.id.textViewTitle, R.id.textViewTitle2,R.id.imageView);
            item1.titleStr2 = ApplicationUtil.getResString(R.string.item_name_select_fpl);
            itemList.add(item1);
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);
            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.dlg_title_import_file_type);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan,0,dialogTitleStr.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);
            final ListView dlgListView = new ListView(anActivity);
            WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            dlgBuilder.setView(dlgListView);

            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (fListener!= null){
                        OnSelectListIndexListener listener = fListener.get();
                        if (listener != null){
                            listener.onSelectIndex(null);
                        }
                    }
                }
            });
            dlgBuilder.setCancelable(false);
            final AlertDialog dlg = dlgBuilder.create();
            // The row click listener is attached after create(), so it can capture this weak
            // reference to the dialog directly instead of reading it from the list view tag.
            WeakReference<AlertDialog> fDlgRef = new WeakReference<AlertDialog>(dlg);
            ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, 0, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);
            dlgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long ld) {
                    if (fListener!= null){
                        OnSelectListIndexListener listener = fListener.get();
                        if (listener != null){
                            // The int position is autoboxed to Integer; Cancel passes null through
                            // the same callback, so callers must check for null before unboxing.
                            listener.onSelectIndex(position);
                        }
                    }
                    if (fDlgRef != null) {
                        AlertDialog dlg = fDlgRef.get();
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                    }
                }
            });

            DialogUtil.setDlgButtonScale(dlg, anActivity);
            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));

            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in showSelectImportType()!");
            CommonLogging.logger(ex);
            return false;
        }
        return true;
    }

    /**
     * Shows a magnetic deviation row and an angle row for a direct-to on the given waypoint;
     * Setting validates and reports a DirectToInfo, Cancel reports null; the waypoint must be
     * non-null because its fields are read before any check.
     */
    public static void createDirectToInputDialog(Activity anActivity, TransWayPointInfo wpt ,final OnDirectToSelectListener aListener) {
        final OnDirectToSelectListener finalListener = aListener;
        final WeakReference<Activity> parentRef = new WeakReference<Activity>(anActivity);
        try {
            final ArrayList<ItemBase> itemList = new ArrayList<>();
            ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);
                boolean enableflg = false;
                // The MagDevCell enable argument is true only when the waypoint's MagDeviation
                // equals N_INVALID_MAGNETIC_DEV; any stored deviation passes false.
                if (wpt.MagDeviation == RSAVI1ADefine.N_INVALID_MAGNETIC_DEV) {
                    enableflg = true;
                }
                MagDevCell magDevCell = new MagDevCell(anActivity,wpt.MagDeviation,enableflg, wpt.FixedId);
                magDevCell.titleStr = ApplicationUtil.getResString(R.string.item_name_mag_dev_title);
                itemList.add(magDevCell);

                // The angle row starts at N_INVALID_ANGLE_VALUE, which
                // isCheckAndDispErrorWDirectInfo accepts as a valid result, so leaving the angle
                // untouched passes validation.
                AngleCell angleCell = new AngleCell(anActivity, RSAVI1ADefine.N_INVALID_ANGLE_VALUE);
                angleCell.titleStr = ApplicationUtil.getResString(R.string.item_name_angle_title);
                itemList.add(angleCell);
            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.input_DirectTo_Title);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);
            dlgBuilder.setView(dlgListView);

            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finalListener!= null){
                        finalListener.onSelectDirectTo(null);
                    }
                }
            });
            dlgBuilder.setPositiveButton(ApplicationUtil.getResString(R.string.button_setting), null);
            dlgBuilder.setCancelable(false);
            final AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg, anActivity);
            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));
            dlg.show();

            Button button = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are gathered by cell type rather than by position, so the magnetic
                    // deviation and angle rows could be reordered without changing this handler.
                    DirectToInfo dInfo = new DirectToInfo();
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i) instanceof MagDevCell) {
                            MagDevCell magDevCell = (MagDevCell) itemList.get(i);
                            dInfo.magDev = magDevCell.getmMagdev();
                        } else if (itemList.get(i) instanceof AngleCell) {
                            AngleCell angleCell = (AngleCell) itemList.get(i);
                            dInfo.Angle = angleCell.getmAngle();
                        }
                    }
                    // On a failed check the validator has already shown an alert, and returning
                    // leaves the dialog open for correction; only a passing check reports and
                    // dismisses.
                    if (MS2ITableDialogHelper.isCheckAndDispErrorWDirectInfo(dInfo, parentRef) == true) {
                        if (finalListener != null) {
                            finalListener.onSelectDirectTo(dInfo);
                        }
                        dlg.dismiss();
                    } else {
                        return;
                    }
                }
            });
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in createDirectToInputDialog()!");
            CommonLogging.logger(ex);
        }
    }

    /**
     * Lists three rows per waypoint of the plan; Setting writes the edited values into fplInfo,
     * validates them and reports button type 0 with the items, Cancel reports 1; returns false for
     * a null listener or activity and true otherwise, including when building throws.
     */
    public static boolean createEditMagdevAngleDlg(Activity anActivity, final TransFlightPlanInfo fplInfo, final OnButtonClickListener aListener, boolean magDevEnable) {
        if (aListener == null) return false;
        else if (anActivity == null) return false;
        final WeakReference<Activity> parentRef = new WeakReference<Activity>(anActivity);
        final OnButtonClickListener listenerFinal = aListener;
        // Holds the item list and the adapter so the deviation listener, created before the
        // adapter, can reach both; it is cleared on dismiss.
        final HashMap<String, Object> finalMap = new HashMap<String, Object>();
        try {
            final ArrayList<ItemBase> itemList = new ArrayList<>();
            finalMap.put(FINAL_MAP_KEY_ITEM_LIST, itemList);
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);
            // With no flight name the list gets a single fixed message row and no deviation or
            // angle cells, so the Setting handler finds nothing to copy back.
            if (fplInfo.FlightName == null) {
                TableAlertCommonTextViewCell commonCellred = new TableAlertCommonTextViewCell(anActivity, R.layout.cell_common_bk_red, R.id.commonTvBkRed);
                commonCellred.commonStr = "FlightPlan\u304c\u3042\u308a\u307e\u305b\u3093\u3002";
                itemList.add(commonCellred);
            } else {
                // keep every cell of the same waypoint in sync when one of them changes
                MagDevCell.MagDevCellListener magdevListener = new MagDevCell.MagDevCellListener() {
                    @Override
                    public void onChangeMagDev(int fixedId, int magdev) {
                        ArrayList<ItemBase> items = (ArrayList<ItemBase>) finalMap.get(FINAL_MAP_KEY_ITEM_LIST);
                        ListAdapter adp = (ListAdapter) finalMap.get(MAP_KEY_ADAPTER);
                        if (items != null) {
                            int updateCellNum = 0;
                            int max = items.size();
                            for (int i = 0; i < max; i++) {
                                ItemBase base = items.get(i);
                                if (base instanceof MagDevCell) {
                                    MagDevCell magDevCellOne = (MagDevCell) base;
                                    if (magDevCellOne.wptFixedId == fixedId) {
                                        magDevCellOne.changeMagdevValue(magdev);
                                        updateCellNum++;
                                    }
                                }
                            }
                            // One match is the cell that raised the change; only when a second row
                            // shows the same waypoint, such as FixedId 7 appearing at rows 1 and
                            // 4, does the count reach 2 and the list get redrawn.
                            if (updateCellNum > 1 && adp != null) {
                                adp.notifyDataSetChanged();
                            }
                        }
                    }
                };
                // AngleArray must hold at least as many entries as WptArray, since entry i is read
                // for each waypoint; a shorter list throws inside the try and the dialog is not
                // shown.
                for (int i = 0; i < fplInfo.WptArray.size(); i++) {
                    TableAlertCommonTextViewCell commonCellred = new TableAlertCommonTextViewCell(anActivity, R.layout.cell_common_bk_red, R.id.commonTvBkRed);
                    TransWayPointInfo wpt = fplInfo.WptArray.get(i);
                    commonCellred.commonStr = wpt.WaypointName;
                    itemList.add(commonCellred);

                    MagDevCell magDevCell = new MagDevCell(anActivity, wpt.MagDeviation, magDevEnable, wpt.FixedId);
                    magDevCell.titleStr = ApplicationUtil.getResString(R.string.item_name_mag_dev_title);
                    itemList.add(magDevCell);
                    // Every deviation cell shares the one listener, which is what lets an edit in
                    // one row reach all rows with the same FixedId.
                    magDevCell.setmMagdevListener(magdevListener);

                    AngleCell angleCell = new AngleCell(anActivity, fplInfo.AngleArray.get(i).intValue());
                    angleCell.titleStr = ApplicationUtil.getResString(R.string.item_name_angle_title);
                    itemList.add(angleCell);
                }
            }
            final ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            finalMap.put(MAP_KEY_ADAPTER, adapter);

            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.dlg_title_entry_fpls_wpt_info);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);
            dlgBuilder.setView(dlgListView);

            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel hands back the current cells with button type 1; the builder then
                    // dismisses the dialog.
                    ArrayList<ItemBase> items = (ArrayList<ItemBase>) finalMap.get(FINAL_MAP_KEY_ITEM_LIST);
                    if (listenerFinal != null) {
                        listenerFinal.onButtonClick(1, items);
                    }
                }
            });

            dlgBuilder.setPositiveButton(ApplicationUtil.getResString(R.string.button_setting), null);

            dlgBuilder.setCancelable(false);
            final AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg, anActivity);
            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));
            dlg.show();

            Button button = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ItemBase> items = (ArrayList<ItemBase>) finalMap.get(FINAL_MAP_KEY_ITEM_LIST);
                    // Keeps the waypoint entries in their current order, with their deviations and the
                    // angles, so the plan can be restored after a failed check.
                    ArrayList<TransWayPointInfo> tempWptAry = new ArrayList<>();
                    ArrayList<Integer> tempMagDevAry = new ArrayList<>();
                    ArrayList<Integer> tempAngleAry = new ArrayList<>(fplInfo.AngleArray);
                    for (int i = 0; i < fplInfo.WptArray.size(); i++) {
                        tempWptAry.add(fplInfo.WptArray.get(i));
                        // The deviation is saved on its own because the loop below writes new
                        // values into the same waypoint objects that tempWptAry refers to.
                        tempMagDevAry.add(fplInfo.WptArray.get(i).MagDeviation);
                    }
                    // each waypoint uses three rows: name, mag deviation and angle
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof MagDevCell) {
                            MagDevCell magcell = (MagDevCell) items.get(i);
                            int magDev = magcell.getmMagdev();
                            // Row i belongs to waypoint i / 3: deviation rows sit at 1, 4, 7 and
                            // map to waypoints 0, 1, 2 because integer division drops the
                            // remainder.
                            fplInfo.WptArray.get(i / 3).MagDeviation = magDev;
                        } else if (items.get(i) instanceof AngleCell) {
                            AngleCell angleCell = (AngleCell) items.get(i);
                            int angle = angleCell.getmAngle();
                            // Angle rows sit at 2, 5, 8 and likewise map to indexes 0, 1, 2 of
                            // AngleArray, replacing the existing entry rather than inserting.
                            fplInfo.AngleArray.set(i / 3, angle);
                        }
                    }
                    // The check runs on the already updated plan; if it fails its alert is showing
                    // and the plan is rolled back while the dialog stays open.
                    if (MS2ITableDialogHelper.isCheckAndDispErrorFplsWptInfo(fplInfo, parentRef) != true) {
                        // Restores the list with the same waypoint objects in their original
                        // order, puts back each saved deviation, and replaces AngleArray with the
                        // copy taken before editing.
                        fplInfo.WptArray.clear();
                        for (int i = 0; i < tempWptAry.size(); i++) {
                            fplInfo.WptArray.add(tempWptAry.get(i));
                            tempWptAry.get(i).MagDeviation = tempMagDevAry.get(i);
                        }
                        fplInfo.AngleArray.clear();
                        fplInfo.AngleArray.addAll(tempAngleAry);
                    } else {
                        if (listenerFinal != null) {
                            // Button type 0 signals a successful setting; it is reported before
                            // dismiss, so the listener still sees the dialog open.
                            listenerFinal.onButtonClick(0, items);
                        }
                        dlg.dismiss();
                    }
                }
            });

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The item list is taken from the map before clear() on the next line empties
                    // it.
                    DialogUtil.clearListViewResources(lvRef, (ArrayList<ItemBase>) finalMap.get(FINAL_MAP_KEY_ITEM_LIST));
                    finalMap.clear();
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in createEditMagdevAngleDlg()!");
            CommonLogging.logger(ex);
        }
        return true;
    }

    /**
     * Shows an editable name, group, type/icon and deviation row plus display rows for channel,
     * frequencies, flags and position; Setting validates the four editable values, writes them
     * into aWptInfo and reports it, Cancel reports null; returns false for a null listener or
     * activity, true otherwise.
     */
    public static boolean createEditWaypointDlg(Activity anActivity , TransWayPointInfo aWptInfo, boolean wptEnableFlg, final OnWaypointSettingListener aListener){
        if (aListener == null) return false;
        else if (anActivity == null) return false;
        final WeakReference<Activity> parentRef = new WeakReference<Activity>(anActivity);
        final OnWaypointSettingListener finalListener = aListener;
        final HashMap<String, Object> finalMap = new HashMap<String, Object>();
        // The original waypoint is kept in the map so the Setting handler mutates that same object
        // in place after validation.
        finalMap.put(FINAL_MAP_KEY_WAYPOINT, aWptInfo);

        try {
            final ArrayList<ItemBase> itemList = new ArrayList<>();

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);

                String wptName = aWptInfo.WaypointName;
                int   groupNo = aWptInfo.GroupNo;
                // Both lookups must return non-null, since their value and subValue fields are
                // read straight away; a null would throw and be logged by the catch.
                WaypointTypeInfo wptType = Ms2aBasicSettingsManager.sharedInstance().getWptTypeInfo(aWptInfo.WaypointType);
                int	type = wptType.value;
                WaypointSubTypeInfo typeSub = Ms2aAppSettingsManager.sharedInstance().markerIconCtl.getSubTypeByWaypoint(aWptInfo);
                String wxCh = String.format("%d",aWptInfo.Wx);
                // A Wx value of 255 shows the edit_wpt_value_wxch string in place of the number;
                // any other value is shown in decimal.
                if (aWptInfo.Wx == 255) {
                    wxCh = ApplicationUtil.getResString(R.string.edit_wpt_value_wxch);

                }
                // %f gives six decimal places in the default locale, so a frequency of 118.1 shows
                // as 118.100000 where the locale uses a dot.
                String rxFreq = String.format("%f", aWptInfo.RxFreq);
                String txFreq = String.format("%f", aWptInfo.TxFreq);
                String txInhibit = ApplicationUtil.getResString(R.string.edit_wpt_value_enable);
                // Each of the three flags picks its alternate string when nonzero; zero keeps the
                // first string.
                if (aWptInfo.Txflg != 0) {
                    txInhibit = ApplicationUtil.getResString(R.string.edit_wpt_value_inhibit);
                }
                String duplex = ApplicationUtil.getResString(R.string.edit_wpt_value_sinplex);
                if (aWptInfo.Duplexflg != 0) {
                    duplex = ApplicationUtil.getResString(R.string.edit_wpt_value_duplex);
                }
                String tag = ApplicationUtil.getResString(R.string.edit_wpt_value_scan_on);
                if (aWptInfo.Lockoutflg != 0) {
                    tag = ApplicationUtil.getResString(R.string.edit_wpt_value_scan_skip);
                }
                // Coordinates are formatted with %f and then passed to MapsUtil with argument 1 to
                // build the text shown on the latitude and longitude rows.
                String lat = String.format("%f", aWptInfo.dLatitude);
                String lon = String.format("%f", aWptInfo.dLongitude);
                Integer magDev = aWptInfo.MagDeviation;

				TableAlertTextFieldCell wptNameCell = new TableAlertTextFieldCell(anActivity, true, 32);
                wptNameCell.titleStr = ApplicationUtil.getResString(R.string.input_Wpt_Name);
                wptNameCell.editTextValue = wptName;
                // The name length limit is set from N_NAME_MAX_LEN after construction.
                wptNameCell.maxLength = RSAVI1ADefine.N_NAME_MAX_LEN;
                itemList.add(wptNameCell);

                GroupNoCell groupNoCell = new GroupNoCell(anActivity, groupNo,wptEnableFlg);
                groupNoCell.titleStr = ApplicationUtil.getResString(R.string.input_Wpt_GroupNo);
                itemList.add(groupNoCell);

                // The type cell receives the current type value, the subtype value and the
                // waypoint itself; subtypePos is then set to the same subValue.
                EditWptTypeIconCell typeIconCell = new EditWptTypeIconCell(anActivity, R.layout.cell_edit_type_icon, R.id.textView, R.id.sub_button, R.id.button, type, typeSub.subValue, R.id.typeBaseLayout,aWptInfo);
                typeIconCell.titleStr = ApplicationUtil.getResString(R.string.edit_wpt_type);
                typeIconCell.subtypePos = typeSub.subValue;
                itemList.add(typeIconCell);

                MagDevCell magDevCell = new MagDevCell(anActivity,magDev, true, aWptInfo.FixedId);
                magDevCell.titleStr = ApplicationUtil.getResString(R.string.edit_wpt_mag);
                itemList.add(magDevCell);

                // The Setting handler below reads none of the OneItemCell rows, so channel,
                // frequency, flag and position values shown here are not written back by this
                // dialog.
                OneItemCell wxchCell = new OneItemCell(anActivity, R.layout.cell_1item_button, R.id.textView, R.id.itemButton, false, R.id.baseLayout);
                wxchCell.titleStr = ApplicationUtil.getResString(R.string.edit_wpt_wxCh);
                wxchCell.btnTitleStr = wxCh;
                itemList.add(wxchCell);

                OneItemCell rxFreqCell = new OneItemCell(anActivity, R.layout.cell_1item_button, R.id.textView, R.id.itemButton, false, R.id.baseLayout);
                rxFreqCell.titleStr = ApplicationUtil.getResString(R.string.edit_wpt_rxfFreq);
                rxFreqCell.btnTitleStr = rxFreq;
                itemList.add(rxFreqCell);

                OneItemCell txFreqCell = new OneItemCell(anActivity, R.layout.cell_1item_button, R.id.textView, R.id.itemButton, false, R.id.baseLayout);
                txFreqCell.titleStr = ApplicationUtil.getResString(R.string.edit_wpt_txFreq);
                txFreqCell.btnTitleStr = txFreq;
                itemList.add(txFreqCell);

                OneItemCell txInhibitCell = new OneItemCell(anActivity, R.layout.cell_1item_button, R.id.textView, R.id.itemButton, false, R.id.baseLayout);
                txInhibitCell.titleStr = ApplicationUtil.getResString(R.string.edit_wpt_txInhibit);
                txInhibitCell.btnTitleStr = txInhibit;
                itemList.add(txInhibitCell);

                OneItemCell duplexCell = new OneItemCell(anActivity, R.layout.cell_1item_button, R.id.textView, R.id.itemButton, false, R.id.baseLayout);
                duplexCell.titleStr = ApplicationUtil.getResString(R.string.edit_wpt_duplex);
                duplexCell.btnTitleStr = duplex;
                itemList.add(duplexCell);

                OneItemCell tagCell = new OneItemCell(anActivity, R.layout.cell_1item_button, R.id.textView, R.id.itemButton, false, R.id.baseLayout);
                tagCell.titleStr = ApplicationUtil.getResString(R.string.edit_wpt_tag);
                tagCell.btnTitleStr = tag;
                itemList.add(tagCell);

                OneItemCell latCell = new OneItemCell(anActivity, R.layout.cell_1item_button, R.id.textView, R.id.itemButton, false, R.id.baseLayout);
                latCell.titleStr = ApplicationUtil.getResString(R.string.edit_wpt_lat);
                String latStr = MapsUtil.convertLatPointDisp(lat,1);
                latCell.btnTitleStr = latStr;
                itemList.add(latCell);

                OneItemCell lonCell = new OneItemCell(anActivity, R.layout.cell_1item_button, R.id.textView, R.id.itemButton, false, R.id.baseLayout);
                lonCell.titleStr = ApplicationUtil.getResString(R.string.edit_wpt_lon);
                String lonStr = MapsUtil.convertLonPointDisp(lon,1);
                lonCell.btnTitleStr = lonStr;
                itemList.add(lonCell);


            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.edit_wpt_title);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            final ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            finalMap.put(MAP_KEY_ADAPTER, adapter);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);

            dlgBuilder.setView(dlgListView);
            // The type cell is given the same adapter the list view uses.
            typeIconCell.setListAdapter(adapter);

            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finalListener != null){
                        finalListener.onSettingsWaypoint(null);
                    }
                }
            });

            dlgBuilder.setPositiveButton(ApplicationUtil.getResString(R.string.button_setting), null);

            dlgBuilder.setCancelable(false);
            final AlertDialog dlg = dlgBuilder.create();
            // The show listener posts notifyDataSetChanged through mHandler, so the redraw runs on
            // a later pass of the message loop after the dialog is up; it reads the adapter from
            // the map and skips it once the map has been cleared.
            DialogUtil.setDlgButtonScale(dlg, anActivity, new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ListAdapter adp = (ListAdapter)finalMap.get(MAP_KEY_ADAPTER);
                            if (adp != null){
                                adp.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));
            dlg.show();
            final WeakReference<AlertDialog> dlgRef = new WeakReference<AlertDialog>(dlg);
            // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM on the window after it is
            // shown lets the soft keyboard open for the name text field inside the custom list
            // view.
            dlgListView.post(new Runnable() {
                @Override
                public void run() {
                    if (dlgRef != null){
                        AlertDialog dlg = dlgRef.get();
                        if (dlg != null){
                            dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        }
                    }
                }
            });

            Button button = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // New values are collected into a scratch waypoint first, so a failed check
                    // leaves the original untouched; subtype stays -1 if no type cell is found.
                    TransWayPointInfo tempRes = new TransWayPointInfo();
                    int subtype = -1;
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i) instanceof TableAlertTextFieldCell) {
                            TableAlertTextFieldCell wptNameCell = (TableAlertTextFieldCell) itemList.get(i);
                            String name = wptNameCell.editTextValue;
                            tempRes.WaypointName = name;
                        } else if (itemList.get(i) instanceof GroupNoCell) {
                            GroupNoCell groupNoCell = (GroupNoCell) itemList.get(i);
                            int grpNo = groupNoCell.getmGroupNo();
                            tempRes.GroupNo = (short) grpNo;
                        } else if (itemList.get(i) instanceof EditWptTypeIconCell) {
                            EditWptTypeIconCell typeCell = (EditWptTypeIconCell) itemList.get(i);
                            tempRes.WaypointType = typeCell.iTypeVal;
                            subtype = typeCell.iSubTypeVal;
                        } else if (itemList.get(i) instanceof MagDevCell) {
                            MagDevCell magdevCell = (MagDevCell) itemList.get(i);
                            tempRes.MagDeviation = magdevCell.getmMagdev();
                        }
                    }

                    // Only after the scratch values pass are name, group, type and deviation
                    // copied onto the stored waypoint; other fields of the original are kept.
                    if (MS2ITableDialogHelper.isCheckAndDispErrorWptInfo(tempRes, parentRef) == true) {
                        TransWayPointInfo wptInfo = (TransWayPointInfo)finalMap.get(FINAL_MAP_KEY_WAYPOINT);
                        wptInfo.WaypointName = tempRes.WaypointName;
                        wptInfo.GroupNo = tempRes.GroupNo;
                        wptInfo.WaypointType = tempRes.WaypointType;
                        wptInfo.MagDeviation = tempRes.MagDeviation;
                        MarkerIconController markerCnt = Ms2aAppSettingsManager.sharedInstance().markerIconCtl;
                        // Passes the new type, the waypoint's unchanged coordinates and the
                        // subtype read from the type cell to the marker icon controller before the
                        // listener is told.
                        markerCnt.setRelationByTypeVal(wptInfo.WaypointType, wptInfo.dLatitude,
                                wptInfo.dLongitude, subtype );
                        if (finalListener != null){
                            finalListener.onSettingsWaypoint(wptInfo);
                        }
                        if (dlgRef != null){
                            AlertDialog dlg = dlgRef.get();
                            if (dlg != null) {
                                dlg.dismiss();
                            }
                        }
                    } else {
                        return;
                    }

                }
            });

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                    finalMap.clear();
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG,"An exception occured in createEditWaypointDlg()!");
            CommonLogging.logger(ex);
        }
        return true;
    }
/*
 * ダイアログによる入力値チェック
 */
    public static Boolean isCheckAndDispErrorWptInfo(TransWayPointInfo wpt, WeakReference<Activity> parentRef) {
        Boolean res = false;

        do{
            if (wpt == null){
                break;
            }
            // An empty name and a name that fails the pattern both show the same
            // msg_err_input_name message.
            if(wpt.WaypointName.length() == 0){
                showAlertInputError(ApplicationUtil.getResString(R.string.msg_err_input_name),parentRef);
                break;
            }
            Pattern p1 = Pattern.compile(RSAVI1ADefine.EXPRESSION_PATTERN_NAME);
            Matcher matcher1 = p1.matcher(wpt.WaypointName);
            if(!matcher1.matches()){
                showAlertInputError(ApplicationUtil.getResString(R.string.msg_err_input_name),parentRef);
                break;
            }
            if( (wpt.GroupNo < 1) || (wpt.GroupNo > RSAVI1ADefine.N_GROUP_MAX_NUM) ){
                showAlertInputError(ApplicationUtil.getResString(R.string.msg_err_input_group_no),parentRef);
                break;
            }
            // The deviation is divided by 256 with truncation toward zero, so -100 gives 0 and
            // passes while -256 gives -1 and fails; any value below (N_MAX_VAL_MAGNETIC_DEV + 1) ×
            // 256 passes the upper bound.
            if( ((wpt.MagDeviation/256) < 0) || ((wpt.MagDeviation/256) > RSAVI1ADefine.N_MAX_VAL_MAGNETIC_DEV) ){
                showAlertInputError(ApplicationUtil.getResString(R.string.msg_err_input_mag),parentRef);
                break;
            }
            res = true;
        }while (false);
        return res;
    }

    /**
     * Rejects a null plan and a plan whose waypoint and angle counts differ, then checks each
     * waypoint's deviation and angle through RSAVI1ICommandUtil; only the first failure is
     * alerted, with the empty second and third button strings and null handler giving a single OK
     * button.
     */
    private static boolean isCheckAndDispErrorFplsWptInfo(TransFlightPlanInfo fpl, WeakReference<Activity> parentRef) {
        boolean res = false;
        Activity parent = null;
        if (parentRef != null){
            parent = parentRef.get();
        }
        do {

            if (fpl == null) {
                AlertUtil.showAlert(parent,
                        ApplicationUtil.getResString(R.string.msg_title_err),
                        ApplicationUtil.getResString(R.string.dlg_msg_import_fpl_invalid),
                        ApplicationUtil.getResString(R.string.button_ok), "", "", null);
                break;
            }
            int wptNum = fpl.WptArray.size();
            int angleNum = fpl.AngleArray.size();
            if (wptNum != angleNum) {
                AlertUtil.showAlert(parent,
                        ApplicationUtil.getResString(R.string.msg_title_err),
                        ApplicationUtil.getResString(R.string.dlg_msg_import_fpl_unmatch_angle),
                        ApplicationUtil.getResString(R.string.button_ok), "", "", null);
                break;
            }
            //检查每个mag deviation值是否合法
            for (int i = 0; i < wptNum; i++) {
                TransWayPointInfo wpt = fpl.WptArray.get(i);
                int angle = fpl.AngleArray.get(i);
                if (RSAVI1ICommandUtil.isValidMagDevValue(wpt.MagDeviation) != true) {
                    // The message gets the waypoint's one-based position and name, so the third
                    // waypoint named ABC is reported as 3 and ABC.
                    String msg = String.format(ApplicationUtil.getResString(R.string.dlg_msg_import_fpl_mag_deviation_err_fmt), i + 1, wpt.WaypointName);
                    AlertUtil.showAlert(parent,
                            ApplicationUtil.getResString(R.string.msg_title_err),
                            msg,
                            ApplicationUtil.getResString(R.string.button_ok), "", "", null);
                    // Returning here gives the same false as the break used above; later waypoints
                    // are not examined.
                    return res;
                }
                // The angle is narrowed to short before the range check, with true as the second
                // argument.
                if (RSAVI1ICommandUtil.isValidAngleValue((short) angle, true) != true) {
                    String msg = String.format(ApplicationUtil.getResString(R.string.dlg_msg_import_fpl_angle_err_fmt), i + 1, wpt.WaypointName);
                    AlertUtil.showAlert(parent,
                            ApplicationUtil.getResString(R.string.msg_title_err),
                            msg,
                            ApplicationUtil.getResString(R.string.button_ok), "", "", null);
                    return res;
                }

            }
            res = true;
        } while (false);
        return res;
    }
    /**
     * Applies the same divide-by-256 deviation range as the waypoint check, and accepts the angle
     * if it equals N_INVALID_ANGLE_VALUE or lies from 0 to N_MAX_VAL_ANGLE; directInfo must be
     * non-null.
     */
    private static boolean isCheckAndDispErrorWDirectInfo(DirectToInfo directInfo, WeakReference<Activity> parentRef) {
        boolean res = false;

        do {
            if (((directInfo.magDev / 256) < 0) || ((directInfo.magDev / 256) > RSAVI1ADefine.N_MAX_VAL_MAGNETIC_DEV)) {
                showAlertInputError(ApplicationUtil.getResString(R.string.msg_err_input_mag), parentRef);
                break;
            }
            if ((directInfo.Angle != RSAVI1ADefine.N_INVALID_ANGLE_VALUE) && ((directInfo.Angle < 0) || (directInfo.Angle > RSAVI1ADefine.N_MAX_VAL_ANGLE))) {
                showAlertInputError(ApplicationUtil.getResString(R.string.msg_err_input_angle), parentRef);
                break;
            }
            res = true;
        } while (false);
        return res;
    }
    /**
     * The activity comes from a weak reference and may already be null; the alert title and OK
     * label are fixed and the message is whatever the caller passes.
     */
    public static void showAlertInputError(String pstrError, WeakReference<Activity> parentRef){
        Activity parent = null;
        if (parentRef != null){
            parent = parentRef.get();
        }
        AlertUtil.showAlert(parent,
                ApplicationUtil.getResString(R.string.msg_title_err),
                pstrError,
                ApplicationUtil.getResString(R.string.button_ok),"","",null);

    }

    /**
     * Shows four fixed startup rows and reports the tapped position 0 to 3 together with the
     * dialog; Cancel reports null for both.
     */
    public static void dispStartUpMenuDialog(Activity anActivity, final OnStartupMenuSelectListener aListener) {
        final OnStartupMenuSelectListener finalListener = aListener;
        final WeakReference<Activity> parentRef = new WeakReference<Activity>(anActivity);
        try {
            final ArrayList<ItemBase> itemList = new ArrayList<>();
            ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);
            TableAlertCommonTextViewCell commonCell = new TableAlertCommonTextViewCell(anActivity,R.layout.cell_common_text_view,R.id.commonTextView);
            commonCell.commonStr = ApplicationUtil.getResString(R.string.btn_title_read_radio);
            itemList.add(commonCell);

            TableAlertCommonTextViewCell commonCell2 = new TableAlertCommonTextViewCell(anActivity,R.layout.cell_common_text_view,R.id.commonTextView);
            commonCell2.commonStr = ApplicationUtil.getResString(R.string.btn_title_read_files);
            itemList.add(commonCell2);

            TableAlertCommonTextViewCell commonCell3 = new TableAlertCommonTextViewCell(anActivity,R.layout.cell_common_text_view,R.id.commonTextView);
            commonCell3.commonStr = ApplicationUtil.getResString(R.string.btn_title_all_new);
            itemList.add(commonCell3);

            TableAlertCommonTextViewCell commonCell4 = new TableAlertCommonTextViewCell(anActivity,R.layout.cell_common_text_view,R.id.commonTextView);
            commonCell4.commonStr = ApplicationUtil.getResString(R.string.btn_title_bluetooth_connect);
            itemList.add(commonCell4);

            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.select_startup_action_title);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            dlgBuilder.setView(dlgListView);

            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finalListener != null){
                        finalListener.onSelectStartMenu(null, null);
                    }
                }
            });

            dlgBuilder.setCancelable(false);

            final AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg, anActivity);

            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));

            dlg.show();

            Button button = dlg.getButton(AlertDialog.BUTTON_POSITIVE);

            dlgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A row tap does not dismiss the dialog here; the listener receives it and
                    // decides whether and when to close it.
                    if (finalListener != null){
                        finalListener.onSelectStartMenu(position,dlg);
                    }

                }
            });

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in dispStartUpMenuDialog()!");
            CommonLogging.logger(ex);
        }
    }
    /**
     * Shows one row per plan in aryPlans, where row i stands for root number i + 1; a tap reports
     * the plan or a new empty one, a long press on a non-empty plan asks for confirmation and
     * reports it with needToDelete true, and Cancel reports null.
     */
    public static void createFlightPlanList(Activity anActivity, final OnEditFplListener aListener) {
        final OnEditFplListener finalListener = aListener;
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        final WeakReference<Activity> parentRef = new WeakReference<Activity>(anActivity);
        try {
            final ArrayList<ItemBase> itemList = new ArrayList<>();
            ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);
            final String itemTitle = "";
            for (int i = 0; i < fplMan.aryPlans.size(); i++) {
                final TransFlightPlanInfo info = fplMan.aryPlans.get(i);
                TableAlertCommonTextViewCell commonCell = new TableAlertCommonTextViewCell(anActivity, R.layout.cell_common_text_view, R.id.commonTextView);
                commonCell.commonStr = itemTitle;
                itemList.add(commonCell);
            }
            updateFplSelectDlgButtonsState(itemList);
            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.select_fpl_title);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);
            dlgBuilder.setView(dlgListView);

            // Registered with a null handler so the button exists, then replaced after show(); the
            // replacement dismisses the dialog itself before reporting null.
            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), null);

            dlgBuilder.setCancelable(false);

            final AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg, anActivity);

            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));

            dlg.show();

            Button button = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (finalListener != null) {
                        dlg.dismiss();
                        finalListener.onEditFlightplan(null,false);
                    }
                }
            });

            dlgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Row 0 maps to root number 1; when no plan exists for that number a fresh
                    // TransFlightPlanInfo is passed so the listener can start a new plan there.
                    TransFlightPlanInfo fplInfo = fplMan.getFplInfoByRootNo((short) (i + 1));
                    if (fplInfo == null) {
                        fplInfo = new TransFlightPlanInfo();
                    }
                    if (finalListener != null) {
                        dlg.dismiss();
                        finalListener.onEditFlightplan(fplInfo,false);
                    }
                }
            });

            dlgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                               final int position, long id) {
                    TransFlightPlanInfo fplInfo = fplMan.getFplInfoByRootNo((short) (position + 1));
                    // Only existing, non-empty plans can be deleted; for other rows the method
                    // returns false, leaving the long press unconsumed.
                    if ((fplInfo != null) && (fplInfo.isEmptyFpl() != true)) {
                        final int deltargetFpl = position + 1;
                        //弹出确认删除对话框 !
                        Activity parent = null;
                        if (parentRef != null){
                            parent = parentRef.get();
                        }

                        AlertUtil.showAlert(parent,
                                ApplicationUtil.getResString(R.string.msg_title_confirm),
                                ApplicationUtil.getResString(R.string.edit_fpl_cell_delete_confirm_msg),
                                ApplicationUtil.getResString(R.string.button_ok),
                                ApplicationUtil.getResString(R.string.button_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface anInterface, int i) {
                                        switch (i) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // The plan is fetched again when OK is pressed,
                                                // using the root number captured at long-press time.
                                                TransFlightPlanInfo fplInfo = fplMan.getFplInfoByRootNo((short) deltargetFpl);
                                                if (finalListener != null) {
                                                    dlg.dismiss();
                                                    finalListener.onEditFlightplan(fplInfo,true);
                                                }
                                                // Runs after the listener, recomputing the row
                                                // titles and visibility from the plan manager's
                                                // current state.
                                                updateFplSelectDlgButtonsState(itemList);
                                                break;
                                        }
                                        return;
                                    }
                                });
                        return true;
                    }
                    return false;
                }
            });

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in createFlightPlanList()!");
            CommonLogging.logger(ex);
        }
    }
    /**
     * Walks the rows, matching row i to root number i + 1: rows with a plan before the first
     * missing or empty one get a numbered title and deletion, the first such row gets the new-plan
     * title and stays visible, and every row after it is hidden; with roots 1 and 2 filled, 3
     * empty and 4 filled, rows 0 and 1 are titled, row 2 shows the new title and row 3 is hidden.
     */
    public static void updateFplSelectDlgButtonsState(final List<ItemBase> itemList) {
        final FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        boolean isFindEmpty = false;
        for (int i = 0; i < itemList.size(); i++) {
            ItemBase dlgItem = itemList.get(i);
            if (dlgItem == null) continue;
            if (dlgItem instanceof TableAlertCommonTextViewCell) {
                TableAlertCommonTextViewCell commonCell = (TableAlertCommonTextViewCell)dlgItem;
                if (commonCell != null) {
                    TransFlightPlanInfo fpl = fplMan.getFplInfoByRootNo((short) (i + 1));
                    if (fpl == null || fpl.isEmptyFpl() == true || isFindEmpty == true) {
                        String itemTitle = ApplicationUtil.getResString(R.string.select_fpl_item_new_title);
                        commonCell.commonStr = itemTitle;
                        if (isFindEmpty) {
                            commonCell.setIsVisible(false);
                        } else {
                            commonCell.setIsVisible(true);
                            isFindEmpty = true;
                        }
                        commonCell.setIsEnableDelete(false);
                    } else {
                        String itemTitle = "";
                        // A plan with an empty name still gets a numbered title, using the row's i
                        // + 1 and an empty name instead of the plan's RootNo.
                        if ((fpl != null) && (fpl.FlightName.length() > 0)) {
                            itemTitle = String.format(ApplicationUtil.getResString(R.string.select_fpl_item_format), fpl.RootNo, fpl.FlightName);
                        } else {
                            itemTitle = String.format(ApplicationUtil.getResString(R.string.select_fpl_item_format), i + 1, "");
                        }
                        commonCell.commonStr = itemTitle;
                        commonCell.setIsVisible(true);
                        commonCell.setIsEnableDelete(true);
                    }
                }
            }
        }
        return;
    }

    /**
     * Shows one text field for the plan name, prefilled with the current name or the default
     * resource name; Setting checks the text against EXPRESSION_PATTERN_NAME, stores it in fplInfo
     * and reports the plan, Cancel reports null; fplInfo must be non-null.
     */
    public static void editFlightPlan(TransFlightPlanInfo fplInfo,
                                      Activity anActivity,
                                      final OnEditFplListener aListener) {
        final OnEditFplListener finalListener = aListener;
        final TransFlightPlanInfo fplTmpInfo= fplInfo;
        final WeakReference<Activity> parentRef = new WeakReference<Activity>(anActivity);
        try {
            final ArrayList<ItemBase> itemList = new ArrayList<>();
            ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);

            TableAlertTextFieldCell fplNameCell = new TableAlertTextFieldCell(anActivity, true, 32);
            fplNameCell.titleStr = ApplicationUtil.getResString(R.string.edit_fpl_cell_fpl_name);
            fplNameCell.hintStr = ApplicationUtil.getResString(R.string.edit_fpl_cell_fpl_name_placeholder);
            if ((fplTmpInfo.FlightName != null) && (fplTmpInfo.FlightName.length() > 0)) {
                fplNameCell.editTextValue = fplTmpInfo.FlightName;
            } else {
                fplNameCell.editTextValue = ApplicationUtil.getResString(R.string.flight_plan_default_name);
            }
            fplNameCell.maxLength = RSAVI1ADefine.N_NAME_MAX_LEN;
            itemList.add(fplNameCell);


            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.edit_fpl_title);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);
            dlgBuilder.setView(dlgListView);

            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finalListener != null) {
                        finalListener.onEditFlightplan(null,false);
                    }
                }
            });

            dlgBuilder.setPositiveButton(ApplicationUtil.getResString(R.string.button_setting), null);

            dlgBuilder.setCancelable(false);

            final AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg, anActivity);

            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));

            dlg.show();

            final WeakReference<AlertDialog> dlgRef = new WeakReference<AlertDialog>(dlg);
            dlgListView.post(new Runnable() {
                @Override
                public void run() {
                    if (dlgRef != null){
                        AlertDialog dlg = dlgRef.get();
                        if (dlg != null){
                            dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        }
                    }
                }
            });

            Button button = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tempName = "";
                    // With the single text field row built above, the pattern check runs once
                    // against the edited name, and a mismatch shows an alert and keeps the dialog
                    // open.
                    for (int i = 0; i < itemList.size(); i++) {

                        if (itemList.get(i) instanceof TableAlertTextFieldCell) {
                            TableAlertTextFieldCell fplNameCell = (TableAlertTextFieldCell) itemList.get(i);
                            tempName = fplNameCell.editTextValue;
                        }
                        Pattern p1 = Pattern.compile(RSAVI1ADefine.EXPRESSION_PATTERN_NAME);
                        Matcher matcher1 = p1.matcher(tempName);
                        if(!matcher1.matches()){
                            showAlertInputError(ApplicationUtil.getResString(R.string.msg_err_input_name),parentRef);
                            return;
                        }
                    }
                    // The caller's plan object is changed in place before the listener is
                    // notified, so the listener receives the same instance it passed in.
                    fplTmpInfo.FlightName = tempName;
                    if (finalListener != null) {
                        dlg.dismiss();
                        finalListener.onEditFlightplan(fplTmpInfo,false);
                    }
                }
            });

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in editFlightPlan()!");
            CommonLogging.logger(ex);
        }
    }

    /**
     * Shows add, insert and delete rows and reports EditFplWptSelectAction.fromValue of the tapped
     * position, so the rows must stay in the order of the enum's values; Cancel reports null.
     */
    public static void showEditFplTapExistWptActionWithVc(Activity anActivity,  final OnEditFplWptWithMarkerListener aListener) {
        final OnEditFplWptWithMarkerListener finalListener = aListener;
        final WeakReference<Activity> parentRef = new WeakReference<Activity>(anActivity);
        try {
            final ArrayList<ItemBase> itemList = new ArrayList<>();
            ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);
            TableAlertCommonTextViewCell addCell = new TableAlertCommonTextViewCell(anActivity,R.layout.cell_common_text_view,R.id.commonTextView);
            addCell.commonStr = ApplicationUtil.getResString(R.string.select_edit_fpl_exist_marker_action_add);
            itemList.add(addCell);

            TableAlertCommonTextViewCell insertCell = new TableAlertCommonTextViewCell(anActivity,R.layout.cell_common_text_view,R.id.commonTextView);
            insertCell.commonStr = ApplicationUtil.getResString(R.string.select_edit_fpl_exist_marker_action_insert);
            itemList.add(insertCell);

            TableAlertCommonTextViewCell deleteCell = new TableAlertCommonTextViewCell(anActivity,R.layout.cell_common_text_view,R.id.commonTextView);
            deleteCell.commonStr = ApplicationUtil.getResString(R.string.select_edit_fpl_exist_marker_action_delete);
            itemList.add(deleteCell);

            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.select_edit_fpl_exist_marker_action_title);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);

            dlgBuilder.setView(dlgListView);

            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finalListener != null){
                        finalListener.onEditFplWpt(null);
                    }
                }
            });

            dlgBuilder.setCancelable(false);

            final AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg, anActivity);

            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));

            dlg.show();

            dlgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if(finalListener != null) {
                        dlg.dismiss();
                        // Dismisses first and then reports, so the listener can open another
                        // dialog without this one still on screen.
                        finalListener.onEditFplWpt(EditFplWptSelectAction.fromValue(position));
                    }
                }
            });
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in showEditFplTapExistWptActionWithVc()!");
            CommonLogging.logger(ex);
        }
    }

    /**
     * Shows one row per entry of indexes with a one-based title, stores the zero-based index on
     * each row, and reports actKind with the stored index on tap, or null and -1 on Cancel.
     */
    public static void showEditFplSelectIndexOfFplWithVc(Activity anActivity, final EditFplWptSelectAction actKind, final ArrayList<Integer> indexes, final OnSelectIndexOfFplListener aListener) {
        final OnSelectIndexOfFplListener finalListener = aListener;
        final WeakReference<Activity> parentRef = new WeakReference<Activity>(anActivity);
        final HashMap<String, Object> finalMap = new HashMap<String, Object>();
        try {
            final ArrayList<ItemBase> itemList = new ArrayList<>();
            ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);
            Integer anIndexObj = 0;
            int numIdx = indexes.size();
            for (int i=0;i<numIdx;i++){
                String itemTitle;
                anIndexObj = indexes.get(i);
                // A null entry gets an empty title and stores -1, so tapping its row reports -1
                // just as Cancel does.
                if (anIndexObj != null && anIndexObj instanceof Integer){
                    itemTitle = String.format(ApplicationUtil.getResString(R.string.select_wpt_index_name),anIndexObj + 1);
                }else{
                    itemTitle = "";
                    anIndexObj = -1;
                }
                TableAlertCommonTextViewCell numCell = new TableAlertCommonTextViewCell(anActivity,R.layout.cell_common_text_view,R.id.commonTextView);
                numCell.commonStr = itemTitle;
                numCell.addOption(MS2ITableDialogHelper.OPT_KEY_NUMBER,anIndexObj);
                itemList.add(numCell);
            }

            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.select_edit_fpl_wpt_index);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);

            dlgBuilder.setView(dlgListView);

            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finalListener != null){
                        finalListener.onSelectIndexOfFpl(null,-1);
                    }
                    AlertDialog dlg = (AlertDialog) finalMap.get(FINAL_MAP_KEY_DIALOG);
                    if (dlg != null){
                        dlg.dismiss();
                    }
                }
            });

            dlgBuilder.setCancelable(false);

            final AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg, anActivity);

            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));

            dlg.show();
            finalMap.put(FINAL_MAP_KEY_DIALOG, dlg);

            dlgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Defaults to -1 when the position falls outside the item list; otherwise the
                    // row's stored index is reported, for example 4 for a row titled with 5.
                    Integer numSelected = -1;
                    if (itemList != null && itemList.size() > position) {
                        ItemBase item = itemList.get(position);
                        numSelected = (Integer)item.getOptionObj(MS2ITableDialogHelper.OPT_KEY_NUMBER);

                    }
                    if (finalListener != null){
                        finalListener.onSelectIndexOfFpl(actKind,numSelected.intValue());
                    }
                    AlertDialog dlg = (AlertDialog) finalMap.get(FINAL_MAP_KEY_DIALOG);
                    if (dlg != null){
                        dlg.dismiss();
                    }
                }
            });
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                    finalMap.clear();
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in showEditFplSelectIndexOfFplWithVc()!");
            CommonLogging.logger(ex);
        }
    }

    public static interface OnSelectFilePathListener {
        void onSelectPath(String path, String fileName);
    }
    /**
     * Asks for a file name and reports the completed save path with the typed name, or null for
     * both on Cancel; returns without a callback when the activity or listener is null.
     */
    public static void getSaveDataPath(final Activity anActivity, final String extStr, final String defaultFileBaseName, final RSAVI1IFileUtil.DIR_APP_TYPE aDirKind, final OnSelectFilePathListener aListener) {
        if (anActivity == null || aListener == null) return;
        String defaultFileName = defaultFileBaseName;
        // A null or empty base name falls back to DEFAULT_DATA_FILE_NAME for the data directory,
        // DEFAULT_SETTING_FILE_NAME for the setting directory, and "temp" for any other directory
        // kind.
        if (defaultFileName == null || defaultFileName.length() <= 0) {
            if (aDirKind == RSAVI1IFileUtil.DIR_APP_TYPE.kDIR_APP_DATA) {
                defaultFileName = RSAVI1IFileUtil.DEFAULT_DATA_FILE_NAME;
            }else if (aDirKind == RSAVI1IFileUtil.DIR_APP_TYPE.kDIR_APP_SETTING){
                defaultFileName = RSAVI1IFileUtil.DEFAULT_SETTING_FILE_NAME;
            }else{
                defaultFileName = "temp";
            }
        }
        final WeakReference<Activity> finalActRef = new WeakReference<Activity>(anActivity);
        final String finalExtStr = extStr;
        final OnSelectFilePathListener listenerFinal = aListener;
        final RSAVI1IFileUtil.DIR_APP_TYPE dirType = aDirKind;
        try {
            ArrayList<ItemBase> itemList = new ArrayList<>();

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);


            TableAlertTextFieldCell wptNameCell = new TableAlertTextFieldCell(anActivity, true, 32);
            wptNameCell.titleStr = ApplicationUtil.getResString(R.string.item_name_file_name);
            wptNameCell.hintStr = ApplicationUtil.getResString(R.string.item_placeholder_file_name);
            wptNameCell.editTextValue = defaultFileName;
            itemList.add(wptNameCell);

            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = ApplicationUtil.getResString(R.string.dlg_title_input_save_file);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            final ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);

            dlgBuilder.setView(dlgListView);

            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listenerFinal != null) {
                        listenerFinal.onSelectPath(null, null);
                    }
                }
            });

            dlgBuilder.setPositiveButton(ApplicationUtil.getResString(R.string.button_setting), null);

            dlgBuilder.setCancelable(false);
            final AlertDialog dlg = dlgBuilder.create();
            // Called with a null show listener, unlike createEditWaypointDlg, so no extra work
            // runs when the dialog appears.
            DialogUtil.setDlgButtonScale(dlg, anActivity, null);
            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));

            dlg.show();

            final WeakReference<AlertDialog> dlgRef = new WeakReference<AlertDialog>(dlg);
            // Same window flag clearing as in the waypoint dialog, letting the keyboard open for
            // the file name field.
            dlgListView.post(new Runnable() {
                @Override
                public void run() {
                    if (dlgRef != null){
                        AlertDialog dlg = dlgRef.get();
                        if (dlg != null){
                            dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        }
                    }
                }
            });

            Button button = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tempName = null;
                    do {
                        // Only row 0 is read; if it is not a text field cell the name stays null
                        // and the empty-name alert is shown.
                        if (itemList.size() > 0 && itemList.get(0) instanceof TableAlertTextFieldCell) {
                            TableAlertTextFieldCell wptNameCell = (TableAlertTextFieldCell) itemList.get(0);
                            tempName = wptNameCell.editTextValue;
                        }
                        if (tempName != null && tempName.length() > 0) {
                            // The typed name, extension and directory kind are combined into a
                            // path; a null or empty result is treated as a name already in use and
                            // the dialog stays open with an alert.
                            String savePath = RSAVI1IFileUtil.completeFilePathWithUserInputStr(tempName, finalExtStr, dirType);
                            if (savePath != null && savePath.length() > 0) {
                                if (listenerFinal != null) {
                                    listenerFinal.onSelectPath(savePath, tempName);
                                }
                                if (dlgRef != null) {
                                    AlertDialog dlg = dlgRef.get();
                                    if (dlg != null) {
                                        dlg.dismiss();
                                    }
                                }
                            }else {
                                // The activity is taken from the weak reference and may be null
                                // when passed to the alert.
                                Activity act = finalActRef.get();
                                AlertUtil.showAlert(act,
                                        ApplicationUtil.getResString(R.string.msg_title_err),
                                        ApplicationUtil.getResString(R.string.err_msg_file_name_used),
                                        ApplicationUtil.getResString(R.string.button_ok), null);
                            }
                        } else {
                            Activity act = finalActRef.get();
                            AlertUtil.showAlert(act,
                                    ApplicationUtil.getResString(R.string.msg_title_err),
                                    ApplicationUtil.getResString(R.string.err_msg_file_name_empty),
                                    ApplicationUtil.getResString(R.string.button_ok), null);
                            return;
                        }
                    } while(false);
                    return;

                }
            });

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                }
            });

        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in getSaveDataPath()!");
            CommonLogging.logger(ex);
        }
    }

    public static interface OnSelectFileDeletableListener {
        void onSelectPath(String selectedPath, boolean needToDelete);
    }
    /**
     * Lists the files found in the directory of dirType with its extension, reports the tapped
     * file's path, or null on Cancel, and when needDeletable is set lets a long press delete a
     * file after confirmation.
     */
    public static void selectDocFile(Activity anActivity, String extStr, String titleStr, String nullMsg, RSAVI1IFileUtil.DIR_APP_TYPE dirType, boolean needDeletable, final OnSelectFileDeletableListener aListener) {
        final OnSelectFileDeletableListener finalListener = aListener;
        final WeakReference<Activity> parentRef = new WeakReference<Activity>(anActivity);
        try {
            boolean isEmpty = false;
            final ArrayList<File> targetFiles = FileUtil.searchFiles(dirType.getDirPath(), dirType.getExtName());
            if (targetFiles == null || targetFiles.size() <= 0) {
                isEmpty = true;
            }
            final ArrayList<ItemBase> itemList = new ArrayList<>();
            // With no files the list shows a single row holding nullMsg with deletion disabled;
            // targetFiles has no entries then, so tapping it reports nothing.
            if (isEmpty) {
                TableAlertCommonTextViewCell commonCell = new TableAlertCommonTextViewCell(anActivity, R.layout.cell_common_text_view, R.id.commonTextView);
                commonCell.commonStr = nullMsg;
                commonCell.setIsEnableDelete(false);
                itemList.add(commonCell);
            } else {
                for (int i = 0; i < targetFiles.size(); i++) {
                    File fileOne = targetFiles.get(i);
                    if (fileOne == null) continue;
                    TableAlertCommonTextViewCell commonCell = new TableAlertCommonTextViewCell(anActivity, R.layout.cell_common_text_view, R.id.commonTextView);
                    commonCell.commonStr = StringUtil.getFileNameWithoutExt(fileOne.getName());
                    commonCell.setIsEnableDelete(true);
                    itemList.add(commonCell);
                }
            }

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);

            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;

            // A null or empty titleStr leaves an empty title string, and the span then covers a
            // zero-length range.
            String dialogTitleStr = "";
            if (titleStr != null && titleStr.length() > 0) {
                dialogTitleStr = titleStr;
            }
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            final ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);

            dlgBuilder.setView(dlgListView);

            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), null);

            dlgBuilder.setCancelable(false);

            final AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg, anActivity);

            dlg.show();

            Button button = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
            // Replaces the builder's null handler after show(), dismissing the dialog and
            // reporting a null path with needToDelete false.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalListener != null) {
                        dlg.dismiss();
                        finalListener.onSelectPath(null,false);
                    }

                }
            });

            dlgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                // 点击事件
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The position must lie within targetFiles; any out-of-range tap breaks out
                    // without a callback and leaves the dialog open.
                    do {
                        if (position < 0) break;
                        if (targetFiles == null) break;
                        if (position >= targetFiles.size()) break;
                        File fileOne = targetFiles.get(position);

                        String filePath = null;
                        if (fileOne != null) {
                            filePath = fileOne.getPath();
                        }
                        if (finalListener != null){
                            dlg.dismiss();
                            // This tap handler always reports needToDelete false; the long-press
                            // path deletes files itself and does not notify the listener.
                            finalListener.onSelectPath(filePath,false);
                        }
                    }while(false);
                }
            });

            if (needDeletable) {
                dlgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                                   final int position, long id) {
                        // A long press needs the position inside both targetFiles and itemList and
                        // a row with deletion enabled; otherwise it returns false and leaves the
                        // event unconsumed.
                        do {
                            if (position < 0) break;
                            if (targetFiles == null) break;
                            if (position >= targetFiles.size()) break;
                            if (itemList == null) break;
                            if (position >= itemList.size()) break;

                            ItemBase item = itemList.get(position);
                            if (item.getIsEnableDelete() == false) break;

                            final File deleteFile = targetFiles.get(position);

                            Activity parent = null;
                            if (parentRef != null) {
                                parent = parentRef.get();
                            }
                            String msg = String.format(ApplicationUtil.getResString(R.string.dlg_msg_fmt_delete_confirm), deleteFile.getName());
                            AlertUtil.showAlert(parent,
                                    ApplicationUtil.getResString(R.string.msg_title_confirm),
                                    msg,
                                    ApplicationUtil.getResString(R.string.button_ok),
                                    ApplicationUtil.getResString(R.string.button_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface anInterface, int i) {
                                            switch (i) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    final File deleteFile = targetFiles.get(position);
                                                    // When the delete fails, the failure is logged with
                                                    // the file path and both lists stay unchanged.
                                                    if (FileUtil.deleteFile(deleteFile) != true) {
                                                        CommonLogging.logger(0, TAG, String.format("File delete ERROR:%s", deleteFile.getPath()));
                                                        break;
                                                    }
                                                    // Removing the same position from itemList and
                                                    // targetFiles keeps row i pointing at file i for
                                                    // later taps.
                                                    itemList.remove(position);
                                                    targetFiles.remove(position);

                                                    // The adapter is emptied, refilled from itemList and
                                                    // redrawn so the deleted row disappears without
                                                    // rebuilding the dialog.
                                                    adapter.clear();
                                                    adapter.addAll(itemList);
                                                    adapter.notifyDataSetChanged();
                                                    break;
                                            }
                                            return;
                                        }
                                    });
                            return true;
                        } while (false);
                        return false;
                    }
                });

            }

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                }
            });

        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in selectDocFile()!");
            CommonLogging.logger(ex);
        }
    }

    /**
     * Shows one SubtypeCell per entry of subtypesList and reports the tapped entry before
     * dismissing; Cancel closes the dialog without any callback.
     */
    public static void createSelectSubtypeDlg(Activity anActivity, final OnSubtypeSelectListener aListener,
                                              final ArrayList<Spinner1LineData> subtypesList) {
        final OnSubtypeSelectListener finalListener = aListener;
        final ArrayList<Spinner1LineData> fSubtypesList = subtypesList;
        try {
            final ArrayList<ItemBase> itemList = new ArrayList<>();
            ListAdapter adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(anActivity);

            for (int i=0; i<subtypesList.size();i++){
                SubtypeCell subtypeCell = new SubtypeCell(anActivity);
                subtypeCell.mSubtypeInfo = subtypesList.get(i);
                itemList.add(subtypeCell);
            }
            float dimensionVal = DisplayUtil.getScaledPixels(anActivity, anActivity.getWindowManager());
            float density = anActivity.getResources().getDisplayMetrics().scaledDensity;
            String dialogTitleStr = " ";
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(dialogTitleStr);
            AbsoluteSizeSpan headerTextSizeSpan = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * dimensionVal * density));
            ssBuilder.setSpan(headerTextSizeSpan, 0, dialogTitleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dlgBuilder.setTitle(ssBuilder);

            final ListView dlgListView = new ListView(anActivity);
            final WeakReference<ListView> lvRef = new WeakReference<ListView>(dlgListView);
            adapter = new ListAdapter(anActivity, anActivity.getWindowManager(), itemList, R.layout.rowdata_twoline, false);
            dlgListView.setAdapter(adapter);
            dlgListView.setScrollingCacheEnabled(false);
            dlgBuilder.setNegativeButton(ApplicationUtil.getResString(R.string.button_cancel), null);

            dlgBuilder.setView(dlgListView);

            dlgBuilder.setCancelable(false);

            final AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg, anActivity);

            dlgListView.setTag(new WeakReference<AlertDialog>(dlg));

            dlg.show();

            dlgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (finalListener != null){
                        // Rows are added one per subtype in list order, so position i indexes
                        // subtypesList directly.
                        finalListener.onSelectSubtype(fSubtypesList.get(i));
                    }
                    dlg.dismiss();
                }
            });

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtil.clearListViewResources(lvRef, itemList);
                }
            });
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in createSelectSubtypeDlg()!");
            CommonLogging.logger(ex);
        }
    }
}
