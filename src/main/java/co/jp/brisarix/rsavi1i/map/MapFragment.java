/*
 * Shows the waypoints, flight-plan routes and direct-to point held in the shared FlightPlanManager
 * as map markers and lines. It lets the user edit them in one of three modes and moves them to and
 * from a radio over Bluetooth and to and from XML files. Menu choices, long presses, marker taps
 * and info-window taps are dispatched on nowMode to mode-prefixed handlers, and each edit ends by
 * rebuilding the affected marker kinds from FlightPlanManager through the update...ByFplMan
 * methods. Waypoint markers must be rebuilt before route lines, because lines are assembled from
 * the waypoint markers already on the map. File work runs on UseXmlTask with read or write cores
 * and finishes in listener callbacks. Imports first snapshot the current data to an XML string so
 * a failed or discarded import can be rolled back, and the single mTempProgDlg field holds
 * whichever wait dialog is open.
 */
package co.jp.brisarix.rsavi1i.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.command.civbluk.CivBulkCommand;
import co.jp.brisarix.library.communication.BluetoothService;
import co.jp.brisarix.library.listener.CommonIf;
import co.jp.brisarix.library.map.BaseMapFragment;
import co.jp.brisarix.library.map.DoubleXY;
import co.jp.brisarix.library.map.LineDrawer;
import co.jp.brisarix.library.map.MapDef;
import co.jp.brisarix.library.map.MarkerCustomTag;
import co.jp.brisarix.library.map.MarkerInfoGetterFixed;
import co.jp.brisarix.library.map.MarkerInfoGetterMoveable;
import co.jp.brisarix.library.map.MarkerKindSetting;
import co.jp.brisarix.library.map.MyPosGetterAndroidLocation;
import co.jp.brisarix.library.notification.alert.AlertUtil;
import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.toast.CustomToast;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.DialogUtil;
import co.jp.brisarix.library.util.DisplayUtil;
import co.jp.brisarix.library.util.FileUtil;
import co.jp.brisarix.library.util.StringUtil;
import co.jp.brisarix.library.xml.CommonWorkerThreadDef;
import co.jp.brisarix.library.xml.UseXmlCoreBase;
import co.jp.brisarix.library.xml.UseXmlTask;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.MainActivity;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine.MODE_KIND_MS2AMAP;
import co.jp.brisarix.rsavi1i.command.civ.DirectToInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.command.civbulk.GetFlightPlnInfoCmd;
import co.jp.brisarix.rsavi1i.command.civbulk.SetDirectToInfoCmd;
import co.jp.brisarix.rsavi1i.command.civbulk.SetSendFinishCmd;
import co.jp.brisarix.rsavi1i.command.civbulk.SetTransFlightPlanInfoCmd;
import co.jp.brisarix.rsavi1i.data.AppSettings.Ms2aAppSettingsManager;
import co.jp.brisarix.rsavi1i.data.BasicSettings.Ms2aBasicSettingsManager;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;
import co.jp.brisarix.rsavi1i.notification.MS2ITableDialogHelper;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;
import co.jp.brisarix.rsavi1i.util.RSAVI1IFileUtil;
import co.jp.brisarix.rsavi1i.util.RSAVI1IFileUtil.DIR_APP_TYPE;
import co.jp.brisarix.rsavi1i.xml.ReadAppSettingsCore;
import co.jp.brisarix.rsavi1i.xml.ReadFplCore;
import co.jp.brisarix.rsavi1i.xml.ReadFplManCore;
import co.jp.brisarix.rsavi1i.xml.ReadGpxCore;
import co.jp.brisarix.rsavi1i.xml.ReadXmlCommonDef;
import co.jp.brisarix.rsavi1i.xml.WriteAppSettingsCore;
import co.jp.brisarix.rsavi1i.xml.WriteFplManCore;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseMapFragment, which supplies markerMan, lineMan, mgMap and the long-press, drag and
 * tap hooks overridden below; every kind id passed to those managers is a MARKER_KIND_MS2IMAP
 * value.
 */
public class MapFragment extends BaseMapFragment {
    private static final String TAG = "MapFragment";

    /**
     * Marker kinds this screen draws. getValue() is stored as MarkerCustomTag.kindId and
     * LineDrawer.kindId and passed to markerMan and lineMan to show, hide or remove a whole kind
     * at once. kMARKER_KIND_MAX is not a kind but the count returned by getMarkerKindSettingNum,
     * so the real kinds occupy the consecutive values 0 to 4 below it.
     */
    public static enum MARKER_KIND_MS2IMAP {
        kMARKER_KIND_MYPOSITION(0), // マイポジション
        kMARKER_KIND_WAYPOINT(1), // ウェイポイント
        kMARKER_KIND_MOVEABLE(2), // 移動マーカー
        kMARKER_KIND_FLIGHT_PLAN(3), // フライトプラン
        kMARKER_KIND_DIRECT_TO(4), // ダイレクトトゥ
        kMARKER_KIND_MAX(5);

        private int value = 0;

        private MARKER_KIND_MS2IMAP(int n) {
            this.value = n;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over values(); any number that is not a declared value, e.g. a kindId of
         * 7, gives null, which getMarkerSetting and doTapOfMarker check for before using the
         * result.
         */
        @Nullable
        public static MARKER_KIND_MS2IMAP fromValue(int val) {
            for (MARKER_KIND_MS2IMAP value : MARKER_KIND_MS2IMAP.values()) {
                if (value.getValue() == val) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Ids of the startup menu entries as delivered by MS2ITableDialogHelper.dispStartUpMenuDialog;
     * onSelectStartupMenu compares the received Integer with getValue() directly.
     */
    public static enum STARTUP_MENU {
        kSTARTUP_MENU_RADIO(0), // ラジオから読み込み
        kSTARTUP_MENU_FILES(1), // ファイルから読み込み
        kSTARTUP_MENU_NEW(2), // 新規作成
        kSTARTUP_MENU_BLE(3); // bluetooth検索画面

        private int value = 0;

        private STARTUP_MENU(int n) {
            this.value = n;
        }

        public int getValue() {
            return value;
        }

        @Nullable
        public static STARTUP_MENU fromValue(int val) {
            for (STARTUP_MENU value : STARTUP_MENU.values()) {
                if (value.getValue() == val) {
                    return value;
                }
            }
            return null;
        }
    }

    public static enum TYPE_TRANS_DATA {
        kTYPE_TRANS_DATA_WPT,
        kTYPE_TRANS_DATA_FPL,
        kTYPE_TRANS_DATA_GROUP_NAME
    }

    /**
     * Kind of radio exchange last started from this screen; onSelectMenuInfo and
     * createAlertSendDirectToPoint assign it to cmdType just before starting a send or a read.
     */
    public static enum COMMAND_SEND_TYPE {
        kCOMMAND_TYPE_NONE,
        kCOMMAND_TYPE_SEND_WPTINFO,
        kCOMMAND_TYPE_SEND_FPLINFO,
        kCOMMAND_TYPE_READ_WPTINFO,
        kCOMMAND_TYPE_READ_FPLINFO,
        kCOMMAND_TYPE_SEND_DIRECTINFO
    }

    /**
     * Map center and zoom that onMapDispStateError falls back to when the base class cannot
     * display its saved map state.
     */
    private static final double MS2I_DEFAULT_LAT = 37.671406f;
    private static final double MS2I_DEFAULT_LON = -100.22991869598627;
    private static final float MS2I_DEFAULT_ZOOM = 4.7247124f;

    private int latestMarkerId = 0;
    private int latestLineId = 0;

    /**
     * Shared slot for the wait dialog of whichever radio command or file task is running. Each
     * finishing callback dismisses it and sets it back to null, so a new dialog stored here
     * replaces the reference to any older one.
     */
    private AlertDialog mTempProgDlg = null;
    /**
     * Startup menu dialog handed back by the selection callback. It is non-null while that menu is
     * open, which makes showStartupMenuDlgIfFirst skip opening another; the file, New and
     * confirmed radio-read paths dismiss it and clear it.
     */
    private AlertDialog mStartMenuDlg = null;
    private Handler mHandler = new Handler();

    /**
     * Current editing mode. Every map event handler switches on it, and it changes only inside
     * selectModeTab after the old mode's finish step agrees.
     */
    private MODE_KIND_MS2AMAP nowMode = MODE_KIND_MS2AMAP.kMODE_KIND_EDIT_WPT;
    /**
     * The user's show/hide choice per kind. Redraws and mode changes restore visibility from these
     * flags, and onUpdateMenuInfos reads them so each ON/OFF pair offers only the item that would
     * change the flag.
     */
    private boolean dispWptFlg = true;
    private boolean dispFplFlg = true;
    private boolean dispDirectToFlg = true;
    private COMMAND_SEND_TYPE cmdType = COMMAND_SEND_TYPE.kCOMMAND_TYPE_NONE;
    /**
     * True until the first-run flow ends: by cancelling the startup menu, choosing New, confirming
     * a successful radio read, or an incoming file when the menu is next requested. While true,
     * cancelling a file choice reopens the startup menu.
     */
    private boolean startUpMenuFirstFlg = true;
    /**
     * Activity view carrying the OK and Cancel buttons for route editing; looked up in
     * doAfterResumeWork, shown by startEditFlightPlanOnMap and hidden again when route editing
     * ends through OK or Cancel.
     */
    private View fplNavigationBar = null;
    /**
     * XML copy of all FlightPlanManager data written by preImportSaveFplMan just before an import,
     * and read back by afterImportLoadFplMan to undo a failed or discarded import.
     */
    private String beforeImportSaveXmlStr = null;
    /**
     * Set once a file arrives through mOnSelectVariousFileListener; showStartupMenuDlgIfFirst then
     * ends the first-run flow without showing the startup menu.
     */
    private boolean isAcceptedImportFirst = false;

    /**
     * Position of the mode button last pressed (0 for the waypoint button, 1 for the route button,
     * 2 for the direct-to button), stored before any mode switch is allowed; the exits from route
     * editing use it to return to that same button.
     */
    private int modeIndex; //メニュー用

    /**
     * Registers the waypoint, direct-to and flight-plan kinds as the base class's dense target
     * kinds, clearing the list first so exactly these three are registered. It passes 12.0 for
     * both the latitude and the longitude range, turns on automatic saving of the map position,
     * and attaches an Android location source for the user's own position.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clearDenseTargetKindIds();
        addDenseTargetKindId(MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue());
        addDenseTargetKindId(MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
        addDenseTargetKindId(MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());

        setDenseLatLngPlusMinusRange(12.0, 12.0);
        setIsAutoSaveLatLng(true);

        attachMyPosGetter(new MyPosGetterAndroidLocation(getActivity()));

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Falls back to the fixed default center and zoom when the base class reports that the map
     * state cannot be displayed.
     */
    @Override
    protected void onMapDispStateError() {
        changeMapCenter(MS2I_DEFAULT_LAT, MS2I_DEFAULT_LON, MS2I_DEFAULT_ZOOM);
    }

    // スタートアップメニュー画面表示
    private void showSelectStartUpMenuCell() {

        // Reopening the menu, including from the options menu, puts the screen back into the
        // first-run state so whichever action is chosen can end the flow again. The dialog
        // reference is only known in the callback, so mStartMenuDlg is stored there; a null menuId
        // means the menu was cancelled, which ends the flow and enters waypoint editing.
        startUpMenuFirstFlg = true;

        MS2ITableDialogHelper.dispStartUpMenuDialog(getActivity(),
                new MS2ITableDialogHelper.OnStartupMenuSelectListener() {
                    @Override
                    public void onSelectStartMenu(Integer menuId, AlertDialog dlg) {

                        mStartMenuDlg = dlg;

                        if (menuId == null) {
                            // キャンセル時
                            startUpMenuFirstFlg = false;
                            modeEditWpt_startModeFrom(nowMode);
                        } else {
                            onSelectStartupMenu(menuId);
                        }

                    }
                });
    }

    /**
     * Dispatches one startup menu choice. The radio choice leaves the menu open, because
     * readFlightPlans checks the Bluetooth link and asks for confirmation first, and only closes
     * the menu once the read is confirmed. File and New close it at once, and the Bluetooth choice
     * leaves it open while MainActivity shows the device dialog.
     */
    private void onSelectStartupMenu(Integer menuId) {

        // menuId is an Integer, so == with an int unboxes it; a null menuId never reaches here
        // because showSelectStartUpMenuCell handles the cancel case first.
        if (menuId == STARTUP_MENU.kSTARTUP_MENU_RADIO.getValue()) {
            //ラジオから読み込み
            readFlightPlans();
        } else if (menuId == STARTUP_MENU.kSTARTUP_MENU_FILES.getValue()) {
            //ファイルから開く
            if (mStartMenuDlg != null) {
                mStartMenuDlg.dismiss();
                mStartMenuDlg = null;
            }
            // With the menu closed, cancelling the file list reopens the startup menu through
            // onSelectLoadDataMenu while startUpMenuFirstFlg is still true.
            onSelectLoadDataMenu();
        } else if (menuId == STARTUP_MENU.kSTARTUP_MENU_NEW.getValue()) {
            //新規作成
            if (mStartMenuDlg != null) {
                mStartMenuDlg.dismiss();
                mStartMenuDlg = null;
            }

            // Starting a new plan enters waypoint editing and ends the first-run flow.
            modeEditWpt_startModeFrom(nowMode);
            startUpMenuFirstFlg = false;
        } else if (menuId == STARTUP_MENU.kSTARTUP_MENU_BLE.getValue()) {
            ((MainActivity) getActivity()).dispBtDialog();
        }
    }

    /**
     * 初回起動時にのみスタートアップメニューを出す.
     * メニュー選択ダイアログが表示された場合にtrueを返す.
     */
    public boolean showStartupMenuDlgIfFirst() {
        // Returns true whenever the first-run flow is pending and no menu is open, including the
        // case where an incoming file has already ended the flow and no menu is shown at all.
        // Returns false once the flow is over or while the menu is up.
        CommonLogging.logger(1, TAG, "showStartupMenuDlgIfFirst★");
        boolean result = false;
        if (startUpMenuFirstFlg && mStartMenuDlg == null) {
            if (!isAcceptedImportFirst) {
                showSelectStartUpMenuCell();
            } else {
                startUpMenuFirstFlg = false;
            }
            result = true;
        }
        return result;
    }

    /**
     * Fills FlightPlanManager with generated data: 20 waypoints for each group from 1 to
     * N_GROUP_MAX_NUM, one route per route number whose first 10 entries come from
     * getMarkerWptInfo, and a direct-to point copied from the first route waypoint. It then
     * redraws all three kinds.
     */
    private void showTestData() {
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        boolean dTopFlg = true;

        for (short wGrp = 1; wGrp <= RSAVI1ADefine.N_GROUP_MAX_NUM; wGrp++) {

            for (int wptId = 1; wptId <= 20; wptId++) {
                TransWayPointInfo dInfo = new TransWayPointInfo();
                dInfo.setGroupNo(wGrp);
                // Name and position come from the loop counters; e.g. group 3, waypoint 5 becomes
                // "g03_w05" at latitude 3 and longitude 3 + 0.04 × 5, about 3.2, with waypoint
                // type 3 + 15 = 18.
                dInfo.setWaypointName(String.format("g%02d_w%02d", wGrp, wptId));
                dInfo.setChNo(wptId);
                dInfo.setdLatitude(wGrp);
                dInfo.setdLongitude(wGrp + 0.04f * wptId);
                dInfo.setMagDeviation(RSAVI1ICommandUtil.makeMagDevValueByAngle((short) wptId, (short) 69));
                dInfo.setWaypointType((short) (wGrp + 15));
                fplMan.setWptInfo(dInfo);
                // Links each waypoint through markerIconCtl.setRelationByWaypoint to the number
                // wptId - 1, which runs from 0 to 19 within every group.
                Ms2aAppSettingsManager.sharedInstance().markerIconCtl
                        .setRelationByWaypoint(dInfo, wptId - 1);
            }
        }

        for (short wRootNo = 1; wRootNo <= RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM; wRootNo++) {
            TransFlightPlanInfo fInfo = new TransFlightPlanInfo();
            fInfo.setRootNo(wRootNo);
            fInfo.setFlightName(String.format("FPL%02d", wRootNo));

            for (int i = 0; i < 10; i++) {
                // Number passed to getMarkerWptInfo: route 1 takes 1 to 10, route 2 takes 21 to
                // 30, so each route draws from its own block of 20 numbers.
                int wIndex = i + 1 + (wRootNo - 1) * 20;

                TransWayPointInfo wWayPoint = fplMan.getMarkerWptInfo(wIndex);
                fInfo.appendWpt(wWayPoint);
                // The 10 entries of every route get the angles 0, 2, 4 up to 18.
                fInfo.AngleArray.set(i, i * 2);

                // dTopFlg lets only the first waypoint of route 1 become the direct-to point.
                if (dTopFlg) {
                    dTopFlg = false;
                    DirectToInfo dTo = new DirectToInfo();
                    dTo.setdLatitude(wWayPoint.dLatitude);
                    dTo.setdLongitude(wWayPoint.dLongitude);
                    dTo.setMagDeviation(RSAVI1ICommandUtil.makeMagDevValueByAngle((short) 10, (short) 69));
                    dTo.setAngle(10);
                    dTo.setName("directTo");

                    // ダイレクト情報を設定
                    fplMan.setDirectToInfo(dTo);
                }
            }

            // 指定idに設定する
            fplMan.setFplInfo(fInfo);
        }

        // Waypoint markers are rebuilt first because the route lines built next look up their
        // points among the existing waypoint markers.
        updateWptMarkerByFplMan(true, dispWptFlg, null);
        updateFlightPlanByFplMan(true, dispFplFlg);
        updateDirectToByFplMan(true, dispDirectToFlg);
    }

    /**
     * Runs after the base class's resume work. It finds the route-editing navigation bar, enables
     * long-press marker creation, wires the bar's OK and Cancel buttons, and registers with
     * MainActivity the listener that receives files opened from outside. Both buttons act only in
     * route-editing mode; in the other modes a press does nothing.
     */
    @Override
    protected void doAfterResumeWork() {
        super.doAfterResumeWork();

        this.fplNavigationBar = ((MainActivity) getActivity()).findViewById(R.id.fpl_navigation);

        // Long press is enabled here whatever nowMode is; selectModeTab switches it off again when
        // route editing starts.
        super.setMapLongpressMode(true);

        Button okBtn = (Button) ((MainActivity) getActivity()).findViewById(R.id.fpl_navi_okbtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (nowMode) {
                    case kMODE_KIND_EDIT_FPL:
                        modeEditFpl_onClickBtnOk();
                        break;
                    case kMODE_KIND_EDIT_WPT:

                        break;
                    case kMODE_KIND_DIRECT_TO:

                        break;
                    default:
                        CommonLogging.logger(0, TAG, "nowMode out of range");
                        break;
                }
            }
        });

        Button cancelBtn = (Button) ((MainActivity) getActivity()).findViewById(R.id.fpl_navi_cancelbtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (nowMode) {
                    case kMODE_KIND_EDIT_FPL:
                        modeEditFpl_onClickBtnCancel();
                        break;
                    case kMODE_KIND_EDIT_WPT:

                        break;
                    case kMODE_KIND_DIRECT_TO:

                        break;
                    default:
                        CommonLogging.logger(0, TAG, "nowMode out of range");
                        break;
                }
            }
        });


        Activity parent = getActivity();
        // The listener is registered only when the host is a MainActivity; the instanceof test
        // also covers a detached fragment, for which getActivity() returns null.
        if (null != parent && parent instanceof MainActivity) {
            MainActivity mainAct = (MainActivity)parent;
            mainAct.setSelectVariousFileListener(mOnSelectVariousFileListener);
        }
    }

    // メニュー情報
    public static enum MENU_ID_MS2AMAP {

        /**
         * Each constant's ordinal is both the item id given in onAddMenuInfos and, because items
         * are added in this order, the item's position in the menu. onUpdateMenuInfos and
         * onSelectMenuInfo depend on both, so an entry added here must also be added in the same
         * place in onAddMenuInfos. kMENU_ID_MAX is never added as an item.
         */
        kMENU_ID_PAIRING, // BluetoothDevice選択画面表示
        kMENU_ID_START_UP_MENU, // スタートアップメニュー表示
        kMENU_ID_WPT_DISP_ON, // ウェイポイントマーカーを表示
        kMENU_ID_WPT_DISP_OFF, // ウェイポイントマーカーを非表示
        kMENU_ID_FPL_DISP_ON, // フライトプランマーカーとフライトプランラインを表示
        kMENU_ID_FPL_DISP_OFF, // フライトプランマーカーとフライトプランラインを非表示
        kMENU_ID_DIRECT_TO_DISP_ON, // ダイレクトトゥマーカーを表示
        kMENU_ID_DIRECT_TO_DISP_OFF, // ダイレクトトゥマーカーを非表示
        kMENU_ID_DOWNLOAD_FPL, // flightPlanファイルのダウンロード→インポート
        kMENU_ID_WRITE_FPL, // flightPlanのデータをラジオに送る
        kMENU_ID_READ_FPL, // flightPlanのデータをラジオから読み込む
        kMENU_ID_LOAD_DATA, // データ読み込み
        kMENU_ID_SAVE_DATA, // データ書き出し
        kMENU_ID_LOAD_SETTING, // 設定読み込み
        kMENU_ID_SAVE_SETTING, // 設定書き出し
        kMENU_ID_LEGAL_NOTICES, // 利用条件
        kMENU_ID_SECURITY_POLICY, // プライバシーポリシー
        kMENU_ID_FINISH_APP, // アプリの終了
        kMENU_ID_MAX,

    }

    /**
     * Adds one item per entry, in ordinal order, with the ordinal as item id and all in group 0;
     * this order is what lets menu.getItem(position) and values()[itemId] line up later.
     */
    @Override
    protected void onAddMenuInfos(Menu menu, Resources res) {

        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_PAIRING.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_ble_connect));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_START_UP_MENU.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_startup_Menu));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_WPT_DISP_ON.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_disp_wpt_on));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_WPT_DISP_OFF.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_disp_wpt_off));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_FPL_DISP_ON.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_disp_fpl_on));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_FPL_DISP_OFF.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_disp_fpl_off));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_DIRECT_TO_DISP_ON.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_direct_to_on));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_DIRECT_TO_DISP_OFF.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_direct_to_off));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_DOWNLOAD_FPL.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_import));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_WRITE_FPL.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_write_fpl));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_READ_FPL.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_read_fpl));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_LOAD_DATA.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_load_data));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_SAVE_DATA.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_save_data));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_LOAD_SETTING.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_load_setting));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_SAVE_SETTING.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_save_setting));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_LEGAL_NOTICES.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_item_legal_notice));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_SECURITY_POLICY.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_item_security_policy));
        menu.add(0, MENU_ID_MS2AMAP.kMENU_ID_FINISH_APP.ordinal(), Menu.NONE, ApplicationUtil.getResString(R.string.map_menu_exit_application));

    }

    /**
     * Recomputes visibility every time the menu is prepared. In route editing every display, file
     * and radio item is hidden; in the other modes each ON/OFF pair shows only the item that
     * changes the current flag, e.g. with waypoints visible only the waypoint OFF item appears.
     * The legal, privacy and exit items are never changed here.
     */
    @Override
    protected void onUpdateMenuInfos(Menu menu, Resources res) {
        // Position 0 is the pairing item, which stays visible in every mode.
        menu.getItem(0).setVisible(true);

        if (this.nowMode == MODE_KIND_MS2AMAP.kMODE_KIND_EDIT_FPL) {
            //フライトプラン編集モード
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_START_UP_MENU.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_WPT_DISP_ON.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_WPT_DISP_OFF.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_FPL_DISP_ON.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_FPL_DISP_OFF.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_DIRECT_TO_DISP_ON.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_DIRECT_TO_DISP_OFF.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_DOWNLOAD_FPL.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_WRITE_FPL.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_READ_FPL.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_LOAD_DATA.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_SAVE_DATA.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_LOAD_SETTING.ordinal()).setVisible(false);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_SAVE_SETTING.ordinal()).setVisible(false);
        } else {
            //それ以外のモード
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_WPT_DISP_ON.ordinal()).setVisible(!dispWptFlg);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_WPT_DISP_OFF.ordinal()).setVisible(dispWptFlg);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_FPL_DISP_ON.ordinal()).setVisible(!dispFplFlg);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_FPL_DISP_OFF.ordinal()).setVisible(dispFplFlg);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_DIRECT_TO_DISP_ON.ordinal()).setVisible(!dispDirectToFlg);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_DIRECT_TO_DISP_OFF.ordinal()).setVisible(dispDirectToFlg);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_DOWNLOAD_FPL.ordinal()).setVisible(true);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_WRITE_FPL.ordinal()).setVisible(true);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_READ_FPL.ordinal()).setVisible(true);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_LOAD_DATA.ordinal()).setVisible(true);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_SAVE_DATA.ordinal()).setVisible(true);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_LOAD_SETTING.ordinal()).setVisible(true);
            menu.getItem(MENU_ID_MS2AMAP.kMENU_ID_SAVE_SETTING.ordinal()).setVisible(true);
        }
    }

    /**
     * Maps the item id back to its constant by ordinal, so the id must be one added in
     * onAddMenuInfos; an id above 18, the ordinal of kMENU_ID_MAX, throws
     * ArrayIndexOutOfBoundsException. Display toggles change markerMan or lineMan visibility for
     * one kind and store the flag; the flight-plan toggle covers both the route lines and the
     * route label markers.
     */
    @Override
    protected void onSelectMenuInfo(int itemId) {
        MENU_ID_MS2AMAP menuId = MENU_ID_MS2AMAP.values()[itemId];
        switch (menuId) {
            case kMENU_ID_PAIRING:
                ((MainActivity)getActivity()).dispBtDialog();
                break;
            case kMENU_ID_START_UP_MENU:
                showSelectStartUpMenuCell();
                break;
            case kMENU_ID_WPT_DISP_ON: {
                markerMan.setDispMode(true, MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue());
                dispWptFlg = true;
            }
            break;
            case kMENU_ID_WPT_DISP_OFF: {
                markerMan.setDispMode(false, MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue());
                dispWptFlg = false;
            }
            break;
            case kMENU_ID_FPL_DISP_ON:
                lineMan.setDispMode(true, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
                markerMan.setDispMode(true, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
                dispFplFlg = true;
                break;
            case kMENU_ID_FPL_DISP_OFF:
                lineMan.setDispMode(false, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
                markerMan.setDispMode(false, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
                dispFplFlg = false;
                break;
            case kMENU_ID_DIRECT_TO_DISP_ON:
                markerMan.setDispMode(true, MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
                dispDirectToFlg = true;
                break;
            case kMENU_ID_DIRECT_TO_DISP_OFF:
                markerMan.setDispMode(false, MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
                dispDirectToFlg = false;
                break;
            case kMENU_ID_DOWNLOAD_FPL:

                onSelectImportMenu();

                break;
            case kMENU_ID_WRITE_FPL:

                cmdType = COMMAND_SEND_TYPE.kCOMMAND_TYPE_SEND_FPLINFO;

                writeFlightPlans();
                break;
            case kMENU_ID_READ_FPL:

                cmdType = COMMAND_SEND_TYPE.kCOMMAND_TYPE_READ_FPLINFO;
                readFlightPlans();
                break;

            case kMENU_ID_LOAD_DATA:
                onSelectLoadDataMenu();
                break;
            case kMENU_ID_SAVE_DATA:
                onSelectSaveDataMenu();
                break;
            case kMENU_ID_LOAD_SETTING:
                onSelectLoadSettingMenu();
                break;
            case kMENU_ID_SAVE_SETTING:
                onSelectSaveSettingMenu();
                break;
            case kMENU_ID_LEGAL_NOTICES:
                showLegalNotice();
                break;
            case kMENU_ID_SECURITY_POLICY: {
                // Opens the fixed privacy page in whichever app handles ACTION_VIEW for that web
                // address; startActivity throws ActivityNotFoundException when no app can handle
                // it.
                Uri uri = Uri.parse("http://www.radio-maker.example/privacy/");
                // インテントを作成
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // アプリを起動
                startActivity(i);
            }
            break;
            case kMENU_ID_FINISH_APP:
                onSelectFinishAppMenu();
                break;

            default:
                break;
        }

        // Invalidating the options menu makes onUpdateMenuInfos run again, so the ON/OFF items
        // swap to match any flag just changed.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Creates the marker for a map long press according to nowMode; a null result means no marker
     * is placed, which is the case in route editing.
     */
    @Override
    protected Marker createLongPressMarkerByCoordinate(LatLng coordinate) {
        Marker result = null;

        switch (nowMode) {
            case kMODE_KIND_EDIT_WPT:
                result = modeEditWpt_createLongPressMarkerByCoordinate(coordinate);
                break;
            case kMODE_KIND_EDIT_FPL:
                result = modeEditFpl_createLongPressMarkerByCoordinate(coordinate);
                break;
            case kMODE_KIND_DIRECT_TO:
                result = modeDirectTo_createLongPressMarkerByCoordinate(coordinate);
                break;
            default:
                CommonLogging.logger(1, TAG, "nowMode out of range");
                break;
        }

        return result;
    }

    /**
     * Removes any previous moveable marker so at most one unsaved point is on the map, tags the
     * new one as the moveable kind with no userData, and makes it draggable.
     */
    private Marker modeEditWpt_createLongPressMarkerByCoordinate(LatLng coordinate) {
        markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue());
        Marker marker = MarkerCustomTag.createMarkerWithPosition(mgMap, coordinate);
        MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(marker);
        tag.kindId = MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue();
        tag.userData = null;
        super.setMarkerDragMode(true, marker);

        return marker;
    }

    /**
     * Route editing adds only existing waypoints, by tapping their info windows, so a long press
     * creates nothing.
     */
    private Marker modeEditFpl_createLongPressMarkerByCoordinate(LatLng coordinate) {
        return null;
    }

    /**
     * Same steps as the waypoint-mode version; the null userData later makes
     * modeDirectTo_doTapOfInfoWindow start from a blank waypoint and name the target "USER POINT".
     */
    private Marker modeDirectTo_createLongPressMarkerByCoordinate(LatLng coordinate) {
        markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue());
        Marker marker = MarkerCustomTag.createMarkerWithPosition(mgMap, coordinate);
        MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(marker);
        tag.kindId = MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue();
        tag.userData = null;
        super.setMarkerDragMode(true, marker);

        return marker;
    }

    /**
     * Position results from the attached location source need no handling on this screen.
     */
    @Override
    protected void onGetMyPosFinish(boolean isSuccess, boolean isTemp, double latitude, double longitude) {
    }

    /**
     * Number of marker kinds for which the base class asks getMarkerSetting.
     */
    @Override
    protected int getMarkerKindSettingNum() {
        return MARKER_KIND_MS2IMAP.kMARKER_KIND_MAX.getValue();
    }

    /**
     * Builds the display settings for one kind; an index that is not a MARKER_KIND_MS2IMAP value
     * yields null. Waypoint and route-label kinds take their info window text from
     * MarkerInfoGetterWptInfo and MarkerInfoGetterFplInfo. The moveable kind shows a fixed
     * add-waypoint title with latitude and longitude labels. Only the moveable and route-label
     * kinds set anchorPoint; the others keep MarkerKindSetting's default.
     */
    @Override
    protected MarkerKindSetting getMarkerSetting(int index) {

        MarkerKindSetting result = null;
        MARKER_KIND_MS2IMAP kind = MARKER_KIND_MS2IMAP.fromValue(index);
        if (kind == null) { return result; }

        switch (kind) {
            case kMARKER_KIND_MYPOSITION:
                result = new MarkerKindSetting();
                result.kindId = kind.getValue();
                result.infoGetter = new MarkerInfoGetterFixed("myPos", "myPosSnippet", R.drawable.b_01_02_01_01);
                break;
            case kMARKER_KIND_WAYPOINT:
                result = new MarkerKindSetting();
                result.kindId = kind.getValue();
                result.infoGetter = new MarkerInfoGetterWptInfo();
                break;
            case kMARKER_KIND_MOVEABLE:
                result = new MarkerKindSetting();
                result.kindId = kind.getValue();
                result.anchorPoint = new DoubleXY(0.5, 1.0);
                result.infoGetter = new MarkerInfoGetterMoveable(ApplicationUtil.getResString(R.string.infowindow_name_add_wpt),
                                                                 null,
                                                                 null,
                                                                 ApplicationUtil.getResString(R.string.infowindow_latitude),
                                                                 ApplicationUtil.getResString(R.string.infowindow_longitude));
                break;
            case kMARKER_KIND_FLIGHT_PLAN:
                result = new MarkerKindSetting();
                result.kindId = kind.getValue();
                result.anchorPoint = new DoubleXY(0.0, 0.0);
                result.infoGetter = new MarkerInfoGetterFplInfo();
                break;
            case kMARKER_KIND_DIRECT_TO:
                result = new MarkerKindSetting();
                result.kindId = kind.getValue();

                // Builds a two-line template of the latitude label followed by MapDef's latitude
                // placeholder and the longitude label followed by its longitude placeholder; no
                // coordinate value is fixed when the setting is built.
                String str = String.format("%s%s\n%s%s",
                        ApplicationUtil.getResString(R.string.infowindow_latitude), MapDef.kMapInfoDetailReplaceLatitude,
                        ApplicationUtil.getResString(R.string.infowindow_longitude), MapDef.kMapInfoDetailReplaceLongitude);

                result.infoGetter = new MarkerInfoGetterFixed("Direct-To", str, R.drawable.a_01_02_05_01);
                break;
        }
        return result;
    }

    /**
     * When a list of nearby markers and a current marker are given, shows that list so the user
     * can pick one, then replays the tap on the chosen marker. Waypoint markers, and direct-to
     * markers in waypoint mode, go to the info-window tap and open their window; every other kind
     * is handled as a plain marker tap. Returns whether the list was shown.
     */
    @Override
    protected boolean doSelectTapMarkers(ArrayList<Marker> denseMarkers, Marker currentMarker) {

        boolean hasTapMarkers = false;
        if(null != denseMarkers && 0 < denseMarkers.size() && null!= currentMarker){
            MS2ITableDialogHelper.selectDenseMarkers(getActivity(), denseMarkers, new MS2ITableDialogHelper.OnMarkerSelectListener() {
                @Override
                public void onSelectMarker(Marker marker) {
                    if(null != marker){
                        MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(marker);
                        if(null != tag){
                            MARKER_KIND_MS2IMAP kind = MARKER_KIND_MS2IMAP.fromValue(tag.kindId);
                            switch(kind){
                                case kMARKER_KIND_MYPOSITION:
                                    callDidTapMarkerManual(marker);
                                    break;
                                case kMARKER_KIND_WAYPOINT:
                                    callDidTapMarkerInfoWindowManual(marker, false);
                                    marker.showInfoWindow();
                                    break;
                                case kMARKER_KIND_MOVEABLE:
                                    callDidTapMarkerManual(marker);
                                    break;
                                case kMARKER_KIND_FLIGHT_PLAN:
                                    callDidTapMarkerManual(marker);
                                    break;
                                case kMARKER_KIND_DIRECT_TO:
                                    if (nowMode == MODE_KIND_MS2AMAP.kMODE_KIND_EDIT_WPT) {
                                        callDidTapMarkerInfoWindowManual(marker, false);
                                        marker.showInfoWindow();
                                    } else {
                                        callDidTapMarkerManual(marker);
                                    }
                                    break;
                            }
                        }
                    }
                }
            });
            hasTapMarkers = true;
        }

        return hasTapMarkers;
    }

    /**
     * Rebuilds all waypoint markers from FlightPlanManager, group 1 to N_GROUP_MAX_NUM in list
     * order, skipping null entries and waypoints whose coordinates fail the range check. Removing
     * the old markers also removes a marker the user had selected, so its tag id is matched
     * against each new marker to let the replacement reopen its info window; with several matches
     * the last one wins. isDisp false skips the show call rather than hiding the kind.
     */
    private void updateWptMarkerByFplMan(boolean isNeedRemove, boolean isDisp, Marker selectMarker) {

        MarkerCustomTag selectMarkerTag = null;
        if(null != selectMarker){
            selectMarkerTag = MarkerCustomTag.getTagByMarker(selectMarker);
        }

        Marker newSelectMarker = null;

        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

        if (isNeedRemove) {
            markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue());
        }

        for (short groupNo = 1; groupNo <= RSAVI1ADefine.N_GROUP_MAX_NUM; groupNo++) {

            ArrayList<TransWayPointInfo> inGroupWpts = fplMan.getWptAryByGroupNo(groupNo);
            if (null == inGroupWpts) { continue; }
            int wptMax = inGroupWpts.size();
            for (int i = 0; i < wptMax; i++) {
                TransWayPointInfo wptInfoOne = inGroupWpts.get(i);
                if (null == wptInfoOne) { continue; }
                Marker markerOne = makeMarkerByWptInfo(wptInfoOne);
                if (null == markerOne) { continue; }
                markerMan.addMarker(markerOne, false);

                MarkerCustomTag markerOneTag = MarkerCustomTag.getTagByMarker(markerOne);
                if(null != markerOneTag && null != selectMarkerTag && markerOneTag.isSameId(selectMarkerTag)){
                    newSelectMarker = markerOne;
                }
            }
        }

        if (isDisp) {
            markerMan.setDispMode(true, MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue());
        }

        if(null != newSelectMarker){
            newSelectMarker.showInfoWindow();
        }
    }

    /**
     * TransWayPointInfoからマーカーを作る.
     */
    private Marker makeMarkerByWptInfo(TransWayPointInfo wpt) {

        // Returns null when the coordinates fail MarkerCustomTag.isCorrectRange or the new marker
        // has no tag. Otherwise the tag gets the waypoint kind, GroupNo as group id and FixedId as
        // both marker id and userData; markerMan.getMarker lookups use the group and id, and the
        // edit dialogs parse userData back into a waypoint number.
        Marker result;
        if (!MarkerCustomTag.isCorrectRange(wpt.dLatitude, wpt.dLongitude)) {
            result = null; //正しくない座標値が含まれる場合は作らない
        } else {
            result = MarkerCustomTag.createMarkerWithPosition(mgMap, new LatLng(wpt.dLatitude, wpt.dLongitude));
            MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(result);
            if (null != tag) {
                tag.kindId = MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue();
                tag.groupId = wpt.GroupNo;
                tag.markerId = wpt.FixedId;
                tag.userData = wpt.FixedId;
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Builds the line of one route from its waypoint list; a null or empty route gives null.
     * Points come from the waypoint markers already on the map, looked up by GroupNo and FixedId,
     * so waypoint markers must be rebuilt before this runs. The line is keyed by the route-label
     * kind, group 0 and RootNo as line id, the key doTapOfMarker and selectFlightPlan use to
     * address one route. poutTopMarker is an out parameter that receives the first marker found.
     */
    private LineDrawer makeLineDrawerByFplInfo(TransFlightPlanInfo fpl, ArrayList<Marker> poutTopMarker) {
        LineDrawer result;
        if (null == fpl || fpl.isEmptyFpl()) {
            result = null;
        } else {

            FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

            Marker topMarker = null;

            result = new LineDrawer();

            result.kindId = MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue();
            result.groupId = 0;
            result.lineId = (fpl.RootNo);
            // Every route line is 10 wide and takes its color from FlightPlanManager for that
            // route.
            result.lineWidth = 10f;
            result.lineColor = fplMan.getLineColorWithFlightPlan(fpl);

            result.startLineMake();

            int wptMax = 0;
            if (null != fpl.WptArray) { wptMax = fpl.WptArray.size(); }

            for (int i = 0; i < wptMax; i++) {
                TransWayPointInfo wptOne = fpl.WptArray.get(i);
                if (null == wptOne) { continue; }
                Marker markerOne = markerMan.getMarker(MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue(),
                        wptOne.GroupNo, wptOne.FixedId);
                // topMarker takes the first non-null lookup, so a leading waypoint without a
                // marker, e.g. one whose coordinates failed the range check, is passed over when
                // placing the route label.
                if (null == topMarker) { topMarker = markerOne; }

                MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(markerOne);
                result.addLinePoint(tag);
            }

            result.finishLineMake(mgMap);

            if (null != poutTopMarker && null != topMarker) {
                poutTopMarker.add(topMarker);
            }
        }

        return result;
    }

    /**
     * Places the direct-to marker at mapLatitude/mapLongitude, the coordinates
     * modeDirectTo_doTapOfInfoWindow copies from the tapped marker, rather than at
     * dLatitude/dLongitude, and makes no range check. Group and marker id are both 0 and userData
     * stays unset; a null info yields null.
     */
    private Marker makeDirectMarkerByDirectInfo(DirectToInfo directToInfo) {

        Marker result;
        if (null == directToInfo) {
            result = null;
        } else {
            result = MarkerCustomTag.createMarkerWithPosition(mgMap,
                    new LatLng(directToInfo.mapLatitude, directToInfo.mapLongitude));
            MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(result);

            tag.kindId = (MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
            tag.groupId = 0;
            tag.markerId = 0;
        }

        return result;
    }

    /**
     * Redraws every route; -1 is the all-routes value of updateFlightPlanByRootNo.
     */
    private void updateFlightPlanByFplMan(boolean isNeedRemove, boolean isDisp) {
        updateFlightPlanByRootNo((short) -1, isNeedRemove, isDisp);
    }

    /**
     * Rebuilds route lines and label markers for route targetRootNo, or for routes 1 to
     * N_FLIGHTPLAN_MAX_NUM when it is -1, skipping missing or empty routes. With isNeedRemove the
     * removal clears every route's lines and labels even when one route is targeted, so afterwards
     * only that route is drawn; route editing relies on this to show just the edited route. Unlike
     * the waypoint rebuild, visibility is set both ways from isDisp.
     */
    private void updateFlightPlanByRootNo(short targetRootNo, boolean isNeedRemove, boolean isDisp) {
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

        if (isNeedRemove) {
            markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
            lineMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
        }

        for (short rootNo = 1; rootNo <= RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM; rootNo++) {

            if (targetRootNo != -1 && rootNo != targetRootNo) {
                continue; //処理対象外フライトプランなのでスキップ
                //対象指定なし(-1)もしくは指定ナンバーと一致する場合のみ処理実行
            }

            TransFlightPlanInfo fplOne = fplMan.getFplInfoByRootNo(rootNo);
            if (null == fplOne || fplOne.isEmptyFpl()) { continue; }

            ArrayList<Marker> topMarkers = new ArrayList<Marker>();
            LineDrawer currentLine = makeLineDrawerByFplInfo(fplOne, topMarkers);
            lineMan.addLine(currentLine, false);

            if (topMarkers.size() > 0) {
                // makeLineDrawerByFplInfo adds at most one marker, so the last element is also the
                // route's first waypoint marker, where the label marker is placed.
                Marker topMarker = topMarkers.get(topMarkers.size() - 1); //一番後ろ
                addFlightPlanFukidashi(topMarker, rootNo); //Rootナンバーをつける
            }
        }

        markerMan.setDispMode(isDisp, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
        lineMan.setDispMode(isDisp, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
    }

    /**
     * Replaces the direct-to marker with one built from FlightPlanManager's current direct-to
     * info; as with waypoints, isDisp false skips the show call rather than hiding the kind.
     */
    private void updateDirectToByFplMan(boolean isNeedRemove, boolean isDisp) {
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        if(isNeedRemove){
            markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
        }

        DirectToInfo directInfo = fplMan.getDirectToInfo();
        Marker directToOne = makeDirectMarkerByDirectInfo(directInfo);
        markerMan.addMarker(directToOne, false);

        if (isDisp) {
            markerMan.setDispMode(true, MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
        }
    }

    /**
     * Adds a route-label marker at the given waypoint marker's position, with group 0 and the
     * route number as marker id. modeEditFpl_getFukidashiStr reads that id to build its "Flight
     * #n" text and doTapOfMarker uses it to find the route's line. Does nothing when the marker or
     * its tag is missing.
     */
    private void addFlightPlanFukidashi(Marker marker, short rootNo) {
        if(null == marker){ return; }
        MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(marker);
        if(null == tag){ return; }

        Marker markerFpl = MarkerCustomTag.createMarkerWithPosition(mgMap, new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
        MarkerCustomTag tagFpl = MarkerCustomTag.getTagByMarker(markerFpl);

        tagFpl.kindId = MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue();
        tagFpl.groupId = 0;
        tagFpl.markerId = rootNo; //RootNoを入れる
        tagFpl.userData = null;

        markerMan.addMarker(markerFpl, true);
    }

    //ファイルの参照を返し呼び出し

    private CommonIf.StringListener mOnSelectGpxListener = new CommonIf.StringListener() {
        // Both picker listeners pass the chosen path to importVariousFile, which picks GPX or FPL
        // from the file's own extension, not from which listener was used.
        @Override
        public void onNotifyString(boolean isSuccess, String string) {
            importVariousFile(isSuccess, string);
        }
    };

    private CommonIf.StringListener mOnSelectFplListener = new CommonIf.StringListener() {
        @Override
        public void onNotifyString(boolean isSuccess, String string) {
            importVariousFile(isSuccess, string);
        }
    };

    /**
     * Receives a file handed to MainActivity from outside the picker. It records
     * isAcceptedImportFirst, then refuses the import with an error when FlightPlanManager has no
     * empty route; otherwise it asks for confirmation showing the file name and imports on OK.
     */
    private CommonIf.StringListener mOnSelectVariousFileListener = new CommonIf.StringListener() {
        @Override
        public void onNotifyString(final boolean isSuccess, final String string) {
            CommonLogging.logger(1, TAG, "mOnSelectVariousFileListener.onNotifyString★");

            // Set before the empty-route check, so even a refused file keeps the startup menu from
            // appearing later.
            isAcceptedImportFirst = true;

            if (!FlightPlanManager.sharedInstance().hasEmptyFlightPlan()) {
                AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.err_msg_no_empty_fpl),
                                    ApplicationUtil.getResString(R.string.button_ok), null);
            } else {
                String fileName = StringUtil.getFileNameFromPath(string);
                String msg = String.format(ApplicationUtil.getResString(R.string.dlg_msg_import_openin_confirm), fileName);
                AlertUtil.showAlert(getActivity(),
                                    ApplicationUtil.getResString(R.string.msg_title_confirm),
                                    msg,
                                    ApplicationUtil.getResString(R.string.button_ok),
                                    ApplicationUtil.getResString(R.string.button_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dlg, int buttonType) {
                                            switch (buttonType) {
                                                case DialogInterface.BUTTON_POSITIVE: {
                                                    importVariousFile(isSuccess, string);
                                                    break;
                                                }
                                                default: {
                                                    // 処理なし
                                                    break;
                                                }
                                            }
                                        }
                                    });
            }
        }
    };

    /**
     * Opens MainActivity's file picker for "gpx" or "fpl" with the matching listener, passing 100
     * through unchanged; any other extension, or a host that is not a MainActivity, does nothing.
     */
    private void doSelectFile(String extStr) {
        Activity parent = getActivity();
        if (null != parent && parent instanceof MainActivity) {
            MainActivity mainAct = (MainActivity) parent;

            CommonIf.StringListener listener = null;
            if ("gpx".equals(extStr)) {
                listener = mOnSelectGpxListener;
            } else if ("fpl".equals(extStr)) {
                listener = mOnSelectFplListener;
            } else {
                return;
            }
            mainAct.selectFile(extStr, 100, listener);
        }
    }

    /**
     * First stage of an import. After checking the arguments and that the file exists, it
     * serializes all of FlightPlanManager with a WriteFplManCore that has no file path set and
     * keeps the written XML from the result map in beforeImportSaveXmlStr as the undo copy.
     * importFileCore starts only when that copy is non-empty. When the copy fails or the import
     * cannot start, the wait dialog is closed and an import-cancelled error shown; otherwise the
     * dialog stays open for importFileCore's callback to close.
     */
    private void preImportSaveFplMan(final String extStr, final String filePath) {

        if (extStr == null || extStr.length() <= 0
             || filePath == null || filePath.length() <= 0) {
            CommonLogging.logger(0, TAG, "preImportSaveFplMan extStr or filePath not valid");
            return;
        }

        File imp_file = new File(filePath);
        if (imp_file.exists() == false) {
            AlertUtil.showAlert(
                    getActivity(),
                    "ERR", "FILE not exists", "OK", null);
            return;
        }


        // まず上書き保存してしまう
        WriteFplManCore core = new WriteFplManCore();
        UseXmlTask task = new UseXmlTask(core);
        task.setListener(new UseXmlTask.UseXmlTaskListener() {
            @Override
            public void onXmlThreadStarted() {
                // The wait dialog opened here belongs to the whole import; whichever later
                // callback ends the import closes it.
                mTempProgDlg = DialogUtil.createWaitDialog(getActivity(), null,
                                                           ApplicationUtil.getResString(R.string.msg_import),
                                                           null);
                mTempProgDlg.show();
            }

            @Override
            public void onXmlThreadFinished(CommonWorkerThreadDef.ThreadFinishCause cause, Map<String, Object> finishParamDict) {


                boolean bSaveFplSuccess = false;

                if (CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess == cause) {
                    // 上書き保存成功
                    // 取り込み前データを作った
                    beforeImportSaveXmlStr = (String) finishParamDict.get(ReadXmlCommonDef.WRITE_XML_PARAM_KEY_WRITED_XML);

                    if (null != beforeImportSaveXmlStr && beforeImportSaveXmlStr.length() > 0) {
                        bSaveFplSuccess = true;
                    }

                }

                if (bSaveFplSuccess) {
                    // importFileCore reports whether the read task started, not whether the file
                    // was read, so this check catches only a file that has vanished since the
                    // existence test.
                    bSaveFplSuccess = importFileCore(extStr, filePath);
                }

                if (!bSaveFplSuccess) {

                    if (mTempProgDlg != null) {
                        mTempProgDlg.dismiss();
                        mTempProgDlg = null;
                    }

                    AlertUtil.showAlert(getActivity(),
                            ApplicationUtil.getResString(R.string.msg_title_err),
                            ApplicationUtil.getResString(R.string.err_msg_import_canceled),
                            ApplicationUtil.getResString(R.string.button_ok),
                            null);
                }
            }

            @Override
            public void onXmlThreadProgress(double var) {
                // 未使用
            }
        });
        task.execute(UseXmlTask.XML_TASK_MODE_WRITE);
    }

    /**
     * 取り込み前fplMan保存の後処理
     * @param isDispError : 呼び出し元処理のエラー表示をするか
     * @param causeImport : 呼び出し元処理で発生したエラー
     * @param finishParamDictImport : 呼び出し元処理の情報
     */
    private void afterImportLoadFplMan(final boolean isDispError,
                                       final  CommonWorkerThreadDef.ThreadFinishCause causeImport,
                                       final Map<String, Object> finishParamDictImport) {

        // Loads the pre-import copy back into FlightPlanManager from the XML string; when that
        // read succeeds, waypoints and routes are redrawn, though not the direct-to marker. It
        // then closes the import's wait dialog and, when asked, shows the error of the import
        // being undone, using that import's cause and result map rather than this task's.
        ReadFplManCore core = new ReadFplManCore();
        core.specificXmlByXmlStr(beforeImportSaveXmlStr);
        UseXmlTask task = new UseXmlTask(core);
        task.setListener(new UseXmlTask.UseXmlTaskListener() {
            @Override
            public void onXmlThreadStarted() {
                CommonLogging.logger(1, TAG, "onXmlThreadStarted");
            }

            @Override
            public void onXmlThreadFinished(CommonWorkerThreadDef.ThreadFinishCause cause, Map<String, Object> finishParamDict) {
                CommonLogging.logger(1, TAG, "onXmlThreadFinished");
                if(CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess==cause) {
                    updateWptMarkerByFplMan(true, dispWptFlg, null);
                    updateFlightPlanByFplMan(true, dispFplFlg);
                }

                if (mTempProgDlg != null) {
                    mTempProgDlg.dismiss();
                    mTempProgDlg = null;
                }

                // isDispError is false only for the discard button of the angle dialog, which
                // undoes the import without an error alert.
                if (isDispError) {
                    showXmlThreadError(causeImport, finishParamDictImport);
                }
            }

            @Override
            public void onXmlThreadProgress(double var) {
                CommonLogging.logger(1, TAG, "onXmlThreadProgress");
            }
        });
        task.execute(UseXmlTask.XML_TASK_MODE_READ);
    }

    /**
     * 実際のファイルの取り込み
     * ※スレッド処理なので呼び出し側から結果を取得することは出来ない
     * @param extStr       : 取り込むファイルの種類(拡張子)
     *                       "gpx" または "fpl"
     * @param filePath     : 取り込むファイルのパス
     * @return 処理を開始したらtrue 開始できなければfalse (取り込み成功・失敗ではない!!)
     */
    private boolean importFileCore(String extStr, String filePath) {

        // Any extension other than "gpx" is read as FPL. A failed read restores the copy and then
        // reports the failure. A successful read redraws the map, closes the wait dialog and opens
        // the magdev angle dialog for the imported route from the result map. Its first button
        // confirms the import and offers to center the map on the route's start; any other button
        // discards the import by restoring the copy without an error message.
        boolean bStart = false;

        File imp_file = new File(filePath);
        if (imp_file.exists() == false) {
            CommonLogging.logger(0, TAG, String.format("Import file not exists (%s)", filePath));
        } else {
            String imp_file_str = imp_file.getAbsolutePath();

            UseXmlCoreBase core;
            // extStr.equals would throw on null; preImportSaveFplMan has already rejected null and
            // empty values before this is reached.
            if (extStr.equals("gpx")) {
                core = new ReadGpxCore();
                core.specificXmlByFilePath(imp_file_str);
            } else {
                core = new ReadFplCore();
                core.specificXmlByFilePath(imp_file_str);
            }

            UseXmlTask task = new UseXmlTask(core);
            task.setListener(new UseXmlTask.UseXmlTaskListener() {
                @Override
                public void onXmlThreadStarted() {
                    CommonLogging.logger(1, TAG, "onXmlThreadStarted");
                }

                @Override
                public void onXmlThreadFinished(CommonWorkerThreadDef.ThreadFinishCause cause, Map<String, Object> finishParamDict) {
                    CommonLogging.logger(1, TAG, "onXmlThreadFinished");
                    // Any cause other than success rolls FlightPlanManager back to the copy before
                    // showing the error for that cause.
                    if(CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess!=cause) {
                        afterImportLoadFplMan(true, cause, finishParamDict);
                    }
                    else {
                        updateWptMarkerByFplMan(true, dispWptFlg, null);
                        updateFlightPlanByFplMan(true, dispFplFlg);

                        if (mTempProgDlg != null) {
                            mTempProgDlg.dismiss();
                            mTempProgDlg = null;
                        }

                        final TransFlightPlanInfo fpl = (TransFlightPlanInfo) finishParamDict.get(ReadXmlCommonDef.READ_XML_PARAM_KEY_FPL);
                        // The truncated count is present only when the reader reports dropped
                        // data; its presence selects the truncated message, e.g. route "ABC" with
                        // 3 dropped fills the truncated text with ABC and 3.
                        final Integer truncatedNum = (Integer) finishParamDict.get(ReadXmlCommonDef.READ_XML_PARAM_KEY_TRUNCATED_NUM);

                        // マグカワの角度一括変更ダイアログ表示
                        MS2ITableDialogHelper.createEditMagdevAngleDlg(getActivity(), fpl, new MS2ITableDialogHelper.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int btnIndex, List<ItemBase> itemList) {
                                if (btnIndex == 0) {
                                    // 一括変更ボタン
                                    // 変更完了メッセージを表示して一括変更
                                    String msg;
                                    if (null != truncatedNum) {
                                        // データ切り捨てが有る場合
                                        msg = String.format(ApplicationUtil.getResString(R.string.dlg_msg_import_truncated),
                                                fpl.FlightName, (int) truncatedNum);
                                    } else {
                                        msg = String.format(ApplicationUtil.getResString(R.string.dlg_msg_import_success),
                                                fpl.FlightName);
                                    }
                                    AlertUtil.showAlert(
                                            getActivity(),
                                            ApplicationUtil.getResString(R.string.msg_title_completed),
                                            msg,
                                            ApplicationUtil.getResString(R.string.button_ok),
                                            ApplicationUtil.getResString(R.string.button_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dlg, int buttonType) {
                                                    switch (buttonType) {
                                                        case DialogInterface.BUTTON_POSITIVE: {
                                                            moveMapCenterToStartPosByFpl(fpl);
                                                            break;
                                                        }
                                                        default: {
                                                            // キャンセルは何もしない
                                                            break;
                                                        }
                                                    }
                                                }
                                            });

                                } else {
                                    // 破棄ボタン
                                    // 取り込み処理を無かった事にして取り込み前の状態に戻す
                                    afterImportLoadFplMan(false, CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishCanceled, null);
                                }
                            }
                        }, true);
                    }
                }

                @Override
                public void onXmlThreadProgress(double var) {
                    CommonLogging.logger(1, TAG, "onXmlThreadProgress");
                }
            });
            task.execute(UseXmlTask.XML_TASK_MODE_READ);
            bStart = true;
        }

        return bStart;
    }

    /**
     * Turns a reader finish cause into one error alert. Most failure causes share the generic
     * import-failed text. Unexpected format names the detected format and XML kind, falling back
     * to an empty format and "XML". Not-enough-space shows the needed and free counts, each 0 when
     * missing or not an Integer, and too-many shows the count as a long. finishParamDict is read
     * only for these three causes, so callers may pass null for the rest.
     */
    private void showXmlThreadError(CommonWorkerThreadDef.ThreadFinishCause cause, Map<String, Object> finishParamDict) {

        String strMsg = "";
        switch (cause) {
            case kThreadFinishUnknown: {
                strMsg = ApplicationUtil.getResString(R.string.err_msg_import_failed);
                break;
            }
            case kThreadFinishFailed: {
                strMsg = ApplicationUtil.getResString(R.string.err_msg_import_failed);
                break;
            }
            case kThreadFinishFailedReadXml: {
                strMsg = ApplicationUtil.getResString(R.string.err_msg_import_failed);
                break;
            }
            case kThreadFinishFailedReadXmlEmpty: {
                strMsg = ApplicationUtil.getResString(R.string.err_msg_import_file_empty);
                break;
            }
            case kThreadFinishFailedConvertXml: {
                strMsg = ApplicationUtil.getResString(R.string.err_msg_import_failed);
                break;
            }
            case kThreadFinishFailedParseEmpty: {
                strMsg = ApplicationUtil.getResString(R.string.err_msg_import_no_waypoint);
                break;
            }
            case kThreadFinishFailedParseXml: {
                strMsg = ApplicationUtil.getResString(R.string.err_msg_import_xml_parse);
                break;
            }
            case kThreadFinishFailedUnexpectedFormat: {
                String formatStr = (String) finishParamDict.get(ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_FORMAT);
                String xmlTypeStr = (String) finishParamDict.get(ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_KIND);
                if (null == formatStr || formatStr.length() <= 0) {
                    formatStr = "";
                }
                if (null == xmlTypeStr || xmlTypeStr.length() <= 0) {
                    xmlTypeStr = "XML";
                }
                strMsg = String.format(ApplicationUtil.getResString(R.string.err_msg_import_unexpected_format), formatStr, xmlTypeStr);
                break;
            }
            case kThreadFinishFailedReadNotEnoughEmpty: {
                int needToAdd = 0;
                int nowSpaces = 0;
                Object numNeedToAdd = finishParamDict.get(ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_WPT_SIZE);
                if (null != numNeedToAdd && numNeedToAdd instanceof Integer) {
                    needToAdd = (Integer) numNeedToAdd;
                }
                Object numNowSpaces = finishParamDict.get(ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_NOW_SPACE);
                if (null != numNowSpaces && numNowSpaces instanceof Integer) {
                    nowSpaces = (Integer) numNowSpaces;
                }
                strMsg = String.format(ApplicationUtil.getResString(R.string.err_msg_import_not_empty), needToAdd, nowSpaces);
                break;
            }
            case kThreadFinishFailedTooManyElements: {
                int needToAdd = 0;
                Object numNeedToAdd = finishParamDict.get(ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_WPT_SIZE);
                if (null != numNeedToAdd && numNeedToAdd instanceof Integer) {
                    needToAdd = (Integer) numNeedToAdd;
                }
                strMsg = String.format(ApplicationUtil.getResString(R.string.err_msg_import_too_many), (long) needToAdd);
                break;
            }
            case kThreadFinishCanceled: {
                strMsg = ApplicationUtil.getResString(R.string.err_msg_import_canceled);
                break;
            }
            default: {
                strMsg = ApplicationUtil.getResString(R.string.err_msg_import_failed);
                break;
            }
        }

        AlertUtil.showAlert(
                getActivity(),
                ApplicationUtil.getResString(R.string.msg_title_err),
                strMsg,
                ApplicationUtil.getResString(R.string.button_ok), null);
    }

    /**
     * Offers to overwrite the last saved data file when its path is remembered and the file still
     * exists; Yes saves there with a null name, so the default name stays as it was, and No, or
     * having no remembered file, asks for a new name and location.
     */
    private void onSelectSaveDataMenu() {

        final String latestFilePath = RSAVI1IFileUtil.getLatestDataFilePath();
        if (null != latestFilePath
                && latestFilePath.length() > 0
                && FileUtil.isExistFilePath(latestFilePath)) {

            // ファイルパスはある場合
            String fileName = StringUtil.getFileNameFromPath(latestFilePath);
            String msg = String.format(ApplicationUtil.getResString(R.string.dlg_msg_file_over_write),
                    fileName);
            AlertUtil.showAlert(
                    getActivity(),
                    ApplicationUtil.getResString(R.string.msg_title_confirm),
                    msg,
                    ApplicationUtil.getResString(R.string.button_ok), ApplicationUtil.getResString(R.string.button_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    // はいボタン
                                    saveDataFileWithPath(latestFilePath, null);
                                    break;
                                }
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    // いいえボタン
                                    showEntrySaveDataFileDlg();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    });
        } else {
            showEntrySaveDataFileDlg();
        }

    }

    /**
     * Asks for a file name and location in the app's data directory, with the "aero1adata"
     * extension and the last used name as suggestion; only a non-empty path and name lead to a
     * save.
     */
    private void showEntrySaveDataFileDlg() {
        MS2ITableDialogHelper.getSaveDataPath(getActivity(),
                                              "aero1adata",
                                              RSAVI1IFileUtil.getSaveDefaultDataFileName(),
                                              DIR_APP_TYPE.kDIR_APP_DATA,
                                              new MS2ITableDialogHelper.OnSelectFilePathListener() {
            @Override
            public void onSelectPath(String path, String name) {
                if (null != path && path.length() > 0
                     && null != name && name.length() > 0) {
                    saveDataFileWithPath(path, name);
                }
            }
        });
    }

    /**
     * Asks for overwrite confirmation when the file already exists and saves only on OK; an empty
     * path is ignored. name is null when saving to the remembered path, which leaves the
     * remembered default name unchanged.
     */
    private void saveDataFileWithPath(final String path, final String name) {
        if (null == path || path.length() <= 0) {
            return;
        }

        if (FileUtil.isExistFilePath(path)) {

            String strMsg = String.format(ApplicationUtil.getResString(R.string.dlg_msg_file_exists_confirm),
                    StringUtil.getFileNameFromPath(path));

            AlertUtil.showAlert(getActivity(),
                                ApplicationUtil.getResString(R.string.msg_title_confirm),
                                strMsg,
                                ApplicationUtil.getResString(R.string.button_ok), ApplicationUtil.getResString(R.string.button_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (i) {
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                saveDataFileCoreWithPath(path, name);
                                                break;
                                            }
                                            default: {
                                                // 保存キャンセル
                                                break;
                                            }
                                        }
                                    }
                                });
        } else {
            saveDataFileCoreWithPath(path, name);
        }
    }

    /**
     * Writes all of FlightPlanManager as XML to the absolute form of path. On success the given
     * name, if any, becomes the default data file name, the path becomes the remembered data path,
     * the system is notified of the file and a toast confirms; any other cause shows a save error.
     */
    private void saveDataFileCoreWithPath(final String path, final String name) {

        if (null == path || path.length() <= 0) {
            return;
        }

        File imp_file = new File(path);
        String imp_file_str = imp_file.getAbsolutePath();

        WriteFplManCore core;

        core = new WriteFplManCore();
        core.specificXmlByFilePath(imp_file_str);

        UseXmlTask task = new UseXmlTask(core);
        task.setListener(new UseXmlTask.UseXmlTaskListener() {
            @Override
            public void onXmlThreadStarted() {
                CommonLogging.logger(1, TAG, "onXmlThreadStarted");
            }

            @Override
            public void onXmlThreadFinished(CommonWorkerThreadDef.ThreadFinishCause cause, Map<String, Object> finishParamDict) {
                CommonLogging.logger(1, TAG, "onXmlThreadFinished");

                if (mTempProgDlg != null) {
                    mTempProgDlg.dismiss();
                    mTempProgDlg = null;
                }

                switch (cause) {
                    case kThreadFinishSuccess: {
                        // 保存完了

                        // ファイル名更新
                        if (null != name && name.length() > 0) {
                            RSAVI1IFileUtil.setSaveDefaultDataFileName(name);
                        }
                        // パス更新
                        if (null != path && path.length() > 0) {
                            RSAVI1IFileUtil.setLatestDataFilePath(path);
                        }

                        // ファイル変更をシステムへ通知
                        FileUtil.notifySystemToSaveFile(path);

                        // 保存完了Toast
                        String fileName = StringUtil.getFileNameFromPath(path);
                        String msg = String.format(ApplicationUtil.getResString(R.string.msg_fmt_file_save_success),
                                                   fileName);

                        CustomToast.makeText(getActivity(), msg, 3000L).show();
                    }
                    break;

                    default: {
                        // 失敗エラーダイアログ
                        CommonLogging.logger(0, TAG, "save AppData Error");
                        AlertUtil.showAlert(
                                getActivity(),
                                ApplicationUtil.getResString(R.string.msg_title_err),
                                ApplicationUtil.getResString(R.string.err_msg_file_save_unknown),
                                ApplicationUtil.getResString(R.string.button_ok), null);
                        break;
                    }
                }
            }

            @Override
            public void onXmlThreadProgress(double var) {
                CommonLogging.logger(1, TAG, "onXmlThreadProgress");
            }
        });
        task.execute(UseXmlTask.XML_TASK_MODE_WRITE);
    }

    /**
     * Lists data files in the app's data directory. Choosing one loads it; cancelling while the
     * first-run flow is pending goes back to the startup menu.
     */
    private void onSelectLoadDataMenu() {

        MS2ITableDialogHelper.selectDocFile(getActivity(), "aero1adata",
                ApplicationUtil.getResString(R.string.dlg_title_select_load_data_file),
                ApplicationUtil.getResString(R.string.err_msg_no_file), DIR_APP_TYPE.kDIR_APP_DATA, false,
                new MS2ITableDialogHelper.OnSelectFileDeletableListener() {
                    @Override
                    public void onSelectPath(String path, boolean isDelete) {
                        if (null != path && path.length() > 0) {
                            // ファイル選択有り
                            loadDataFileWithPath(path);
                        } else {
                            // ファイル未選択
                            if(startUpMenuFirstFlg) {
                                showSelectStartUpMenuCell();
                            }
                        }
                    }
                });
    }

    /**
     * Replaces FlightPlanManager's contents with the chosen data file. On success it redraws
     * waypoints, routes and the direct-to marker before reporting the file name; any other cause
     * shows a load error, and an empty path shows a path error without starting a task.
     */
    private void loadDataFileWithPath(final String path) {

        if (null != path && path.length() > 0) {
            String imp_file_str = path;

            ReadFplManCore core = new ReadFplManCore();
            core.specificXmlByFilePath(imp_file_str);

            UseXmlTask task = new UseXmlTask(core);
            task.setListener(new UseXmlTask.UseXmlTaskListener() {
                @Override
                public void onXmlThreadStarted() {
                    CommonLogging.logger(1, TAG, "onXmlThreadStarted");
                }

                @Override
                public void onXmlThreadFinished(CommonWorkerThreadDef.ThreadFinishCause cause, Map<String, Object> finishParamDict) {
                    CommonLogging.logger(1, TAG, "onXmlThreadFinished");

                    if (mTempProgDlg != null) {
                        mTempProgDlg.dismiss();
                        mTempProgDlg = null;
                    }

                    switch (cause) {
                        case kThreadFinishSuccess: {
                            updateWptMarkerByFplMan(true, dispWptFlg, null);
                            updateFlightPlanByFplMan(true, dispFplFlg);
                            updateDirectToByFplMan(true, dispDirectToFlg);

                            String fileName = StringUtil.getFileNameFromPath(path);
                            String msg = String.format(ApplicationUtil.getResString(R.string.msg_fmt_file_load_success), fileName);
                            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_completed), msg, ApplicationUtil.getResString(R.string.button_ok), null);
                        }
                        break;

                        default: {
                            // 失敗エラー
                            CommonLogging.logger(0, TAG, "load ERROR");
                            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.err_msg_file_load_unknown), ApplicationUtil.getResString(R.string.button_ok), null);
                            break;
                        }
                    }
                }

                @Override
                public void onXmlThreadProgress(double var) {
                    CommonLogging.logger(1, TAG, "onXmlThreadProgress");
                }
            });
            task.execute(UseXmlTask.XML_TASK_MODE_READ);
        } else {

            CommonLogging.logger(0, TAG, "loadDataFileWithPath() dataPath invalid.");
            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.err_msg_file_load_path), ApplicationUtil.getResString(R.string.button_ok), null);
        }


    }

    /**
     * Settings counterpart of saveDataFileWithPath: asks before overwriting an existing file and
     * does nothing, without a message, for an empty path.
     */
    private void saveSettingFile(final String filePath, final String name) {

        if (null != filePath && filePath.length() > 0) {
            if (FileUtil.isExistFilePath(filePath)) {
                // ファイルが存在する場合

                String strMsg = String.format(ApplicationUtil.getResString(R.string.dlg_msg_file_exists_confirm),
                        StringUtil.getFileNameFromPath(filePath));

                AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_confirm), strMsg, ApplicationUtil.getResString(R.string.button_ok), ApplicationUtil.getResString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int buttonType) {
                                switch (buttonType) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // OKボタン
                                        saveSettingFileCore(filePath, name);
                                        break;
                                    }
                                    default: {
                                        // 保存キャンセル
                                        break;
                                    }
                                }
                            }
                        });
            } else {
                saveSettingFileCore(filePath, name);
            }
        }
    }

    /**
     * Writes the app settings XML to the absolute path. Success updates the remembered settings
     * name (when given) and path, notifies the system and shows a toast through the application
     * context; failure shows a save error. An empty path shows a path error instead of starting a
     * task.
     */
    private void saveSettingFileCore(final String filePath, final String name) {
        if (null != filePath && filePath.length() > 0) {

            File imp_file = new File(filePath);
            String imp_file_str = imp_file.getAbsolutePath();

            WriteAppSettingsCore core;

            core = new WriteAppSettingsCore();
            core.specificXmlByFilePath(imp_file_str);

            UseXmlTask task = new UseXmlTask(core);
            task.setListener(new UseXmlTask.UseXmlTaskListener() {
                @Override
                public void onXmlThreadStarted() {
                    CommonLogging.logger(1, TAG, "onXmlThreadStarted");
                }

                @Override
                public void onXmlThreadFinished(CommonWorkerThreadDef.ThreadFinishCause cause, Map<String, Object> finishParamDict) {
                    CommonLogging.logger(1, TAG, "onXmlThreadFinished");

                    if (mTempProgDlg != null) {
                        mTempProgDlg.dismiss();
                        mTempProgDlg = null;
                    }

                    switch (cause) {
                        case kThreadFinishSuccess: {

                            // 保存完了
                            // ファイル名更新
                            if (null != name && name.length() > 0) {
                                RSAVI1IFileUtil.setSaveDefaultSettingFileName(name);
                            }
                            // パス更新
                            if (null != filePath && filePath.length() > 0) {
                                RSAVI1IFileUtil.setLatestSettingFilePath(filePath);
                            }

                            // ファイル変更をシステムへ通知
                            FileUtil.notifySystemToSaveFile(filePath);

                            // Toast
                            String fileName = StringUtil.getFileNameFromPath(filePath);
                            String msg = String.format(ApplicationUtil.getResString(R.string.msg_fmt_file_save_success), fileName);

                            CustomToast.makeText(ApplicationUtil.getApplicationContext(), msg, 3000L).show();
                        }
                        break;

                        default: {
                            // 失敗エラーダイアログ
                            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.err_msg_file_save_unknown), ApplicationUtil.getResString(R.string.button_ok), null);
                            break;
                        }
                    }
                }

                @Override
                public void onXmlThreadProgress(double var) {
                    CommonLogging.logger(1, TAG, "onXmlThreadProgress");
                }
            });
            task.execute(UseXmlTask.XML_TASK_MODE_WRITE);
        } else {
            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.err_msg_file_save_path), ApplicationUtil.getResString(R.string.button_ok), null);
        }
    }

    /**
     * Reads app settings from the file. A path that does not exist is ignored without any message,
     * while an empty path shows a path error. On success the path is remembered, waypoint and
     * route markers are redrawn and the file name is reported; any other cause shows a load error.
     */
    private void loadSettingFile(final String path) {

        if (null != path && path.length() > 0) {
            if (FileUtil.isExistFilePath(path)) {

                File imp_file = new File(path);
                String imp_file_str = imp_file.getAbsolutePath();

                ReadAppSettingsCore core = new ReadAppSettingsCore();
                core.specificXmlByFilePath(imp_file_str);

                UseXmlTask task = new UseXmlTask(core);
                task.setListener(new UseXmlTask.UseXmlTaskListener() {
                    @Override
                    public void onXmlThreadStarted() {
                        CommonLogging.logger(1, TAG, "onXmlThreadStarted");
                    }

                    @Override
                    public void onXmlThreadFinished(CommonWorkerThreadDef.ThreadFinishCause cause, Map<String, Object> finishParamDict) {
                        CommonLogging.logger(1, TAG, "onXmlThreadFinished");

                        if (mTempProgDlg != null) {
                            mTempProgDlg.dismiss();
                            mTempProgDlg = null;
                        }
                        switch (cause) {
                            case kThreadFinishSuccess: {

                                //ファイルパス更新
                                RSAVI1IFileUtil.setLatestSettingFilePath(path);
                            }
                            break;
                            default: {
                                AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.err_msg_file_load_unknown), ApplicationUtil.getResString(R.string.button_ok), null);
                                break;
                            }
                        }

                        if (CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess == cause) {

                            updateWptMarkerByFplMan(true, dispWptFlg, null);
                            updateFlightPlanByFplMan(true, dispFplFlg);

                            String fileName = StringUtil.getFileNameFromPath(path);
                            String msg = String.format(ApplicationUtil.getResString(R.string.msg_fmt_file_load_success), fileName);
                            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_completed), msg, ApplicationUtil.getResString(R.string.button_ok), null);
                        }
                    }

                    @Override
                    public void onXmlThreadProgress(double var) {
                        CommonLogging.logger(1, TAG, "onXmlThreadProgress");
                    }
                });
                task.execute(UseXmlTask.XML_TASK_MODE_READ);
            }
        } else {
            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.err_msg_file_load_path), ApplicationUtil.getResString(R.string.button_ok), null);
        }
    }

    /**
     * Refuses to send when there are no waypoints at all or no group names. Otherwise asks for
     * confirmation; the Bluetooth link is checked only when OK is pressed, and the send starts
     * only when it reports the connected state.
     */
    private void writeFlightPlans() {

        if (FlightPlanManager.sharedInstance().getWptNumAll() == 0
                || FlightPlanManager.sharedInstance().aryGrpName.size() == 0) {
            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.msg_err_not_send_fpl), ApplicationUtil.getResString(R.string.button_ok), null);

        } else {
            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_write_flight_plan), ApplicationUtil.getResString(R.string.msg_flight_plan_Send_to_radio), ApplicationUtil.getResString(R.string.button_ok), ApplicationUtil.getResString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            switch (i) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    CommonLogging.logger(1, TAG, "click Alert OK");
                                    // 3 : 接続済み
                                    if (BluetoothService.getBTService().getState() != 3) {
                                        // 未接続エラー
                                        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.common_dlg_msg_bt_not_connected), ApplicationUtil.getResString(R.string.button_ok), null);
                                    } else {

                                        onWriteFplInfoCmd();
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    CommonLogging.logger(1, TAG, "click Alert Cancel");
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Unlike writing, the Bluetooth link is checked before the confirmation. On OK during the
     * first-run flow the startup menu is closed first; both branches then start the same read.
     */
    private void readFlightPlans() {

        // 3 : 接続済み
        if (BluetoothService.getBTService().getState() != 3) {
            // 未接続エラー
            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.common_dlg_msg_bt_not_connected), ApplicationUtil.getResString(R.string.button_ok), null);
        } else {
            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_read_flight_plan), ApplicationUtil.getResString(R.string.msg_flight_plan_Read_to_radio), ApplicationUtil.getResString(R.string.button_ok), ApplicationUtil.getResString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            switch (i) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    if (startUpMenuFirstFlg) {

                                        if (mStartMenuDlg != null) {
                                            mStartMenuDlg.dismiss();
                                            mStartMenuDlg = null;
                                        }

                                        onReadFplInfoCmd(); //ラジオから読み込み
                                    } else {
                                        onReadFplInfoCmd(); //ラジオから読み込み
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    CommonLogging.logger(1, TAG, "click Alert Cancel");
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Shows a non-cancellable wait dialog and sends the flight plans with
     * SetTransFlightPlanInfoCmd. On failure or timeout, once the user closes the error, a
     * SetSendFinishCmd is sent unless the command reports that its own finish step succeeded; that
     * extra command's result is not reported. Result codes other than failure, success and timeout
     * close the wait dialog without a message.
     */
    private void onWriteFplInfoCmd() {

        mTempProgDlg = DialogUtil.createWaitDialog(getActivity(), "", ApplicationUtil.getResString(R.string.msg_fpl_writing), null);
        mTempProgDlg.setCancelable(false);
        mTempProgDlg.show();

        SetTransFlightPlanInfoCmd sendFpl = new SetTransFlightPlanInfoCmd();
        sendFpl.sendCommandAsync(new CivBulkCommand.CivBulkCommandListener() {
            @Override
            public void onSendResult(int resCode, CivBulkCommand cmd) {
                mTempProgDlg.dismiss();
                mTempProgDlg = null;

                SetTransFlightPlanInfoCmd cmdSubstance = (SetTransFlightPlanInfoCmd) cmd;
                final boolean isFinishCmdSuccess = cmdSubstance.isFinishCmdSuccess();

                // 0 : 失敗, 1 : 成功, 999999 : タイムアウト
                switch (resCode) {
                    case AbstractCommandBase.CMD_RET_FAILUER:
                        CommonLogging.logger(1, TAG, "Send FlightPlan FAILURE");
                        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.msg_send_flight_plan_Error), ApplicationUtil.getResString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //送信終了コマンドが未成功なら送る
                                        if (!isFinishCmdSuccess) {
                                            SetSendFinishCmd cmd2 = new SetSendFinishCmd();
                                            cmd2.sendCommandAsync(null);
                                        }
                                    }
                                });

                        break;
                    case AbstractCommandBase.CMD_RET_SUCCESS:
                        CommonLogging.logger(1, TAG, "Send FlightPlan SUCCESS");
                        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_write_flight_plan), ApplicationUtil.getResString(R.string.msg_send_flight_plan_finish), ApplicationUtil.getResString(R.string.button_ok), null);
                        break;
                    case AbstractCommandBase.CMD_RET_TIMEOUT:
                        CommonLogging.logger(1, TAG, "Send FlightPlan TIMEOUT");
                        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.common_dlg_msg_radio_timeout), ApplicationUtil.getResString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //送信終了コマンドが未成功なら送る
                                        if (!isFinishCmdSuccess) {
                                            SetSendFinishCmd cmd = new SetSendFinishCmd();
                                            cmd.sendCommandAsync(null);
                                        }
                                    }
                                });
                        break;
                }
            }
        });
    }

    /**
     * Reads flight plans from the radio with GetFlightPlnInfoCmd behind a non-cancellable wait
     * dialog. Success redraws waypoints and routes, not the direct-to marker, and when that alert
     * is confirmed during the first-run flow, waypoint mode starts and the flow ends. Failure and
     * timeout follow the same finish-command rule as writing.
     */
    private void onReadFplInfoCmd() {

        mTempProgDlg = DialogUtil.createWaitDialog(getActivity(), "", ApplicationUtil.getResString(R.string.msg_fpl_loading), null);
        mTempProgDlg.setCancelable(false);
        mTempProgDlg.show();

        final GetFlightPlnInfoCmd sendFpl = new GetFlightPlnInfoCmd();
        sendFpl.sendCommandAsync(new CivBulkCommand.CivBulkCommandListener() {
            @Override
            public void onSendResult(int resCode, CivBulkCommand cmd) {
                mTempProgDlg.dismiss();
                mTempProgDlg = null;

                GetFlightPlnInfoCmd cmdSubstance = (GetFlightPlnInfoCmd) cmd;
                final boolean isFinishCmdSuccess = cmdSubstance.isFinishCmdSuccess();

                // 0 : 失敗, 1 : 成功, 999999 : タイムアウト
                switch (resCode) {
                    case AbstractCommandBase.CMD_RET_FAILUER:
                        CommonLogging.logger(1, TAG, "Read FlightPlan FAILURE");
                        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.msg_read_flight_plan_Error), ApplicationUtil.getResString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //送信終了コマンドが未成功なら送る
                                        if (!isFinishCmdSuccess) {
                                            SetSendFinishCmd cmd = new SetSendFinishCmd();
                                            cmd.sendCommandAsync(null);
                                        }
                                    }
                                });

                        break;
                    case AbstractCommandBase.CMD_RET_SUCCESS:
                        CommonLogging.logger(1, TAG, "Read FlightPlan SUCCESS");

                        updateWptMarkerByFplMan(true, dispWptFlg, null);
                        updateFlightPlanByFplMan(true, dispFplFlg);

                        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_read_flight_plan), ApplicationUtil.getResString(R.string.msg_read_flight_plan_finish), ApplicationUtil.getResString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (i) {
                                            case DialogInterface.BUTTON_POSITIVE:

                                                if (startUpMenuFirstFlg) {
                                                    modeEditWpt_startModeFrom(nowMode);
                                                    startUpMenuFirstFlg = false;
                                                }
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //なにもいれない
                                                break;
                                        }
                                    }
                                });

                        break;
                    case AbstractCommandBase.CMD_RET_TIMEOUT:
                        CommonLogging.logger(1, TAG, "Read FlightPlan TIMEOUT");
                        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.common_dlg_msg_radio_timeout), ApplicationUtil.getResString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //送信終了コマンドが未成功なら送る
                                        if (!isFinishCmdSuccess) {
                                            SetSendFinishCmd cmd = new SetSendFinishCmd();
                                            cmd.sendCommandAsync(null);
                                        }
                                    }
                                });

                        break;
                }
            }
        });
    }


    //==============================================================================================
    // INFO WINDOW CALLBACK

    @Override
    protected boolean doTapOfMarker(Marker marker, boolean isDragging) {
        // After the base handling, a tap on a route label hides that route's line and then sets it
        // to dispFplFlg, addressing it by kind, group 0 and the route number held in markerId.
        // Always returns false.
        super.doTapOfMarker(marker, isDragging);

        if (marker != null) {
            // フライトプランのマーカーの時、フライトプランのライン表示の変更
            MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(marker);
            if(null != tag){
                MARKER_KIND_MS2IMAP kind = MARKER_KIND_MS2IMAP.fromValue(tag.kindId);
                if (kind != null && kind == MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN) {
                    lineMan.setDispMode(false, tag.kindId, 0 , tag.markerId);
                    lineMan.setDispMode(dispFplFlg, tag.kindId, 0 , tag.markerId);
                }
            }
        }

        return false;
    }

    /**
     * Sends an info-window tap to the handler of the current mode and returns that handler's
     * result.
     */
    @Override
    protected boolean doTapOfInfoWindow(Marker marker, boolean isDragging, boolean byMap) {
        boolean result = false;

        switch (nowMode) {
            case kMODE_KIND_EDIT_WPT:
                result = modeEditWpt_doTapOfInfoWindow(marker, isDragging, byMap);
                break;
            case kMODE_KIND_EDIT_FPL:
                result = modeEditFpl_doTapOfInfoWindow(marker, isDragging, byMap);
                break;
            case kMODE_KIND_DIRECT_TO:
                result = modeDirectTo_doTapOfInfoWindow(marker, isDragging, byMap);
                break;
            default:
                CommonLogging.logger(1, TAG, "nowMode out of range");
                break;
        }

        return result;
    }

    /**
     * With isDragging true the tapped marker is treated as a new point: when the total waypoint
     * count has reached N_WAYPOINT_MAX_NUM it is dropped with an error, otherwise an edit dialog
     * opens for a new waypoint at the marker's position. Confirming stores it, realigns the
     * waypoint data, turns the marker into a waypoint marker and rebuilds all waypoint markers;
     * cancelling removes the moveable marker. With isDragging false only waypoint markers react,
     * opening the dialog for the stored waypoint. Always returns false.
     */
    private boolean modeEditWpt_doTapOfInfoWindow(final Marker marker, boolean isDragging, final boolean byMap) {

        final Marker markerfinal = marker;
        final boolean byMapfinal = byMap;

        final MarkerCustomTag markerTag = MarkerCustomTag.getTagByMarker(marker);

        boolean result = false;
        if (isDragging) {
            // getWptNumAll counts waypoints across all groups, so the limit applies to the whole
            // waypoint store, not to one group.
            if (FlightPlanManager.sharedInstance().getWptNumAll() >= RSAVI1ADefine.N_WAYPOINT_MAX_NUM) {
                CommonLogging.logger(0, TAG, "WPT総数オーバー");
                AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.msg_add_waypoint_max_over), ApplicationUtil.getResString(R.string.button_ok), null);
                markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue());
                setMapLongpressMode(true);
            } else {
                TransWayPointInfo wptInfo = new TransWayPointInfo();
                LatLng location = marker.getPosition();
                wptInfo.dLatitude = (location.latitude);
                wptInfo.dLongitude = (location.longitude);

                // New waypoints start with the type that the basic settings register under the
                // name "WPT".
                wptInfo.WaypointType = (short) Ms2aBasicSettingsManager.sharedInstance().getWptTypeInfoByString("WPT").value;

                MS2ITableDialogHelper.createEditWaypointDlg(getActivity(), wptInfo, true, new MS2ITableDialogHelper.OnWaypointSettingListener() {
                    @Override
                    public void onSettingsWaypoint(TransWayPointInfo wpt) {
                        if (null == wpt) {
                            CommonLogging.logger(1, TAG, "Select Waypoint canceled");
                            markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue());
                            setMapLongpressMode(true);
                        } else {
                            FlightPlanManager.sharedInstance().setWptInfo(wpt);
                            FlightPlanManager.sharedInstance().alignmentWptData();
                            // userData gets the stored FixedId before changeMarker retags the
                            // marker as a waypoint, so later lookups through userData find the new
                            // entry.
                            markerTag.userData = wpt.FixedId; //更新情報を格納
                            markerMan.changeMarker(markerfinal, MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue(), wpt.GroupNo, wpt.FixedId);
                            setMapLongpressMode(true);
                            updateWptMarkerByFplManIsNeedRemove(true, dispWptFlg, null);
                        }
                    }
                });
            }
        } else {

            if (markerTag.kindId == MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue()) {
                // userData holds the FixedId set by makeMarkerByWptInfo; it is parsed from its
                // string form to an int for getMarkerWptInfo.
                TransWayPointInfo wptInfo = FlightPlanManager.sharedInstance().getMarkerWptInfo(Integer.parseInt(markerTag.userData.toString()));

                MS2ITableDialogHelper.createEditWaypointDlg(getActivity(), wptInfo, false, new MS2ITableDialogHelper.OnWaypointSettingListener() {
                    @Override
                    public void onSettingsWaypoint(TransWayPointInfo wpt) {
                        if (null == wpt) {
                            CommonLogging.logger(1, TAG, "WPTInfoEditDialog canceled");
                        } else {
                            Marker selectMarker = null;
                            // When the tap came from the map (byMap) no marker is reselected after
                            // the rebuild; otherwise the rebuilt marker with the same id reopens
                            // its info window.
                            if(!byMapfinal){
                                selectMarker = markerfinal;
                            }
                            updateWptMarkerByFplManIsNeedRemove(true, dispWptFlg, selectMarker);
                        }
                    }
                });
            }
        }
        return result;
    }

    /**
     * Only waypoint markers can be added to the route being edited; other kinds are ignored.
     * Always returns false.
     */
    private boolean modeEditFpl_doTapOfInfoWindow(Marker marker, boolean isDragging, boolean byMap) {

        MarkerCustomTag markerTag = MarkerCustomTag.getTagByMarker(marker);

        //Wptマーカーをタッチした時だけ
        if (markerTag.kindId == MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue()) {

            modeEditFpl_doTapOfInfoWindowOfWptMarker(marker, isDragging, byMap);
        }

        return false;
    }

    /**
     * Works on the route numbered backupPlan.RootNo, the route editFlightPlanInfo backed up. A
     * pending insertIndex, left by the insert action of the existing-waypoint dialog, makes this
     * tap insert the tapped waypoint there and clears the index whatever the outcome. Without one,
     * a waypoint already in the route opens the add/insert/delete choice and any other is
     * appended. Returns true only when no edit is in progress; the caller ignores the value.
     */
    private boolean modeEditFpl_doTapOfInfoWindowOfWptMarker(Marker marker, boolean isDragging, boolean byMap) {

        boolean handled = false;

        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

        if (fplMan.backupPlan != null) {

            short rootNo = fplMan.backupPlan.RootNo;
            if (fplMan.insertIndex != null) {
                //選択されたマーカーを指定済みのIndexに挿入する
                insertWpt(marker, fplMan.insertIndex, rootNo);

                fplMan.insertIndex = null;

            } else {
                //Markerが、選んでいるフライトプランに既に存在するかチェックする
                ArrayList<Integer> exitsIndexs = getExistMarkerIndex(marker, rootNo);

                if (exitsIndexs != null && exitsIndexs.size() > 0) {
                    // すでに存在している
                    // すでに存在しているWPTがタップされたアクション選択画面表示
                    CommonLogging.logger(0, TAG, "tap exist marker");
                    showEditFplExistWptDlgWithMarker(marker);

                } else {

                    //Markerをフライトプランに追加
                    addMarkerToFlightPlan(marker, rootNo);
                }
            }


        } else {

            CommonLogging.logger(0, TAG, "backupPlan == nil");
            handled = true;
        }

        return handled;
    }

    /**
     * Appends the tapped waypoint unless the route already holds N_FLIGHTPLAN_WPT_MAX_NUM entries,
     * then redraws only that route, which keeps the other routes off the map during editing.
     * Returns true only when the waypoint was added; a marker without stored waypoint info or a
     * missing route leaves it false.
     */
    private boolean addMarkerToFlightPlan(Marker marker, short rootNo) {

        boolean added = false;

        TransWayPointInfo wptInfo = findWptInfoByMarker(marker);
        MarkerCustomTag markerTag = MarkerCustomTag.getTagByMarker(marker);

        if (wptInfo == null) {
            CommonLogging.logger(0, TAG, String.format("addMarkerToFlightPlan can't find WPT info (fixed:%d)", markerTag.markerId));
        } else {
            FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
            TransFlightPlanInfo fpl = fplMan.getFplInfoByRootNo(rootNo);

            if (null != fpl) {
                if (fpl.WptArray.size() >= RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM) {
                    AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err),
                                        ApplicationUtil.getResString(R.string.msg_err_over_waypoints),
                                        ApplicationUtil.getResString(R.string.button_ok), null);
                } else {
                    boolean result = fpl.addWpt(wptInfo);
                    if (!result) {
                        CommonLogging.logger(0, TAG, "addMarkerToFlightPlan [fpl addWpt:] return NO");
                    } else {
                        updateFlightPlanByRootNo(rootNo, true, true);
                        added = true;
                    }
                }
            }
        }

        return added;
    }

    /**
     * Shown when a tapped waypoint already appears in the route. Add appends another copy. Insert
     * does not insert now: it stores in fplMan.insertIndex the position of that occurrence,
     * letting the user choose when there are several, and the next waypoint tap is inserted there.
     * Delete removes one occurrence, again asking which when there are several. The route and its
     * occurrence list are read afresh when the choice arrives.
     */
    private void showEditFplExistWptDlgWithMarker(Marker marker) {

        final Marker markerf = marker;
        MS2ITableDialogHelper.showEditFplTapExistWptActionWithVc(getActivity(), new MS2ITableDialogHelper.OnEditFplWptWithMarkerListener() {
            @Override
            public void onEditFplWpt(MS2ITableDialogHelper.EditFplWptSelectAction action) {

                final FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

                if (fplMan.backupPlan != null) {
                    int rootNo = fplMan.backupPlan.RootNo;
                    TransFlightPlanInfo fpl = fplMan.getFplInfoByRootNo((short) rootNo);

                    ArrayList<Integer> existIndexes = getExistMarkerIndex(markerf, (short) rootNo);
                    if (action == null) {
                        CommonLogging.logger(1, TAG, "showEditFplTapExistWptActionWithVc select cancel");
                    } else {
                        switch (action) {
                            case kEDIT_FPL_WPT_SELECT_ACTION_ADD: {
                                CommonLogging.logger(1, TAG, "showEditFplTapExistWptActionWithVc select add");
                                addMarkerToFlightPlan(markerf, (short) rootNo);
                                break;
                            }

                            case kEDIT_FPL_WPT_SELECT_ACTION_INSERT: {
                                if (fpl.WptArray.size() >= RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM) {
                                    AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err),
                                                        ApplicationUtil.getResString(R.string.msg_err_over_waypoints),
                                                        ApplicationUtil.getResString(R.string.button_ok), null);
                                } else {
                                    CommonLogging.logger(1, TAG, "showEditFplTapExistWptActionWithVc select insert");
                                    // With occurrences at e.g. [1, 4] the user picks one of them;
                                    // a single occurrence is used directly.
                                    if (existIndexes.size() > 1) {

                                        MS2ITableDialogHelper.showEditFplSelectIndexOfFplWithVc(getActivity(), action, existIndexes, new MS2ITableDialogHelper.OnSelectIndexOfFplListener() {
                                            @Override
                                            public void onSelectIndexOfFpl(MS2ITableDialogHelper.EditFplWptSelectAction actKind, int num) {
                                                // A negative num means no position was chosen, so
                                                // insertIndex stays unset.
                                                if (num > -1) {
                                                    fplMan.insertIndex = num;
                                                }
                                            }
                                        });
                                    } else if (existIndexes.size() == 1) {
                                        int num = existIndexes.get(0);
                                        fplMan.insertIndex = num;
                                    } else {
                                        CommonLogging.logger(1, TAG, "insert WPT no index array");
                                    }
                                }

                                break;
                            }

                            case kEDIT_FPL_WPT_SELECT_ACTION_DELETE: {
                                CommonLogging.logger(1, TAG, "showEditFplTapExistWptActionWithVc select delete");
                                if (existIndexes.size() > 1) {

                                    final int fRootNo = rootNo;
                                    MS2ITableDialogHelper.showEditFplSelectIndexOfFplWithVc(getActivity(), action, existIndexes, new MS2ITableDialogHelper.OnSelectIndexOfFplListener() {
                                        @Override
                                        public void onSelectIndexOfFpl(MS2ITableDialogHelper.EditFplWptSelectAction actKind, int num) {
                                            if (num > -1) {
                                                deleteWpt(markerf, num, (short) fRootNo);
                                            }
                                        }
                                    });
                                } else if (existIndexes.size() == 1) {
                                    int num = existIndexes.get(0);
                                    deleteWpt(markerf, num, (short) rootNo);
                                } else {
                                    CommonLogging.logger(1, TAG, "delete WPT no index array");
                                }

                                break;
                            }

                            default: {

                                CommonLogging.logger(0, TAG, "showEditFplTapExistWptActionWithVc select Unknown");
                                break;
                            }
                        }
                    }
                } else {
                    CommonLogging.logger(0, TAG, "backupPlan == null");
                }
            }
        });
    }

    /**
     * Inserts the tapped waypoint at numIndex of the route and redraws that route. Index 0 is
     * refused, so a pending index of 0 inserts nothing while the caller still clears it.
     */
    private boolean insertWpt(Marker marker, int numIndex, short rootNo) {

        boolean inserted = false;

        if (null == marker || numIndex == 0) { return inserted; }

        int targetIndex = numIndex;
        boolean result = insertMarker(marker, rootNo, targetIndex);
        if (!result) {
            CommonLogging.logger(0, TAG, "insertMarker ERROR");
        } else {
            updateFlightPlanByRootNo(rootNo, true, true);
            inserted = true;
        }

        return inserted;
    }

    /**
     * Removes the route entry at numIndex and redraws that route; a null marker or negative index
     * does nothing. removeMarker deletes purely by index.
     */
    boolean deleteWpt(Marker marker, int numIndex, short rootNo) {

        boolean deleted = false;

        if(null == marker || numIndex < 0){ return deleted; }

        int targetIndex = numIndex;
        boolean result = removeMarker(marker, rootNo, targetIndex);
        if (!result) {
            CommonLogging.logger(0, TAG, "removeMarker ERROR");
        } else {
            updateFlightPlanByRootNo(rootNo, true, true);
            deleted = true;
        }

        return deleted;
    }

    /**
     * Tapping the direct-to marker's window asks whether to send it. Tapping a waypoint or the
     * moveable marker opens the direct-to input, prefilled from the stored waypoint when userData
     * holds one. Confirming names the target after that waypoint or "USER POINT", takes the
     * position from the marker's tag, replaces the moveable and old direct-to markers, stores the
     * point in FlightPlanManager, redraws it and offers to send. Always returns false.
     */
    private Boolean modeDirectTo_doTapOfInfoWindow(Marker marker, Boolean isDragging, Boolean byMap) {
        final boolean finalDragging = isDragging;
        final MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(marker);

        boolean result = false;

        if (tag.kindId== MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue()) {

            createAlertSendDirectToPoint();
        } else if (tag.kindId == MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue()
                    || tag.kindId == MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue()) {

            TransWayPointInfo wptInfo = new TransWayPointInfo();

            // A moveable marker has null userData, so the dialog starts from a blank waypoint.
            if (tag.userData != null) {
                wptInfo = FlightPlanManager.sharedInstance().getMarkerWptInfo((Integer) tag.userData);
            }

            MS2ITableDialogHelper.createDirectToInputDialog(getActivity(), wptInfo, new MS2ITableDialogHelper.OnDirectToSelectListener() {
                @Override
                public void onSelectDirectTo(DirectToInfo directTo) {
                    if (null == directTo) { //キャンセルされたとき

                        //マップタップ時は移動マーカーが出現するので消す
                        if (finalDragging) {
                            markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue());
                        }

                        setMapLongpressMode(true);
                        CommonLogging.logger(1, TAG, "Select directInfo canceled");
                    } else {
                        CommonLogging.logger(1, TAG, "Select directInfo ok");

                        if (tag.userData != null) {
                            String objStr = tag.userData.toString();
                            int wptId = Integer.parseInt(objStr);
                            directTo.Name = FlightPlanManager.sharedInstance().getMarkerWptInfo(wptId).WaypointName;
                        } else {
                            directTo.Name = "USER POINT";
                        }

                        // The direct-to position comes from the tapped marker's tag, not from the
                        // stored waypoint's coordinates.
                        directTo.mapLatitude = tag.getLocation().latitude;
                        directTo.mapLongitude = tag.getLocation().longitude;
                        markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue());
                        markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
                        FlightPlanManager.sharedInstance().setDirectInfo(directTo);

                        updateDirectToByFplManIsNeedRemove(true, true);
                        createAlertSendDirectToPoint();
                    }
                }
            });
            // Long press is enabled again as soon as the dialog opens, before the user answers it.
            setMapLongpressMode(true);
        }
        return result;
    }

    /**
     * Picks a marker's label text by mode; when the mode gives none, the route-editing version is
     * tried, so route labels get text in every mode while other kinds get none.
     */
    private String getFukidashiStr(Marker marker) {

        String result = null;

        switch (nowMode) {
            case kMODE_KIND_EDIT_WPT:
                result = modeEditWpt_getFukidashiStr(marker);
                break;
            case kMODE_KIND_EDIT_FPL:
                result = modeEditFpl_getFukidashiStr(marker);
                break;
            case kMODE_KIND_DIRECT_TO:
                result = modeDirectTo_getFukidashiStr(marker);
                break;
            default:
                CommonLogging.logger(1, TAG, "nowMode out of range");
                break;
        }

        if(result == null || result.length()<=0) {
            result = modeEditFpl_getFukidashiStr(marker);
        }

        return result;
    }

    private String modeEditWpt_getFukidashiStr(Marker marker) {
        return null;
    }

    /**
     * Builds a route label from the route number held in the tag's markerId: route 3 named "ABC"
     * gives "Flight #3\nABC", an unnamed route gives "Flight #3". Other kinds and unknown routes
     * give an empty string.
     */
    private String modeEditFpl_getFukidashiStr(Marker marker) {

        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

        String result = "";
        MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(marker);
        if (tag.kindId== MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue()) {
            short rootNo = (short) tag.markerId;

            TransFlightPlanInfo fpl = fplMan.getFplInfoByRootNo(rootNo);
            if (null != fpl) {
                if (fpl.FlightName.length() > 0) {
                    result = String.format("Flight #%d\n%s", fpl.RootNo, fpl.FlightName);
                } else {
                    result = String.format("Flight #%d", fpl.RootNo);
                }
            }
        }

        return result;
    }

    private String modeDirectTo_getFukidashiStr(Marker marker) {
        return null;
    }

    /**
     * Entering waypoint mode shows the operation hint and reapplies every kind's stored flag,
     * undoing any hiding done by the mode that was left.
     */
    private void modeEditWpt_startModeFrom(MODE_KIND_MS2AMAP oldMode) {
        showOperationDialog(ApplicationUtil.getResString(R.string.msg_opelation_wpt));
        showAllData();
    }

    /**
     * Removes the moveable marker only when long-press mode is off; when it is on the marker
     * stays.
     */
    private boolean modeEditWpt_finishModeTo(MODE_KIND_MS2AMAP newMode) {

        if(!getMapLongpressMode()) {
            markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue());
        }

        return true;
    }

    private void showOperationDialog(String opeStr) {
        AlertUtil.showAlert(getActivity(),
                ApplicationUtil.getResString(R.string.msg_opelation_title),
                opeStr,
                ApplicationUtil.getResString(R.string.button_ok), null);
    }

    /**
     * Shows the direct-to hint and the direct-to kind, then showAllData sets every kind, the
     * direct-to kind included, back to its stored flag.
     */
    private void modeEditDirectTo_startModeFrom(MODE_KIND_MS2AMAP oldMode) {
        showOperationDialog(ApplicationUtil.getResString(R.string.msg_opelation_direct));
        markerMan.setDispMode(true, MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
        showAllData();
    }

    /**
     * Leaving direct-to mode removes any moveable marker and hides direct-to markers; waypoint and
     * direct-to starts restore them from dispDirectToFlg through showAllData, while route editing
     * leaves them hidden.
     */
    private boolean modeEditDirectTo_finishModeTo(MODE_KIND_MS2AMAP newMode) {
        markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_MOVEABLE.getValue());
        markerMan.setDispMode(false, MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
        return true;
    }

    /**
     * Mode that was active before the latest switch, recorded by startModeOfOld.
     */
    private MODE_KIND_MS2AMAP oldMode = MODE_KIND_MS2AMAP.kMODE_KIND_EDIT_WPT;

    /**
     * Handles a mode button. The pressed button is stored in modeIndex first, even when the switch
     * is then refused. Unless forceFlg is set, leaving route editing is refused and replaced by
     * the abandon-edit confirmation; its answer later checks the stored button, calling back in
     * with forceFlg when that button is already checked. An allowed switch goes through
     * selectModeTab with the MODE_KIND_MS2AMAP value at position modeIndex.
     */
    public void onSelectModeBtn(int checkId, boolean forceFlg) {
        boolean isEnableClickSelect = true; // 切替可

        if (checkId == R.id.mode_btn_wpt) {
            modeIndex = 0;
        } else if (checkId == R.id.mode_btn_fpl) {
            modeIndex = 1;
        } else if (checkId == R.id.mode_btn_direct) {
            modeIndex = 2;
        }

        if (!forceFlg) {
            switch (nowMode) {
                case kMODE_KIND_EDIT_WPT:

                    break;
                case kMODE_KIND_EDIT_FPL:

                    isEnableClickSelect = modeEditFpl_onClickSelectModeTab();
                    break;
                case kMODE_KIND_DIRECT_TO:

                    break;
                default:
                    CommonLogging.logger(1, TAG, "nowMode out of range");
                    break;
            }

        }

        // 各モードからの反応
        if (true == isEnableClickSelect) {
            // An unknown checkId leaves modeIndex at its last value, so that mode is requested
            // again, which selectModeTab ignores when it equals nowMode.
            if (modeIndex >= 0 && modeIndex < 3) {
                // モード切替を許可する場合
                selectModeTab(MODE_KIND_MS2AMAP.values()[modeIndex]); ///タブを切り替える
            }
        }
    }

    /**
     * Does nothing when the mode is unchanged or the old mode's finish step declines. Otherwise it
     * sets nowMode, enables long press for waypoint and direct-to modes and disables it for route
     * editing, runs the new mode's start step and refreshes the options menu so its items match
     * the mode.
     */
    private void selectModeTab(MODE_KIND_MS2AMAP mode) {
        MODE_KIND_MS2AMAP oldModeBackup = nowMode;

        if ((nowMode != mode) && finishModeOfOld(oldModeBackup, mode)) {
            nowMode = mode;
            switch (mode) {
                case kMODE_KIND_DIRECT_TO:
                    //インフォウィンドが表示されるモード
                    setMapLongpressMode(true);
                    break;
                case kMODE_KIND_EDIT_FPL:
                    setMapLongpressMode(false);
                    break;
                case kMODE_KIND_EDIT_WPT:
                    setMapLongpressMode(true);
                    break;
            }

            startModeOfOld(oldModeBackup, nowMode);
            this.getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Asks whether to send the stored direct-to point; OK checks the Bluetooth state at that
     * moment and either reports the missing connection or starts onSendDirectTo.
     */
    private void createAlertSendDirectToPoint() {
        CommonLogging.logger(1, TAG, "createAlertSendDirectToPoint");

        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_DirectTo_Title), ApplicationUtil.getResString(R.string.msg_DirectTo_Send_to_radio), ApplicationUtil.getResString(R.string.button_ok), ApplicationUtil.getResString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:

                                // 3 : 接続済み
                                if (BluetoothService.getBTService().getState() != 3) {
                                    // 未接続エラー
                                    AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.common_dlg_msg_bt_not_connected), ApplicationUtil.getResString(R.string.button_ok), null);
                                } else {
                                    cmdType = COMMAND_SEND_TYPE.kCOMMAND_TYPE_SEND_DIRECTINFO;
                                    onSendDirectTo();
                                }

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Sends FlightPlanManager's direct-to info with SetDirectToInfoCmd behind a non-cancellable
     * wait dialog. Failure and timeout show the same direct-to error, and no SetSendFinishCmd
     * follows them, unlike the flight-plan commands.
     */
    private void onSendDirectTo() {

        mTempProgDlg = DialogUtil.createWaitDialog(getActivity(), "", ApplicationUtil.getResString(R.string.msg_Direct_to_writing), null);
        mTempProgDlg.setCancelable(false);
        mTempProgDlg.show();

        final SetDirectToInfoCmd directCmd = new SetDirectToInfoCmd();
        directCmd.sendCommandAsync(new CivBulkCommand.CivBulkCommandListener() {
            @Override
            public void onSendResult(int resCode, CivBulkCommand cmd) {

                mTempProgDlg.dismiss();
                mTempProgDlg = null;

                // 0 : 失敗, 1 : 成功, 999999 : タイムアウト
                switch (resCode) {
                    case AbstractCommandBase.CMD_RET_FAILUER:
                        CommonLogging.logger(1, TAG, "DirectTo FAILURE");
                        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.msg_send_DirectTo_Error), ApplicationUtil.getResString(R.string.button_ok), null);
                        break;
                    case AbstractCommandBase.CMD_RET_SUCCESS:
                        CommonLogging.logger(1, TAG, "DirectTo SUCCESS");
                        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_DirectTo_success), ApplicationUtil.getResString(R.string.msg_send_DirectTo_finish), ApplicationUtil.getResString(R.string.button_ok), null);
                        break;
                    case AbstractCommandBase.CMD_RET_TIMEOUT:
                        CommonLogging.logger(1, TAG, "DirectTo TIMEOUT");
                        AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), ApplicationUtil.getResString(R.string.msg_send_DirectTo_Error), ApplicationUtil.getResString(R.string.button_ok), null);
                        break;
                }
            }
        });
    }

    /**
     * Refuses the tab change and asks instead whether to abandon the route edit; the answer to
     * that dialog decides the mode later.
     */
    private boolean modeEditFpl_onClickSelectModeTab() {

        modeEditFpl_onClickBtnCancel();

        return false; // 切替不可
    }

    /**
     * Hides route lines and labels when route editing ends; the waypoint and direct-to starts
     * restore them from dispFplFlg through showAllData.
     */
    private boolean modeEditFpl_finishModeTo(MODE_KIND_MS2AMAP newMode) {
        lineMan.setDispMode(false, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
        markerMan.setDispMode(false, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
        return true;
    }


    /**
     * Entering route editing starts by choosing a route from the list.
     */
    private void modeEditFpl_startModeFrom(MODE_KIND_MS2AMAP oldMode) {
        selectFlightPlan();
    }


    /**
     * Runs the exit step of the mode being left. Each of the three exit steps shown returns true,
     * so a switch is refused only earlier, in onSelectModeBtn.
     */
    private boolean finishModeOfOld(MODE_KIND_MS2AMAP oldMode, MODE_KIND_MS2AMAP newMode) {
        boolean result = true;


        switch (oldMode) {
            case kMODE_KIND_EDIT_WPT:
                result = modeEditWpt_finishModeTo(newMode);
                break;
            case kMODE_KIND_EDIT_FPL:
                result = modeEditFpl_finishModeTo(newMode);
                break;
            case kMODE_KIND_DIRECT_TO:
                result = modeEditDirectTo_finishModeTo(newMode);
                break;
        }

        return result;
    }

    /**
     * Records the previous mode, then runs the entry step of the new mode.
     */
    private void startModeOfOld(MODE_KIND_MS2AMAP oldMode, MODE_KIND_MS2AMAP newMode) {
        this.oldMode = oldMode;

        switch (newMode) {
            case kMODE_KIND_EDIT_WPT:
                modeEditWpt_startModeFrom(oldMode);
                break;
            case kMODE_KIND_EDIT_FPL:
                modeEditFpl_startModeFrom(oldMode);
                break;
            case kMODE_KIND_DIRECT_TO:
                modeEditDirectTo_startModeFrom(oldMode);
                break;
        }
    }

    /**
     * Sets one kind's stored flag and its map visibility together, so later redraws and menu
     * toggles agree. The flight-plan kind covers both labels and lines; my-position has no flag.
     */
    private void setMarkerDispMode(MARKER_KIND_MS2IMAP markerKind, boolean isDisp) {
        switch (markerKind) {
            case kMARKER_KIND_WAYPOINT: {
                this.dispWptFlg = isDisp; //WPTの表示非表示
                markerMan.setDispMode(isDisp, MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue());
            }
            break;
            case kMARKER_KIND_FLIGHT_PLAN: {
                dispFplFlg = isDisp; //フライトプランの表示非表示
                markerMan.setDispMode(isDisp, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
                lineMan.setDispMode(isDisp, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
            }
            break;
            case kMARKER_KIND_DIRECT_TO: {
                dispDirectToFlg = isDisp; //ダイレクトの表示非表示
                markerMan.setDispMode(isDisp, MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
            }
            break;
            case kMARKER_KIND_MYPOSITION:
                break;
        }
    }

    /**
     * Same steps as updateDirectToByFplMan: optionally remove, rebuild from the stored direct-to
     * info, show when isDisp.
     */
    private void updateDirectToByFplManIsNeedRemove(boolean isNeedRemove, boolean isDisp) {
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

        if (isNeedRemove) {
            markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
        }

        DirectToInfo directInfo = fplMan.getDirectToInfo();
        Marker directToOne = makeDirectMarkerByDirectInfo(directInfo);

        MarkerCustomTag.getTagByMarker(directToOne);
        markerMan.addMarker(directToOne, false);

        if (isDisp) {
            markerMan.setDispMode(true, MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
        }
    }

    /**
     * Same rebuild as updateWptMarkerByFplMan, used after waypoint edits; here the selected
     * marker's tag is taken directly and each new tag is compared with it through isSameId.
     */
    private void updateWptMarkerByFplManIsNeedRemove(boolean isNeedRemove, boolean isDisp, Marker selMarker) {

        MarkerCustomTag selMarkerTag = MarkerCustomTag.getTagByMarker(selMarker);
        Marker newSelectMarker = null;

        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

        if (isNeedRemove) {
            markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue());
        }

        for (short groupNo = 1; groupNo <= RSAVI1ADefine.N_GROUP_MAX_NUM; groupNo++) {

            ArrayList<TransWayPointInfo> inGroupWpts = fplMan.getWptAryByGroupNo(groupNo);
            if (null == inGroupWpts) { continue; }
            int wptMax = inGroupWpts.size();
            for (int i = 0; i < wptMax; i++) {
                TransWayPointInfo wptInfoOne = inGroupWpts.get(i);
                if (null == wptInfoOne) { continue; }
                Marker markerOne = makeMarkerByWptInfo(wptInfoOne);
                if (null == markerOne) { continue; }
                markerMan.addMarker(markerOne, false);

                MarkerCustomTag markerTag = MarkerCustomTag.getTagByMarker(markerOne);
                if(markerTag.isSameId(selMarkerTag)){
                    newSelectMarker = markerOne;
                }
            }
        }

        if (isDisp) {
            markerMan.setDispMode(true, MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue());
        }

        if(null != newSelectMarker){
            newSelectMarker.showInfoWindow();
        }
    }

    /**
     * Importing from a file needs a free route, so it is refused when FlightPlanManager has no
     * empty flight plan. Otherwise the chosen list index maps 0 to "gpx" and 1 to "fpl"; any other
     * index or a cancel stops here.
     */
    private void onSelectImportMenu() {
        if (!FlightPlanManager.sharedInstance().hasEmptyFlightPlan()) {
            AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err),
                                ApplicationUtil.getResString(R.string.err_msg_no_empty_fpl),
                                ApplicationUtil.getResString(R.string.button_ok), null);
        } else {
            MS2ITableDialogHelper.showSelectImportType(getActivity(), new MS2ITableDialogHelper.OnSelectListIndexListener() {
                @Override
                public void onSelectIndex(Integer indexOrCancel) {
                    if (null != indexOrCancel) {
                        String ext;
                        if (indexOrCancel == 0) {
                            ext = "gpx";
                        } else if (indexOrCancel == 1) {
                            ext = "fpl";
                        } else {
                            return;
                        }
                        doSelectFile(ext);
                    }
                }
            });
        }
    }

    /**
     * Lists every position in the route where the marker's waypoint appears, matching FixedId with
     * the tag's markerId; e.g. route A, B, A tapped on A gives [0, 2]. Returns null both when the
     * route is missing and when nothing matches, never an empty list.
     */
    private ArrayList<Integer> getExistMarkerIndex(Marker marker, short rootNo) {

        ArrayList<Integer> result = null;
        MarkerCustomTag markerTag = MarkerCustomTag.getTagByMarker(marker);
        ArrayList<TransWayPointInfo> wptAry = getFplWptAryByRootNo(rootNo);

        if (null == wptAry) {
            CommonLogging.logger(1, TAG, String.format("getExistMarkerIndex can't find wptAry (rootNo:%d)", rootNo));
            return result;
        }

        int max = wptAry.size();
        for (int i = 0; i < max; i++) {
            TransWayPointInfo one = wptAry.get(i);

            if (null != one) {
                if (one.FixedId == markerTag.markerId) {
                    if (null == result) {
                        result = new ArrayList<Integer>();
                    }

                    result.add(i);
                }
            }
        }

        return result;
    }

    /**
     * Gives null when no route has this number.
     */
    private ArrayList<TransWayPointInfo> getFplWptAryByRootNo(short rootNo) {
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        TransFlightPlanInfo fpl = fplMan.getFplInfoByRootNo(rootNo);

        return null == fpl ? null : fpl.WptArray;
    }

    // フライトプランの一覧を表示し、編集するか削除するかを選択する
    private void selectFlightPlan() {

        // Cancel leaves route editing by checking the button stored in modeIndex, which is
        // compared with the MODE_KIND_MS2AMAP getValue() values; when that button is already
        // checked, onSelectModeBtn is called with force, because checking a checked RadioButton
        // fires no change, and any other value falls back to the waypoint button. Delete removes
        // the route's label and line, clears its data, redraws all routes and reopens the list.
        // Choosing a route starts editing it.
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

        MS2ITableDialogHelper.createFlightPlanList(getActivity(), new MS2ITableDialogHelper.OnEditFplListener() {
            @Override
            public void onEditFlightplan(TransFlightPlanInfo fpl, boolean isDelete) {
                if (null == fpl) {
                    ((MainActivity) getActivity()).forceFlg = true;
                    if (modeIndex == MODE_KIND_MS2AMAP.kMODE_KIND_EDIT_WPT.getValue()) {
                        RadioButton wptBtn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_wpt);
                        if (wptBtn.isChecked()) {
                            onSelectModeBtn(R.id.mode_btn_wpt, true);
                        } else {
                            wptBtn.setChecked(true);
                        }
                    } else if (modeIndex == MODE_KIND_MS2AMAP.kMODE_KIND_DIRECT_TO.getValue()) {
                        RadioButton wptBtn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_direct);
                        if (wptBtn.isChecked()) {
                            onSelectModeBtn(R.id.mode_btn_direct, true);
                        } else {
                            wptBtn.setChecked(true);
                        }
                    } else {
                        RadioButton wptBrn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_wpt);
                        wptBrn.setChecked(true);
                    }
                    CommonLogging.logger(1, TAG, "Select Flight plan canceled");
                } else {
                    if (isDelete) {
                        CommonLogging.logger(1, TAG, "delete fpl");
                        markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue(), 0, fpl.RootNo);
                        lineMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue(), 0, fpl.RootNo);
                        fpl.FlightName = null;
                        removeFlightPlanOfRootNo(fpl.RootNo);
                        updateFlightPlanByFplManIsNeedRemove(true, true);
                        selectFlightPlan();
                    } else {
                        editFlightPlanInfo(fpl);
                    }
                }
            }
        });
    }

    /**
     * Empties a route in place by clearing its waypoint list and name, then lets FlightPlanManager
     * realign its route data; a missing route is only logged.
     */
    private void removeFlightPlanOfRootNo(short rootNo) {

        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        TransFlightPlanInfo fpl = fplMan.getFplInfoByRootNo(rootNo);
        if (null == fpl) {
            CommonLogging.logger(0, TAG, "removeFlightPlanOfRootNo fpl == nil");
        } else {
            fpl.WptArray.clear();
            fpl.FlightName = ("");

            fplMan.alignmentFplData();
        }
    }

    /**
     * Rebuilds all routes the same way as updateFlightPlanByRootNo with -1, placing each route's
     * label on its first waypoint marker.
     */
    private void updateFlightPlanByFplManIsNeedRemove(boolean isNeedRemove, boolean isDisp) {
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        if (isNeedRemove) {
            markerMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
            lineMan.remove(MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
        }

        for (int rootNo = 1; rootNo <= RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM; rootNo++) {
            TransFlightPlanInfo fplOne = fplMan.getFplInfoByRootNo((short) rootNo);
            if (null == fplOne || fplOne.isEmptyFpl()) {
                continue;
            }

            ArrayList<Marker> topMarker = new ArrayList<Marker>();
            LineDrawer currentLine = makeLineDrawerByFplInfo(fplOne, topMarker);
            lineMan.addLine(currentLine, false);

            if (topMarker.size() > 0) {
                addFlightPlanFukidashi(topMarker.get(0), (short) rootNo);
            }
        }

        markerMan.setDispMode(isDisp, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
        lineMan.setDispMode(isDisp, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
    }

    /**
     * Stores a clone of the route in FlightPlanManager.backupPlan before editing. A non-null
     * backupPlan is what the waypoint-tap and OK/Cancel handlers treat as an edit in progress, and
     * finishUseBackupFplWithRestoreFlag ends it: the bar's Cancel passes true, while OK and this
     * dialog's cancel pass false. Cancelling here returns to the stored mode; confirming shows the
     * route hint and starts editing on the map.
     */
    private void editFlightPlanInfo(TransFlightPlanInfo fpl) {
        final FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

        fplMan.backupPlan = fpl.clone();

        MS2ITableDialogHelper.editFlightPlan(fpl, getActivity(), new MS2ITableDialogHelper.OnEditFplListener() {
            @Override
            public void onEditFlightplan(TransFlightPlanInfo fpl, boolean isDelete) {
                if (null == fpl) {
                    //編集画面でキャンセルを押された場合
                    fplMan.finishUseBackupFplWithRestoreFlag(false);
                    ((MainActivity) getActivity()).forceFlg = true;
                    if (modeIndex == MODE_KIND_MS2AMAP.kMODE_KIND_EDIT_WPT.getValue()) {
                        RadioButton wptBtn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_wpt);
                        if (wptBtn.isChecked()) {
                            onSelectModeBtn(R.id.mode_btn_wpt, true);
                        } else {
                            wptBtn.setChecked(true);
                        }
                    } else if (modeIndex == MODE_KIND_MS2AMAP.kMODE_KIND_DIRECT_TO.getValue()) {
                        RadioButton wptBtn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_direct);
                        if (wptBtn.isChecked()) {
                            onSelectModeBtn(R.id.mode_btn_direct, true);
                        } else {
                            wptBtn.setChecked(true);
                        }
                    } else {
                        RadioButton wptBrn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_wpt);
                        wptBrn.setChecked(true);
                    }

                    CommonLogging.logger(1, TAG, "Edit Flight plan canceled");
                } else {

                    showOperationDialog(ApplicationUtil.getResString(R.string.msg_opelation_fpl));

                    startEditFlightPlanOnMap(fpl);   //マップ上でフライトプランを開始する
                }
            }
        });
    }

    /**
     * Shows the navigation bar titled with the route number and name at an absolute text size, in
     * pixels, of 20 × DisplayUtil.getScaledPixels × scaledDensity, e.g. 20 × 1.0 × 2.0 = 40 px.
     * Waypoint markers are forced visible, all routes hidden, only this route redrawn, and the map
     * centered on its first waypoint.
     */
    private void startEditFlightPlanOnMap(TransFlightPlanInfo fpl) {

        //ナビゲーションバーを表示させる
        fplNavigationBar.setVisibility(View.VISIBLE);

        //ナビゲーションバーのテキストを設定
        TextView textView = (TextView) ((MainActivity) getActivity()).findViewById(R.id.fpl_navi_title);
        String titleStr = String.format(ApplicationUtil.getResString(R.string.edit_fpl_navi_title_format),
                                        fpl.RootNo, fpl.FlightName);

        float scale = DisplayUtil.getScaledPixels(getActivity(), getActivity().getWindowManager());
        float scaledDensity = getActivity().getResources().getDisplayMetrics().scaledDensity;
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(titleStr);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan((int) (20 * scale * scaledDensity));
        ssBuilder.setSpan(span, 0, titleStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(ssBuilder);

        // WP を表示
        setMarkerDispMode(MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT, true);
        // F_PLAを非表示
        lineMan.setDispMode(false, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
        markerMan.setDispMode(false, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());

        restartEditLineToTempLineByFpl(fpl); // 対象のLine作成

        moveMapCenterToStartPosByFpl(fpl); // スタートポイントにマップ移動
    }

    /**
     * Redraws only fpl.RootNo, which also clears the other routes from the map until editing ends;
     * always returns true.
     */
    private boolean restartEditLineToTempLineByFpl(TransFlightPlanInfo fpl) {

        updateFlightPlanByRootNo(fpl.RootNo, true, true);

        return true;
    }

    /**
     * Centers the map on the marker of the route's first waypoint; the map stays put when that
     * marker is not found.
     */
    private void moveMapCenterToStartPosByFpl(TransFlightPlanInfo fpl) {

        Marker top = getTopMarkerOfRootNo(fpl.RootNo);
        MarkerCustomTag topTag = MarkerCustomTag.getTagByMarker(top);
        if (null != top) {
            changeMapCenter(topTag.getLocation().latitude, topTag.getLocation().longitude);
        }
    }

    /**
     * Looks up the marker of the route's first entry by GroupNo and FixedId; gives null for a
     * missing or empty route, a null first entry or a negative FixedId.
     */
    private Marker getTopMarkerOfRootNo(short rootNo) {

        Marker result = null;

        ArrayList<TransWayPointInfo> wptAry = getFplWptAryByRootNo(rootNo);
        if (null == wptAry) {
            CommonLogging.logger(0, TAG, String.format("getTopMarkerOfRootNo can't find wptAry (rootNo:%d)", rootNo));
        } else if (wptAry.size() <= 0) {
            CommonLogging.logger(0, TAG, String.format("getTopMarkerOfRootNo No wpt array element (rootNo:%d)", rootNo));
        } else {
            TransWayPointInfo wpt = wptAry.get(0);
            if (null != wpt && wpt.FixedId >= 0) {
                result = markerMan.getMarker(MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue(), wpt.GroupNo, wpt.FixedId);
            }
        }

        return result;
    }

    /**
     * Only waypoint-kind markers with a non-negative markerId resolve to stored waypoint info; any
     * other marker gives null.
     */
    private TransWayPointInfo findWptInfoByMarker(Marker marker) {
        FlightPlanManager fplMan = null;
        TransWayPointInfo markerWptInfo = null;

        MarkerCustomTag markerTag = MarkerCustomTag.getTagByMarker(marker);
        if (null != markerTag && markerTag.markerId >= 0
                && markerTag.kindId == MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue()) {
            fplMan = FlightPlanManager.sharedInstance();
            markerWptInfo = fplMan.getMarkerWptInfo(markerTag.markerId);
        }
        return markerWptInfo;
    }

    /**
     * Applies every stored flag to its kind; the flight-plan flag drives both the lines and the
     * label markers.
     */
    private void showAllData() {
        markerMan.setDispMode(dispWptFlg, MARKER_KIND_MS2IMAP.kMARKER_KIND_WAYPOINT.getValue());
        lineMan.setDispMode(dispFplFlg, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
        markerMan.setDispMode(dispFplFlg, MARKER_KIND_MS2IMAP.kMARKER_KIND_FLIGHT_PLAN.getValue());
        markerMan.setDispMode(dispDirectToFlg, MARKER_KIND_MS2IMAP.kMARKER_KIND_DIRECT_TO.getValue());
    }

    /**
     * Finds the route and the tapped waypoint by the tag's markerId and lets the route insert the
     * waypoint at index; returns false when either is missing or the route declines.
     */
    private boolean insertMarker(Marker marker, int rootNo, int index) {
        boolean inserted = false;

        MarkerCustomTag markerTag = MarkerCustomTag.getTagByMarker(marker);
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        TransFlightPlanInfo fpl = fplMan.getFplInfoByRootNo((short) rootNo);

        if (null == fpl) {
            CommonLogging.logger(0, TAG, String.format("insertMarker:ofRootNo:ofIndex: can't find TransFlightPlanInfo (rootNo:%d / fixedId:%d)", rootNo, markerTag.markerId));
        } else {
            TransWayPointInfo wptInfo = fplMan.getMarkerWptInfo(markerTag.markerId);
            if (null == wptInfo) {
                CommonLogging.logger(0, TAG, String.format("insertMarker:ofRootNo:ofIndex: can't find TransWayPointInfo (rootNo:%d / fixedId:%d)", rootNo, markerTag.markerId));
            } else {
                inserted = fpl.insertWptOfIndex(index, wptInfo);
            }
        }
        return inserted;
    }

    /**
     * Removes the route entry at index without consulting the marker; the route's own result is
     * not inspected, so this returns true once the call completes.
     */
    private boolean removeMarker(Marker marker, int rootNo, int index) {
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        TransFlightPlanInfo fpl = fplMan.getFplInfoByRootNo((short) rootNo);
        fpl.removeWptOfIndex(index);
        return true;
    }

    /**
     * Sets the navigation bar title to the insert text when isInsert is true; with false the title
     * text is set to null.
     */
    private void setEditFplTitle(boolean isInsert) {
        String titleStr = null;

        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        TransFlightPlanInfo fpl = fplMan.getFplInfoByRootNo((short) fplMan.backupPlan.RootNo);

        if (isInsert) {
            titleStr = ApplicationUtil.getResString(R.string.edit_fpl_navi_title_format_on_insert);
        }

        TextView textView = (TextView) ((MainActivity) getActivity()).findViewById(R.id.fpl_navi_title);
        textView.setText(titleStr);
    }

    //フライトプラン編集画面でOKボタンをタップしたときの処理
    private void modeEditFpl_onClickBtnOk() {

        // Saving needs the route being edited to have at least one waypoint; an empty route shows
        // a hint and editing continues. Otherwise the magdev angle dialog opens first, and only
        // its first button leads on to the final save confirmation.
        CommonLogging.logger(1, TAG, "modeEditFpl_onClickBtnOk");
        TransFlightPlanInfo fpl = getCurrentEditFlightPlan();
        if (null == fpl) {
            CommonLogging.logger(0, TAG, "fpl == null");
            return;
        }

        //もしFlight Planに1つもWPTが登録されてない場合は、保存しないようにする
        if (fpl.WptArray.size() <= 0) {
            showOperationDialog(ApplicationUtil.getResString(R.string.msg_err_edit_fpl_non_wpt));
        } else {
            MS2ITableDialogHelper.createEditMagdevAngleDlg(getActivity(), fpl, new MS2ITableDialogHelper.OnButtonClickListener() {
                @Override
                public void onButtonClick(int btnIndex, List<ItemBase> itemList) {

                    switch (btnIndex) {
                        case 0: {
                            showEditFplOkConfirm();
                            break;
                        }
                        default: {
                            // キャンセル
                            break;
                        }
                    }
                }
            }, false);
        }
    }

    /**
     * On OK, ends the backup with restore false so the edited route is kept, redraws all routes,
     * returns to the stored mode the same way as the other exits, shows a toast and hides the
     * navigation bar. Cancel leaves editing running.
     */
    private void showEditFplOkConfirm() {
        AlertUtil.showAlert(
                getActivity(),
                ApplicationUtil.getResString(R.string.msg_title_confirm),
                ApplicationUtil.getResString(R.string.edit_fpl_ok_finish_confirm),
                ApplicationUtil.getResString(R.string.button_ok),
                ApplicationUtil.getResString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //OK>編集終了
                                FlightPlanManager.sharedInstance().finishUseBackupFplWithRestoreFlag(false);
                                updateFlightPlanByFplMan(true, dispFplFlg);

                                ((MainActivity) getActivity()).forceFlg = true;
                                if (modeIndex == MODE_KIND_MS2AMAP.kMODE_KIND_EDIT_WPT.getValue()) {
                                    RadioButton wptBtn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_wpt);
                                    if (wptBtn.isChecked()) {
                                        onSelectModeBtn(R.id.mode_btn_wpt, true);
                                    } else {
                                        wptBtn.setChecked(true);
                                    }
                                } else if (modeIndex == MODE_KIND_MS2AMAP.kMODE_KIND_DIRECT_TO.getValue()) {
                                    RadioButton wptBtn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_direct);
                                    if (wptBtn.isChecked()) {
                                        onSelectModeBtn(R.id.mode_btn_direct, true);
                                    } else {
                                        wptBtn.setChecked(true);
                                    }
                                } else {
                                    RadioButton wptBrn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_wpt);
                                    wptBrn.setChecked(true);
                                }

                                CustomToast.makeText(getActivity(), ApplicationUtil.getResString(R.string.toast_msg_fpl_saved), 2000L).show();
                                fplNavigationBar.setVisibility(View.GONE);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                });
    }

    /**
     * Returns the live route whose number backupPlan holds, or null when no edit is in progress.
     */
    private TransFlightPlanInfo getCurrentEditFlightPlan() {
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        TransFlightPlanInfo fpl = null;

        if (fplMan.backupPlan != null) {
            short rootNo = fplMan.backupPlan.RootNo;
            fpl = fplMan.getFplInfoByRootNo(rootNo);
        } else {
            CommonLogging.logger(0, TAG, "backupPlan == null");
        }

        return fpl;
    }

    /**
     * Asks whether to abandon the route edit. OK ends the backup with restore true, redraws every
     * route, returns to the stored mode and hides the bar; with no edit in progress it only hides
     * the bar. Cancel sets forceFlg and checks the route-editing button again, so the mode buttons
     * point at route editing after a refused tab change.
     */
    private void modeEditFpl_onClickBtnCancel() {
        CommonLogging.logger(1, TAG, "modeEditFpl_onClickBtnCancel");

        AlertUtil.showAlert(
                getActivity(),
                ApplicationUtil.getResString(R.string.msg_title_confirm),
                ApplicationUtil.getResString(R.string.edit_fpl_cancel_finish_confirm),
                ApplicationUtil.getResString(R.string.button_ok),
                ApplicationUtil.getResString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

                                if (fplMan.backupPlan == null) {
                                    fplNavigationBar.setVisibility(View.GONE);
                                    return;
                                }
                                short rootNo = fplMan.backupPlan.RootNo;
                                fplMan.finishUseBackupFplWithRestoreFlag(true);
                                updateFlightPlanByRootNo((short) -1, true, true); // すべてのデータを更新して表示させる

                                ((MainActivity) getActivity()).forceFlg = true;
                                if (modeIndex == MODE_KIND_MS2AMAP.kMODE_KIND_EDIT_WPT.getValue()) {
                                    RadioButton wptBtn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_wpt);
                                    if (wptBtn.isChecked()) {
                                        onSelectModeBtn(R.id.mode_btn_wpt, true);
                                    } else {
                                        wptBtn.setChecked(true);
                                    }
                                } else if (modeIndex == MODE_KIND_MS2AMAP.kMODE_KIND_DIRECT_TO.getValue()) {
                                    RadioButton wptBtn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_direct);
                                    if (wptBtn.isChecked()) {
                                        onSelectModeBtn(R.id.mode_btn_direct, true);
                                    } else {
                                        wptBtn.setChecked(true);
                                    }
                                } else {
                                    RadioButton wptBtn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_wpt);
                                    wptBtn.setChecked(true);
                                }

                                fplNavigationBar.setVisibility(View.GONE);

                                break;
                            }


                            case DialogInterface.BUTTON_NEGATIVE: {
                                ((MainActivity) getActivity()).forceFlg = true;
                                RadioButton wptBrn = (RadioButton) ((MainActivity) getActivity()).findViewById(R.id.mode_btn_fpl);
                                wptBrn.setChecked(true);
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Lists settings files with the settings extension in the settings directory; a chosen path is
     * loaded and a cancel does nothing.
     */
    private void onSelectLoadSettingMenu() {

        MS2ITableDialogHelper.selectDocFile(getActivity(),
                RSAVI1IFileUtil.getSaveSettingExt(),
                ApplicationUtil.getResString(R.string.dlg_title_select_load_setting_file),
                ApplicationUtil.getResString(R.string.err_msg_no_file),
                DIR_APP_TYPE.kDIR_APP_SETTING,
                false,
                new MS2ITableDialogHelper.OnSelectFileDeletableListener() {
                    @Override
                    public void onSelectPath(String path, boolean isDelete) {
                        if (null != path && path.length() > 0) {
                            // ファイル選択有り
                            loadSettingFile(path);
                        }
                    }
                });
    }

    /**
     * Settings counterpart of onSelectSaveDataMenu: offers to overwrite the remembered settings
     * file while it still exists, otherwise asks for a new name and location.
     */
    private void onSelectSaveSettingMenu() {

        final String latestFilePath = RSAVI1IFileUtil.getLatestSettingFilePath();
        if (null != latestFilePath
                && latestFilePath.length() > 0
                && FileUtil.isExistFilePath(latestFilePath)) {

            // ファイルパスはある場合
            String fileName = StringUtil.getFileNameFromPath(latestFilePath);
            String msg = String.format(ApplicationUtil.getResString(R.string.dlg_msg_file_over_write),
                                       fileName);
            AlertUtil.showAlert(getActivity(),
                                ApplicationUtil.getResString(R.string.msg_title_confirm),
                                msg,
                                ApplicationUtil.getResString(R.string.button_ok),
                                ApplicationUtil.getResString(R.string.button_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int buttonType) {
                                        switch (buttonType) {
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                // はいボタン
                                                saveSettingFile(latestFilePath, null);
                                                break;
                                            }
                                            case DialogInterface.BUTTON_NEGATIVE: {
                                                // いいえボタン
                                                showEntrySaveSettingFileDlg();
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                });

        } else {
            showEntrySaveSettingFileDlg();
        }
    }

    /**
     * Confirms before asking MainActivity to shut the app down; any other answer does nothing.
     */
    private void onSelectFinishAppMenu() {
        AlertUtil.showAlert(getActivity(),
                ApplicationUtil.getResString(R.string.common_dlg_title_warning),
                ApplicationUtil.getResString(R.string.common_dlg_msg_exit),
                ApplicationUtil.getResString(R.string.button_ok),
                ApplicationUtil.getResString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int buttonType) {
                        switch (buttonType) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // はいボタン
                                ((MainActivity) getActivity()).doAppDestroy();
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Asks for a settings file name and location in the settings directory, suggesting the last
     * used name; saves only when both path and name are non-empty.
     */
    private void showEntrySaveSettingFileDlg() {
        MS2ITableDialogHelper.getSaveDataPath(getActivity(),
                                              RSAVI1IFileUtil.getSaveSettingExt(),
                                              RSAVI1IFileUtil.getSaveDefaultSettingFileName(),
                                              DIR_APP_TYPE.kDIR_APP_SETTING,
                                              new MS2ITableDialogHelper.OnSelectFilePathListener() {
            @Override
            public void onSelectPath(String path, String name) {
                if (null != path && path.length() > 0
                        && null != name && name.length() > 0) {
                    saveSettingFile(path, name);
                }
            }
        });
    }

    // 拡張子に応じて取り込みを開始する
    private void importVariousFile(boolean isSuccess, String string) {

        // Ignores failed or empty selections and paths without an extension. The extension is
        // lowercased, so "ROUTE.GPX" is imported as GPX; anything other than gpx or fpl shows the
        // unexpected-format error naming GPX or FPL as the accepted formats.
        if (isSuccess && null != string && string.length() > 0) {

            String ext = StringUtil.getFileExtStr(string);
            if (null != ext) {
                ext = ext.toLowerCase();
                if (ext.equals("gpx")) {
                    preImportSaveFplMan("gpx", string);
                } else if (ext.equals("fpl")) {
                    preImportSaveFplMan("fpl", string);
                } else {
                    String strMsg = String.format(ApplicationUtil.getResString(R.string.err_msg_import_unexpected_format), RSAVI1ADefine.IMPORT_FORMAT_SKYVECTOR,
                                                  ApplicationUtil.getResString(R.string.err_msg_import_unexpected_format_gpx_or_fpl));
                    AlertUtil.showAlert(getActivity(), ApplicationUtil.getResString(R.string.msg_title_err), strMsg, ApplicationUtil.getResString(R.string.button_ok), null);
                }
            }
        }
    }

}
