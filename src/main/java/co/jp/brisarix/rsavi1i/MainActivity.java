package co.jp.brisarix.rsavi1i;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import co.jp.brisarix.library.communication.BluetoothService;
import co.jp.brisarix.library.communication.CommSettingManager;
import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.listener.CommonIf;
import co.jp.brisarix.library.notification.dialog.ListAdapter;
import co.jp.brisarix.library.notification.dialog.PairedDeviceListDialog;
import co.jp.brisarix.library.notification.dialog.SimpleDialog;
import co.jp.brisarix.library.notification.dialog.SplashDialog;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.ContextUtil;
import co.jp.brisarix.library.util.DialogUtil;
import co.jp.brisarix.library.util.DisplayUtil;
import co.jp.brisarix.library.util.FileUtil;
import co.jp.brisarix.library.xml.CommonWorkerThreadDef;
import co.jp.brisarix.library.xml.UseXmlTask;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.data.AppSettings.Ms2aAppSettingsManager;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;
import co.jp.brisarix.rsavi1i.map.MapFragment;
import co.jp.brisarix.rsavi1i.xml.ReadMs2aBasicSettingsPlistCore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Process id of this app, passed as the id of each Bluetooth status notification the receiver
     * posts.
     */
    private static final int PROCESSID = android.os.Process.myPid();

    /**
     * Request code for the system enable-Bluetooth prompt. onActivityResult tests it before the
     * file-picker code, so a picker request code of 3 would be handled as an enable answer.
     */
    public static final int REQUEST_ENABLE_BT = 3;
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION = 1000;

    // サービスステータス
    private boolean mIsBindBt = false;
    /**
     * Last known adapter state, set by dispBtDialog and the adapter-state broadcasts. A
     * disconnection restarts the service only while this is true.
     */
    private boolean mIsBtOn = false;
    /**
     * Together with mIsBindBt and mIsReadedBasicSettings this forms a start-up gate. Each
     * completion callback sets its own flag and then tests all three, so whichever of binding,
     * splash timeout and settings read finishes last calls showStartupMenuIfFirst.
     */
    private boolean mIsSplashTimeout = false;
    private boolean mIsReadedBasicSettings = false;
    /**
     * Connection passed to bindService. It is set to null when binding fails, when onDestroy
     * unbinds, and when the service disconnects.
     */
    private myConnection mConnection;

    private MainActivityReceiver mMainActivityReceiver;

    // ビュー制御状態
    private int mViewNo = -1;

    // スプラッシュダイアログ
    private SplashDialog mStartDlg;

    // 選択ファイル処理
    private int selectFileReqId = 0;
    /**
     * Held weakly so the activity does not keep the requester alive. The caller must keep its own
     * reference, or the picker result is dropped when it returns.
     */
    private WeakReference<CommonIf.StringListener> selectFileListenerRef = null;

    // ファイルインポート系処理
    private WeakReference<CommonIf.StringListener> selectVariousFileListenerRef = null;

    /**
     * Mode selector from the main layout. Its changes are forwarded to the map fragment together
     * with forceFlg.
     */
    public RadioGroup mRadioGroup = null;

    // 一時実行中ダイアログ
    private AlertDialog mTempProgDlg = null;

    // ペアデバイス表示リスト
    private ListAdapter pairedDevicesArrayAdapter;

    // ペアデバイスリストダイアログ
    private AlertDialog pairedDeviceListDlg;

    // コネクト実行中ダイアログ
    private AlertDialog connectProgDlg;

    // ハンドラ類
    private Handler mHandler = new Handler();

    /**
     * One-shot flag passed with the next radio-group change to MapFragment.onSelectModeBtn. It is
     * reset to false right after a map fragment receives it, so only that single change sees true.
     */
    public boolean forceFlg = false;

    /**
     * Path (or null) of a file handed in by another app's intent during onCreate, kept until
     * setSelectVariousFileListener delivers it.
     */
    private String importFilePathOnCreate = null;

    private int testOutputLvSwitch = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CommonLogging.logger(2, TAG, "MainActivity.onCreate()");

        // Runs before any listener can register, so the resolved path is only stored in
        // importFilePathOnCreate here.
        doImportFromOtherApp(getIntent(), true);

        // フライトプランマネージャのデータ初期化
        FlightPlanManager.sharedInstance().initAllData();

        // アプリ設定読み込み
        Ms2aAppSettingsManager.sharedInstance().initAllData();

        // A window feature must be requested before setContentView; requesting it after content is
        // set throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_main);

        // メニューボタン設定
        LayoutInflater inflater = getLayoutInflater();
        // レイアウトの設定
        View customView = inflater.inflate(R.layout.actin_bar_view, null);
        // The inflated view replaces the title. DISPLAY_SHOW_CUSTOM is passed as both value and
        // mask, so the other display options keep their values.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customView);

        mRadioGroup = (RadioGroup) findViewById(R.id.RadioGroup);

        // Setup OnCheckedChangeListener
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

                // The fragment is looked up on every change instead of cached; when none is
                // attached the change is ignored and forceFlg stays set.
                MapFragment mapFrag = getMapFragment();
                if(mapFrag != null){
                    mapFrag.onSelectModeBtn(checkedId, forceFlg);
                    if(forceFlg){
                        forceFlg = false;
                    }
                }
            }
        });

        // コアとなるMAPUIフラグメントを生成
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MapFragment frgMap = new MapFragment();
        // Tagged "map", though getMapFragment finds the fragment by type rather than by this tag.
        ft.replace(R.id.content_main, frgMap, "map");
        ft.show(frgMap);
        ft.commit();

        // Runtime permission requests exist only from API 23. Below that, manifest permissions are
        // granted at install.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Android 6.0以上
            checkPermission();
        }

        // 現状とりあえず強制再起動
        if (BluetoothService.isStartService()) {
            // An already running service is stopped and started again, so every activity creation
            // restarts the service.
            stopService(new Intent(getApplicationContext(), BluetoothService.class));
        }
        startService(new Intent(getApplicationContext(), BluetoothService.class));
        mConnection = new myConnection();
        // Flag 0 means the binding does not create the service, so startService must run first.
        // The binder arrives asynchronously in myConnection.onServiceConnected.
        boolean isBind = bindService(new Intent(getApplicationContext(), BluetoothService.class), mConnection, 0);
        if (isBind == false)
        {
            CommonLogging.logger(0, TAG, "bindService() is Error!!");
            
            // One retry: the service is restarted and bound once more. A second failure leaves
            // isBind false and leads to the error dialog below.
            stopService(new Intent(getApplicationContext(), BluetoothService.class));
            startService(new Intent(getApplicationContext(), BluetoothService.class));

            isBind = bindService(new Intent(getApplicationContext(), BluetoothService.class), mConnection, 0);

        }

        // フィルタ生成
        mMainActivityReceiver = new MainActivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CommonConstant.INTENT_FILTER_MESSAGE_CONNECT_SUCCESS);
        intentFilter.addAction(CommonConstant.INTENT_FILTER_MESSAGE_CONNECT_FAILED);
        intentFilter.addAction(CommonConstant.INTENT_FILTER_MESSAGE_DISCONNECTED);
        // Adapter state changes come from the system; the other three actions come from
        // BluetoothService.
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // フィルタ登録
        registerReceiver(mMainActivityReceiver, intentFilter);

        // スプラッシュ起動
        if (isBind == false)
        {
            // Without a binding, onServiceConnected never runs and the start-up gate can never
            // open. No splash or settings read is started, and the error dialog's OK ends the app.
            mConnection = null;
            showServiceErrDialog();
        }
        else
        {
            // ベース設定をリード
            readBasicSettings();

            // The splash stays up until dispPrevFragment dismisses it.
            mStartDlg = new SplashDialog(this);
            mStartDlg.show();

            // 3秒後にスプラッシュのタイムアウトを通知
            Handler hdl = new Handler();
            // This handler is created on the main thread, so splashHandler runs there after 3000
            // ms.
            hdl.postDelayed(new splashHandler(), 3000);
        }

    }

    /**
     * Marks the splash timeout. If binding and the settings read have already finished, it opens
     * the startup menu; otherwise the later of those callbacks does.
     */
    private class splashHandler implements Runnable {
        public void run() {
            CommonLogging.logger(1, TAG, "splashHandler　run()！");

            mIsSplashTimeout = true;

            if (mIsBindBt && mIsSplashTimeout && mIsReadedBasicSettings)
            {
                showStartupMenuIfFirst();
            }
        }
    }


    @Override
    protected void onDestroy()
    {
        CommonLogging.logger(2, TAG, "MainActivity.onDestroy()");

        // フィルタ登録解除
        try {
            // Unregistering a receiver that is not registered throws. The failure is only logged
            // so the service teardown below still runs.
            unregisterReceiver(mMainActivityReceiver);
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "EXCEPTION unregisterReceiver(mMainActivityReceiver);");
        }

        try {
            if (BluetoothService.isStartService()) {
                // mIsBindBt is set only by onServiceConnected, so unbinding is attempted only
                // after a successful connection.
                if (mIsBindBt) {
                    if (mConnection != null) {
                        unbindService(mConnection);
                        mConnection = null;
                    }
                    mIsBindBt = false;
                }

                // The service is stopped through its own instance, and the static reference is
                // then set to null.
                if (BluetoothService.getBTService() != null) {
                    BluetoothService.getBTService().stop();
                    BluetoothService.getBTService().stopService(new Intent(getApplicationContext(), BluetoothService.class));
                }

                BluetoothService.setBTService(null);
            }
        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "EXCEPTION BluetoothService finalize on MainActivity");
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // 要求が中断された場合、結果の配列は空になる
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                } else {
                    // User refuse
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK   = -1
        // RESULT_FIRST_USER   =1
        // RESULT_CANCELED=0
        if (requestCode == REQUEST_ENABLE_BT) {
            // A declined prompt dismisses the splash through dispPrevFragment instead of showing a
            // device list.
            if (resultCode == AppCompatActivity.RESULT_OK) {
                if (showPairedDeviceListDialog() == false) {
                    showNoPairedDeviceDialog();
                }
            } else {
                dispPrevFragment();
            }
        }
        else if (requestCode == selectFileReqId){
            // The listener receives (true, absolute path) only when the picker returned OK and the
            // URI resolved to a file. A cancellation or an unresolvable URI gives (false, null).
            boolean isSuccess = false;
            String resFilePath = null;

            if(resultCode == AppCompatActivity.RESULT_OK){
                Uri uri = data.getData();
                File selectedFile = FileUtil.convertUriToFile(this, uri);
                if(selectedFile != null)
                {
                    resFilePath = selectedFile.getAbsolutePath();
                    isSuccess = true;
                    CommonLogging.logger(1, TAG,
                            String.format("SelectedFile = %s", resFilePath));
                }

            }
            if(selectFileListenerRef != null){
                CommonIf.StringListener listener = selectFileListenerRef.get();
                if (listener != null) {
                    listener.onNotifyString(isSuccess, resFilePath);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        CommonLogging.logger(1, TAG, "onKeyDown()!");

        switch (keyCode)
        {
            // The Back key is consumed and never reaches default handling, so Back does not finish
            // this activity.
            case KeyEvent.KEYCODE_BACK:return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the system content picker for text files. The request code is saved so
     * onActivityResult can route the answer to this listener. If no activity handles the intent,
     * the failure is only logged and the listener is never called.
     */
    public void selectFile(String ext, int intentReqCode, CommonIf.StringListener listener)
    {
        // Listenerをセット
        if(listener != null){
            selectFileListenerRef = new WeakReference<CommonIf.StringListener>(listener);
        }else{
            selectFileListenerRef = null;
        }

        selectFileReqId = intentReqCode;

        Intent selectFileIntent = new Intent();
        selectFileIntent.setAction(Intent.ACTION_GET_CONTENT);
        selectFileIntent.setType("text/*");
        try {
            startActivityForResult(selectFileIntent, intentReqCode);
        }
        catch(ActivityNotFoundException ex){
            CommonLogging.logger(0, TAG,
                    "An exception occured in startActivityForResult()!");
            CommonLogging.logger(ex);
        }
    }

    /**
     * Registers the listener for files opened from other apps. A path stored during onCreate is
     * delivered at once with success true and then cleared, even when the listener is null, so it
     * is delivered at most once.
     */
    public void setSelectVariousFileListener(CommonIf.StringListener listener)
    {
        // Listenerをセット
        if(listener != null){
            selectVariousFileListenerRef = new WeakReference<CommonIf.StringListener>(listener);
        }else{
            selectVariousFileListenerRef = null;
        }
        // 先にインポートデータが来てるかも
        if(importFilePathOnCreate != null && importFilePathOnCreate.length() > 0){
            if(listener != null){
                listener.onNotifyString(true, importFilePathOnCreate);
            }
            importFilePathOnCreate = null;
        }
    }

    /**
     * Error dialog for a failed or unusable service binding. Its OK ends the app through
     * doAppDestroy.
     */
    private void showServiceErrDialog()
    {
        SimpleDialog dlg = new SimpleDialog(this, this.getWindowManager());
        dlg.setOkCallbackListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doAppDestroy();
            }
        });

        AlertDialog alertDialog = dlg.createDialog(
                getString(R.string.common_dlg_title_err),
                getString(R.string.service_err_dlg_err_msg),
                false,
                true,
                false);

        // ダイアログ表示
        alertDialog.show();
    }


    /**
     * Finishing is posted 300 ms later on the main-thread handler rather than done at once. The
     * method returns true in every case.
     */
    public boolean doAppDestroy()
    {
        if(mHandler != null){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and later the task is also removed from the recent-apps
                        // list.
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                }
            }, 300);
        }

        return true;
    }
    private void showExitAppDlg(String msg)
    {
        SimpleDialog dlg = new SimpleDialog(this, this.getWindowManager());
        dlg.setOkCallbackListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doAppDestroy();
            }
        });

        AlertDialog alertDialog = dlg.createDialog(
                getString(R.string.common_dlg_title_err),
                msg, false, true, false);

        // ダイアログ表示
        alertDialog.show();
    }

    /**
     * Requires the service instance stored by onServiceConnected. With Bluetooth support it starts
     * the service and opens the Bluetooth dialog chain; without it, an error dialog ends the app.
     */
    private void procSelectRadio(int newRadioType, boolean isRadioChangeDlgShown){

        if(BluetoothService.getBTService().isBtSupported()){
            // bluetoothサービススタート
            BluetoothService.getBTService().start();
            dispBtDialog();
        }else{
            showExitAppDlg(getString(R.string.common_dlg_msg_bt_not_supported));
        }

    }

    public void dispBtDialog()
    {
        CommonLogging.logger(1, TAG, "BluetoothService.STATE:" + BluetoothService.getBTService().getState());


        // With the service connected only the paired list is shown, and a failed list shows no "no
        // paired device" dialog. Otherwise a disabled adapter triggers the system enable request,
        // and its answer arrives in onActivityResult under REQUEST_ENABLE_BT.
        if (BluetoothService.getBTService().getState() != BluetoothService.STATE_CONNECTED)
        {
            if (BluetoothService.getBTService().getBtEnable() == false)
            {
                // Recorded for the receiver, which restarts the service after a disconnection only
                // while this is true.
                mIsBtOn = false;
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
            else
            {
                mIsBtOn = true;
                if (showPairedDeviceListDialog() == false) {
                    showNoPairedDeviceDialog();
                }
            }
        }
        else
        {
            mIsBtOn = true;
            showPairedDeviceListDialog();
        }
    }
    /**
     * Returns true only when the dialog was created and shown. It returns false when createDialog
     * gives null or any setup step throws, which callers use to show the no-paired-device dialog
     * instead.
     */
    public boolean showPairedDeviceListDialog()
    {
        try
        {
            PairedDeviceListDialog pairedList = new PairedDeviceListDialog(this, this.getWindowManager());
            pairedList.setItemClickCallbackListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    connectPairedDevice(position);
                }
            });

            pairedList.setCancelCallbackListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    // 戻る
                    dispPrevFragment();

                    // ダイアログを閉じる
                    if (pairedDeviceListDlg != null && pairedDeviceListDlg.isShowing()) {
                        pairedDeviceListDlg.dismiss();
                    }
                }
            });

            // mViewNo is only ever -1 in this class, so the dialog is created with false.
            pairedDeviceListDlg = pairedList.createDialog(mViewNo != -1);
            if (pairedDeviceListDlg != null) {
                // The adapter is kept because connectPairedDevice maps the clicked position to a
                // device address through it.
                pairedDevicesArrayAdapter = pairedList.getPairedDevicesAdapter();

                // ダイアログ表示
                pairedDeviceListDlg.show();
                return true;
            }
        }
        catch(Exception ex)
        {
            CommonLogging.logger(0, TAG,
                    "An exception occured in showPairedDeviceListDialog()!");
            CommonLogging.logger(ex);
        }

        return false;
    }

    /**
     * Called on a connect-success broadcast. The null checks let it run when either dialog was
     * never created.
     */
    public void doSuccessConnectWork()
    {
        // 接続中ダイアログを閉じる
        if (connectProgDlg != null && connectProgDlg.isShowing())
        {
            connectProgDlg.dismiss();
        }

        // ペアデバイスダイアログを閉じる
        if (pairedDeviceListDlg != null && pairedDeviceListDlg.isShowing())
        {
            pairedDeviceListDlg.dismiss();
        }
    }

    private void showNoPairedDeviceDialog() {

        SimpleDialog dlg = new SimpleDialog(this, this.getWindowManager());
        dlg.setOkCallbackListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // 戻る
                dispPrevFragment();
            }
        });

        AlertDialog alertDialog;
            // At start-up (mViewNo -1) the dialog offers OK, which dismisses the splash through
            // dispPrevFragment, and cancel, which ends the app. Otherwise only an information
            // dialog with OK is shown.
            if (mViewNo == -1)
            {
                dlg.setCancelCallbackListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // アプリ終了
                        doAppDestroy();
                    }
                });

                alertDialog = dlg.createDialog(
                        getString(R.string.common_dlg_title_cfm),
                        getString(R.string.common_dlg_msg_no_paired_list),
                        false,
                        true,
                        true);
            }
            else
            {
                alertDialog = dlg.createDialog(
                        getString(R.string.common_dlg_title_info),
                        getString(R.string.common_dlg_msg_no_paired_list2),
                        false,
                        true,
                        false);
            }

        // ダイアログ表示
        alertDialog.show();
    }
    /**
     * Closes the wait dialog first so it does not stay open alongside the error, then shows the
     * fixed connection-failed string.
     */
    private void showConnectErrDialog(String errMsg) {
        // 接続中ダイアログを閉じる
        if (connectProgDlg != null && connectProgDlg.isShowing()) {
            connectProgDlg.dismiss();
        }

        SimpleDialog dlg = new SimpleDialog(this, this.getWindowManager());

        AlertDialog alertDialog;
        String msg = getString(R.string.common_dlg_msg_bt_connection_failed);

        alertDialog = dlg.createDialog(
                getString(R.string.common_dlg_title_err),
                msg,
                false,
                true,
                false);

        // ダイアログ表示
        alertDialog.show();
    }

    private void connectPairedDevice(int devicePos) {
        // The item's content string serves as the device address. pairedDevicesArrayAdapter must
        // have been set by showPairedDeviceListDialog before any click.
        String address = pairedDevicesArrayAdapter.getItem(devicePos).getContent();

        // Connect runs, and the progress dialog appears, only when the service is not connected. A
        // click in that state does nothing.
        if (BluetoothService.getBTService().getState() != BluetoothService.STATE_CONNECTED)
        {
            // The outcome arrives later as a success or failure broadcast handled by
            // MainActivityReceiver, which closes the wait dialog shown next.
            BluetoothService.getBTService().connect(address, true);
            showConnectProgDlg();
        }
    }

    private void showConnectProgDlg()
    {
        String titleStr;
        String msgStr;

        // The title follows the configured radio type: Bluetooth connection or USB connection.
        if(CommSettingManager.getInstance().isRadioTypeBt()){
            titleStr = getString(R.string.common_dlg_title_bt_connection);
        }else{
            titleStr = getString(R.string.common_dlg_title_usb_connection);
        }
        msgStr = getString(R.string.common_dlg_msg_connecting);
        // Kept in connectProgDlg so the success and failure broadcast handlers can dismiss it.
        connectProgDlg = DialogUtil.createWaitDialog(this, titleStr, msgStr, null);
        connectProgDlg.show();
    }

    /**
     * Only at start-up (mViewNo -1) does this act: it enables the up arrow on the framework action
     * bar when there is one and dismisses the splash dialog.
     */
    private void dispPrevFragment()
    {
        android.app.ActionBar actionbar = getActionBar();
        if (mViewNo == -1)
        {
            if(actionbar != null){
                actionbar.setDisplayHomeAsUpEnabled(true);
            }

            mStartDlg.dismiss();
        }
    }

    // 外部ストレージへの書き込み権限を要求
    private void checkPermission() {
        // Requests only when the permission is not yet granted. The answer arrives in
        // onRequestPermissionsResult under REQUEST_PERMISSION.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            requestExStoragePermission();
        }
    }

    private void requestExStoragePermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        } else {

            // We can request the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        }
    }


    private class MainActivityReceiverNonBackground extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                final String action = intent.getAction();
            } catch(Exception ex){
                CommonLogging.logger(0, TAG, "BroadcastReceiverの受信処理でエラーが発生しました!");
                CommonLogging.logger(ex);
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. An exception in any branch is caught
     * and logged at the end so it does not escape onReceive.
     */
    private class MainActivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {

                final String action = intent.getAction();
                if (action != null) {

                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
                    {
                        // A missing extra yields BluetoothAdapter.ERROR, which matches no case, so
                        // nothing happens.
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                        switch (state)
                        {
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                mIsBtOn = false;
                                BluetoothService.getBTService().stop();
                                break;
                            case BluetoothAdapter.STATE_ON:
                                mIsBtOn = true;

                                // The service is stopped before it is restarted. When
                                // isRadioTypeInitIsBtCiv is false, only a waiting notification is
                                // posted and the service stays stopped.
                                BluetoothService.getBTService().stop();

                                if(CommSettingManager.getInstance().isRadioTypeInitIsBtCiv()){
                                    BluetoothService.getBTService().start();
                                }else{
                                    DisplayUtil.sendNotification(ContextUtil.getAppContext(),
                                            getString(R.string.btsvc_notify_waiting),
                                            PROCESSID, R.drawable.a_04_01_00_03, DisplayUtil.NOTIFY_TAG_BT);
                                }

                                break;
                        }
                    }
                    else if (CommonConstant.INTENT_FILTER_MESSAGE_CONNECT_SUCCESS.equals(action))
                    {
                        // The dialogs and the splash are closed only when isRadioTypeInitIsBtCiv
                        // is true; otherwise the broadcast has no effect here.
                        if(CommSettingManager.getInstance().isRadioTypeInitIsBtCiv()){
                            // 接続OKの処理
                            doSuccessConnectWork();

                            // 戻る
                            dispPrevFragment();
                        }
                    }
                    else if (CommonConstant.INTENT_FILTER_MESSAGE_CONNECT_FAILED.equals(action))
                    {
                        connectProgDlg.dismiss();

                        // The "ErrorMsg" extra is passed to the error dialog, and a failure
                        // notification is posted alongside it.
                        String errorMsg = intent.getStringExtra("ErrorMsg");
                        showConnectErrDialog(errorMsg);

                        DisplayUtil.sendNotification(ContextUtil.getAppContext(),
                                getString(R.string.btsvc_notify_connection_failed),
                                PROCESSID, R.drawable.a_04_01_00_03, DisplayUtil.NOTIFY_TAG_BT);
                    }
                    else if (CommonConstant.INTENT_FILTER_MESSAGE_DISCONNECTED.equals(action))
                    {
                        CommonLogging.logger(1, TAG, "INTENT_FILTER_MESSAGE_DISCONNECTED received!");
                        // The service is restarted only when its instance still exists and the
                        // adapter was last known to be on. Otherwise the state is just logged.
                        if(BluetoothService.getBTService() != null && mIsBtOn == true) {

                            CommonLogging.logger(1, TAG, "btService.start() did!");
                            if(CommSettingManager.getInstance().isRadioTypeInitIsBtCiv()){
                                BluetoothService.getBTService().start();
                            }else{
                                DisplayUtil.sendNotification(ContextUtil.getAppContext(),
                                        getString(R.string.btsvc_notify_waiting),
                                        PROCESSID, R.drawable.a_04_01_00_03, DisplayUtil.NOTIFY_TAG_BT);
                            }
                        }
                        else{
                            CommonLogging.logger(1, TAG, "btService.start() did not!");
                            CommonLogging.logger(1, TAG, "isBtOn:" + mIsBtOn);
                        }
                    }
                }
            } catch(Exception ex){
                CommonLogging.logger(0, TAG, "BroadcastReceiverの受信処理でエラーが発生しました!");
                CommonLogging.logger(ex);
            }
        }
    }

    /**
     * Completes the binding part of the start-up gate. Receiving the binder also publishes the
     * service instance through BluetoothService's static setter for the rest of the app.
     */
    class myConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mIsBindBt = true;

            try {
                // The binder must be a BindServiceBinder; a failed cast lands in the catch below
                // and shows the service error dialog.
                BluetoothService.setBTService(((BluetoothService.BindServiceBinder) service).getService());

                if (BluetoothService.getBTService() == null) {
                    showServiceErrDialog();
                } else {


                    mIsBindBt = true;

                    if (mIsBindBt && mIsSplashTimeout && mIsReadedBasicSettings)
                    {
                        showStartupMenuIfFirst();
                    }
                }
            } catch(Exception ex){
                CommonLogging.logger(0, TAG,
                        "An exception occured in onServiceConnected()!");
                CommonLogging.logger(ex);

                showServiceErrDialog();
            }
        }

        /**
         * The system calls this when the service's process is lost, not on a normal unbind. The
         * binding is released, the service stopped, and the flag and connection cleared.
         */
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            try {
                unbindService(mConnection);
            }
            catch (Exception ex)
            { }

            BluetoothService.getBTService().stop();
            BluetoothService.getBTService().stopService(new Intent(getApplicationContext(), BluetoothService.class));
            mIsBindBt = false;
            mConnection = null;
        }
    }

    /**
     * Parses Ms2aBasicSettings.plist from assets through ReadMs2aBasicSettingsPlistCore, run by
     * UseXmlTask in read mode. Completion is reported to the listener below.
     */
    private void readBasicSettings()
    {
        // ベース設定を読み込むXMLデータ読み込みスレッドを生成
        ReadMs2aBasicSettingsPlistCore core = new ReadMs2aBasicSettingsPlistCore();
        core.specificXmlByAssetsFilePath("Ms2aBasicSettings.plist", this);

        UseXmlTask task = new UseXmlTask(core);

        // リスナー設定
        task.setListener(new UseXmlTask.UseXmlTaskListener() {
            @Override
            public void onXmlThreadStarted() {
                CommonLogging.logger(1, TAG,
                        "readBasicSettings onXmlThreadStarted");
            }

            @Override
            public void onXmlThreadFinished(CommonWorkerThreadDef.ThreadFinishCause cause, Map<String, Object> finishParamDict) {

                CommonLogging.logger(1, TAG,
                        "readBasicSettings onXmlThreadFinished");

                // ベース設定の読み込みができた
                mIsReadedBasicSettings = true;

                // The flag above is set whatever the finish cause, so the start-up gate opens even
                // when the read does not end normally.
                if (mIsBindBt && mIsSplashTimeout && mIsReadedBasicSettings)
                {
                    showStartupMenuIfFirst();
                }

            }

            @Override
            public void onXmlThreadProgress(double doneRate) {
                CommonLogging.logger(1, TAG,
                        "onXmlThreadProgress");
            }
        });

        task.execute(UseXmlTask.XML_TASK_MODE_READ);

    }

    /**
     * Returns the first MapFragment in the support fragment manager's list, or null when none is
     * attached.
     */
    private MapFragment  getMapFragment()
    {
        MapFragment result = null;

        FragmentManager fragMan = getSupportFragmentManager();
        List<Fragment> fragList = fragMan.getFragments();
        for(Fragment frag : fragList){
            if(frag instanceof MapFragment){
                result = (MapFragment)frag;
                break;
            }
        }
        return result;
    }

    /**
     * For an already running activity, the new intent's file goes straight to the registered
     * listener instead of being stored.
     */
    @Override
    protected void onNewIntent(Intent intent){
        // 他アプリからファイル読み込み
        doImportFromOtherApp(intent, false);
    }

    /**
     * Looks for a URI in order: the intent data, then the first ClipData item (API 16 and later),
     * then the EXTRA_STREAM extra. A stream value that is not a Uri gives null, and only the first
     * clip item is ever used.
     */
    private Uri findIntentUri(Intent intent) {
        Uri uri = intent.getData();
        //TODO: 複数ファイル指定時対応
        if (uri == null) {
            // Android 4.1+ では複数ファイル指定時はこちら
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ClipData clipData = intent.getClipData();
                if ((clipData != null) && (clipData.getItemCount() > 0)) {
                    uri = clipData.getItemAt(0).getUri();
                    if (uri != null) {
                        CommonLogging.logger(1, TAG, uri.toString());
                    }
                }
            }
        } else {
            String path = uri.toString();
            CommonLogging.logger(1, TAG, String.format("URI:%s", path));

        }

        if (uri == null) {
            // EXTRA_STREAMで渡された場合
            Bundle extras = intent.getExtras();
            if ((extras != null) && (extras.containsKey(Intent.EXTRA_STREAM))) {
                try {
                    Object obj = extras.getParcelable(Intent.EXTRA_STREAM);
                    uri = (Uri)obj;
                } catch (Exception ex) {
                    uri = null;
                }
            }
        }

        return uri;
    }

    /**
     * Resolves the intent's URI to an absolute path and does nothing when no URI is found. During
     * onCreate the path replaces importFilePathOnCreate even when null, and
     * setSelectVariousFileListener ignores a null or empty value.
     */
    private void doImportFromOtherApp(Intent intent, boolean isOnCreate)
    {
        String filePath = null;


        Uri uri = findIntentUri(intent);
        if(uri != null)
        {

            File importFile = FileUtil.convertUriToFile(this, uri);
            if(importFile != null)
            {
                filePath = importFile.getAbsolutePath();
                CommonLogging.logger(1, TAG,
                        String.format("onNewIntentFile = %s", filePath));
            }

            // Outside onCreate the listener is told false when the URI could not be turned into a
            // file.
            if(isOnCreate){
                importFilePathOnCreate = filePath;
            }else if(selectVariousFileListenerRef != null){
                CommonIf.StringListener listener = selectVariousFileListenerRef.get();
                if (listener != null) {
                    listener.onNotifyString(filePath != null, filePath);
                }
            }
        }
    }

    /**
     * Asks the map fragment to show its first-run menu. Only when it reports true is the Bluetooth
     * service started (if supported) and the splash dismissed; when no fragment is found or it
     * reports false, neither step runs.
     */
    private void showStartupMenuIfFirst()
    {
        MapFragment mapFrag = getMapFragment();
        if(mapFrag != null && mapFrag.showStartupMenuDlgIfFirst())
        {

            if(BluetoothService.getBTService().isBtSupported()){
                // bluetoothサービススタート
                BluetoothService.getBTService().start();
            }

            dispPrevFragment();
        }
    }
}
