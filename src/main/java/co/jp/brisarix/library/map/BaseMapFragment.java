/*
 * Hosts a Google Map inside a support Fragment and supplies the lifecycle, camera, marker-tap,
 * drag, long-press, own-position and broadcast handling that subclasses customize through
 * protected hook methods. setResourceId stores layout and view ids in static fields, and it must
 * run before the fragment inflates its layout. onCreate builds the marker and line managers from
 * the subclass's marker kind settings and registers a receiver for any actions the subclass lists.
 * onActivityCreated places a SupportMapFragment in the replace container, onResume asks it for the
 * map, and onMapReady attaches the map to the managers, installs the listeners and runs
 * doAfterResumeWork, which later resumes run directly. Own-position requests go through a
 * MyPosGetterBase whose result feeds a private LocationSource, optionally repeated by a Handler
 * timer while resumed, and the camera can be saved on pause and restored on resume.
 */
package co.jp.brisarix.library.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.DialogUtil;
import co.jp.brisarix.library.util.MapsUtil;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the map-ready callback and the own-position listener itself, so attachMyPosGetter
 * registers this instance and getMapAsync reports back to onMapReady.
 */
public class BaseMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener,MyPosGetterBase.MyPosGetterListener {
    private static final String TAG = "BaseMapFragment";
    /**
     * Request code passed to requestPermissions for fine location; onRequestPermissionsResult acts
     * only on this code.
     */
    private static final int REQ_PERMISSION_ID_LOCATION = 1001;

    //setResourceId()でセットされるリソースID(またはリソースID相当の値)
    private static int s_layoutIdMapMain = 0;
    /**
     * These ids are static, so every instance of this class and its subclasses shares the values
     * from the last setResourceId call. They stay 0 until then, and a 0 button id skips the button
     * lookup in doAfterResumeWork.
     */
    private static int s_viewIdMapForReplace = 0;
    private static int s_viewIdBtnMyPos = 0;
    private static int s_layoutIdInfoWnd = 0;
    private static int s_viewIdInfoWndTitle = 0;
    private static int s_viewIdInfoWndSnippet = 0;
    private static int s_titleTxtLegalNoticeTitle = 0;

    /**
     * 地図に置くマーカーを管理するクラス
     */
    public MarkerManager markerMan;
    /**
     * Created in onCreate next to markerMan and given the map only in onMapReady.
     */
    public LineManager lineMan;

    /**
     * One instance reused for every position result; onGetMyPosResult updates its coordinates
     * before handing it to the map.
     */
    private MyLocationSource myLocSrc = new MyLocationSource();

    /**
     * Null until onMapReady; changeMapCenter, setZoomLevel, getZoomLevel and adjustZoom use it
     * without a check, so they must only run after the map is ready.
     */
    protected GoogleMap mgMap = null;

    //root view of map fragment
    private View rootView = null;

    //--------------------------------------------
    // option menu 操作
    //--------------------------------------------
    private Menu mMenuRes = null;

    //-----------------------------------------------------------------------------
    // Broadcast関係
    //-----------------------------------------------------------------------------
    private MapReceiver mMapRcver = null;

    //-----------------------------------------------------------------------------
    // マップへの操作関係フラグ
    //-----------------------------------------------------------------------------
    //マップ長押しモード
    private boolean isEnableMapLongpress = false;
    //ドラッグモード
    private WeakReference<Marker> draggingMarker = null;
    //ドラッグモードに移る前のマップ長押しモード設定時
    private Boolean preDragMapLongpress = null;

    //-----------------------------------------------------------------------------
    // 自分位置取得関係
    //-----------------------------------------------------------------------------
    //自分位置取得オブジェクト
    private MyPosGetterBase myPosGetter = null;
    /**
     * Looked up among the activity's views in doAfterResumeWork; disabled while a position request
     * started by its click is pending and re-enabled by onGetMyPosResult.
     */
    private Button myPosButton = null;

    //-----------------------------------------------------------------------------
    // マップの状態、表示レベル関係
    //-----------------------------------------------------------------------------
    private boolean isAutoSaveLatLng = false;
    /**
     * While isAutoGetMyPos is true the runnable below re-posts itself every autoGetMyPosInterval
     * milliseconds; onPause stops the chain and onResume restarts it.
     */
    private boolean isAutoGetMyPos = false;
    private long autoGetMyPosInterval = 0L;

    //-----------------------------------------------------------------------------
    // 自分位置取得処理関係
    //----------------------------------------------------------------------------
    private Handler mHandler = new Handler();
    /**
     * Timer body: when auto mode was switched off it removes any pending copy of itself and stops.
     * Otherwise it starts a request only if the getter is idle, so requests never overlap, and
     * re-posts itself; an interval of 0 re-runs it on the next handler message.
     */
    private Runnable mGetMyPosRunnable = new Runnable() {
        @Override
        public void run() {
            if(isAutoGetMyPos == false) {
                mHandler.removeCallbacks(mGetMyPosRunnable);
            }
            else {
                if(myPosGetter != null && myPosGetter.isWorking() == false){
                    myPosGetter.getMyPosition();
                }
                mHandler.postDelayed(this,autoGetMyPosInterval);
            }
        }
    };

    //近接マーカサーチ関係
    private ArrayList<Integer> denseTargetKindIds = null;
    /**
     * Base half-widths in degrees of the dense-marker search box, used unchanged below zoom 2 and
     * shrunk by zoom in checkAndSelectDenseMarker; setDenseLatLngPlusMinusRange replaces them.
     */
    private double denseDiffLatDegree = 8;
    private double denseDiffLngDegree = 8;


    //リソースIDの設定
    public static void setResourceId(int layoutIdMapMain, int mapViewIdForReplace, int buttonIdForMyPos,
                                     int layoutIdInfoWnd, int viewIdInfoWndTitle,int viewIdInfoWndSnippet, int legalNoticeTitleId) {
        // Must run before onCreateView, which inflates s_layoutIdMapMain, and before
        // onActivityCreated, which uses the replace container id.
        s_layoutIdMapMain = layoutIdMapMain;
        s_viewIdMapForReplace = mapViewIdForReplace;
        s_viewIdBtnMyPos = buttonIdForMyPos;
        s_layoutIdInfoWnd = layoutIdInfoWnd;
        s_viewIdInfoWndTitle = viewIdInfoWndTitle;
        s_viewIdInfoWndSnippet = viewIdInfoWndSnippet;
        s_titleTxtLegalNoticeTitle = legalNoticeTitleId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and subclasses can fill the menu through
        // onAddMenuInfos.
        setHasOptionsMenu(true);

        {
            // Marker kinds are registered in index order 0 to n-1 from the subclass hooks; with
            // the default count of 0 no kinds are added.
            markerMan = new MarkerManager();
            int markerInfoSettingMax = getMarkerKindSettingNum();
            for (int i = 0; i < markerInfoSettingMax; i++) {
                MarkerKindSetting markerKindSetting = getMarkerSetting(i);
                markerMan.addMarkerKindSetting(markerKindSetting);
            }
            lineMan = new LineManager();
        }

        //ブロードキャスト受信系
        {
            ArrayList<String> actions = getBroadcastActions();
            // A null or empty action list creates no receiver, leaving onDestroy nothing to
            // unregister; null or empty action strings are skipped.
            if (actions != null && actions.size() > 0) {
                mMapRcver = new MapReceiver();

                IntentFilter intentFilter = new IntentFilter();
                for (int i = 0; i < actions.size(); i++) {
                    String act = actions.get(i);
                    if (act != null && act.length() > 0) {
                        intentFilter.addAction(act);
                    }
                }
                // Registered on the activity, so onDestroy unregisters through the activity as
                // well, guided by mMapRcver being non-null.
                getActivity().registerReceiver(mMapRcver, intentFilter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mMapRcver != null) {
            getActivity().unregisterReceiver(mMapRcver);
            mMapRcver = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again when the fragment's view is recreated, so
        // the map container and its child map fragment are kept.
        if(rootView == null) {
            rootView = inflater.inflate(s_layoutIdMapMain, container, false);
        } else {
            if(rootView.getVisibility() == View.INVISIBLE){
                rootView.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view lets the next onCreateView hand it to a new container, because
        // Android refuses to add a view that still has a parent.
        ViewGroup parentViewGroup = (ViewGroup)rootView.getParent();
        if(parentViewGroup != null){
            parentViewGroup.removeView(rootView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //地図コントロールのFragmentを作る or 取得する
        FragmentManager fm = getFragmentManager();
        // A map fragment is created only when the container has none yet, for example when the
        // fragment manager has not restored one.
        SupportMapFragment mapFrag = (SupportMapFragment)fm.findFragmentById(s_viewIdMapForReplace);
        if(mapFrag == null) {

            GoogleMapOptions gmOpt = new GoogleMapOptions();
            // Compass and rotation are off, so the map stays north-up; zoom buttons and pinch zoom
            // stay on.
            gmOpt.compassEnabled(false);
            gmOpt.rotateGesturesEnabled(false);
            gmOpt.zoomControlsEnabled(true);
            gmOpt.zoomGesturesEnabled(true);
            gmOpt.mapType(GoogleMap.MAP_TYPE_NORMAL);
            mapFrag = SupportMapFragment.newInstance(gmOpt);
            // commitAllowingStateLoss lets the transaction proceed even if the activity state has
            // already been saved.
            fm.beginTransaction().replace(s_viewIdMapForReplace, mapFrag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fm = getFragmentManager();
        SupportMapFragment mapFrag = (SupportMapFragment)fm.findFragmentById(s_viewIdMapForReplace);
        if(mapFrag != null) {
            // The map is requested only once; onMapReady stores it and runs doAfterResumeWork,
            // while resumes with a map already present run it directly below.
            if(mgMap == null) {
                mapFrag.getMapAsync(this);
            }
        }
        if(mgMap != null) {
            doAfterResumeWork();
        }
        // Resumes the timer that onPause removed. A chain posted before the first resume is
        // removed first, so only one chain runs.
        if(isAutoGetMyPos) {
            mHandler.removeCallbacks(mGetMyPosRunnable);
            mHandler.postDelayed(mGetMyPosRunnable,autoGetMyPosInterval);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause is what lets doAfterResumeWork restore the camera through
        // loadMapDispState.
        if(isAutoSaveLatLng) {
            saveMapDispState();
        }
        if(isAutoGetMyPos) {
            mHandler.removeCallbacks(mGetMyPosRunnable);
        }
    }

    //GoogleMap mapが使えるようになったら呼ばれる
    @Override
    public void onMapReady(GoogleMap map) {
        mgMap = map;
        if(mgMap != null) {
            if(markerMan != null) {
                // The managers were created in onCreate without a map and are bound to it only
                // here.
                markerMan.attachMapRef(mgMap);
            }
            if(lineMan != null) {
                lineMan.attachMapRef(mgMap);
            }
            mgMap.setIndoorEnabled(false);
            mgMap.setTrafficEnabled(false);
            //  setMyLocationEnabled(true)でPermissionを指定していないとExceptionを出すため,ここでもcatch
            try {
                mgMap.setMyLocationEnabled(false);
            }
            catch (SecurityException e) {
                CommonLogging.logger(0,TAG,"mgMap.setMyLocationEnabled() Exception");
            }

            //infoWindowのクリックリスナ設定
            //	マーカーを選択領域として扱う(タップマーカーの具体処理は継承先クラスで実装)
            mgMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    CommonLogging.logger(1,TAG,"Info window pressed");
                    // isDragging comes from the tapped marker's draggable flag, unlike
                    // callDidTapMarkerInfoWindowManual, which compares with draggingMarker. The
                    // hook works on the marker stored in the tag, and a false result closes its
                    // info window.
                    boolean isDragging = marker.isDraggable();
                    Marker tagMarker = MarkerCustomTag.getTagByMarker(marker).getMarker();
                    if(doTapOfInfoWindow(tagMarker,isDragging,true) == false) {
                        tagMarker.hideInfoWindow();
                    }
                }
            });


            //-------------------------------------------------------------------------
            // マーカーがクリックされた時の処理を設定
            //-------------------------------------------------------------------------
            mgMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
                @Override
                public boolean onMarkerClick(Marker marker){
                    // Returning true tells the map the click is handled, so the info window opens
                    // only when doTapOfMarker returns false. When checkAndSelectDenseMarker
                    // returns false, the listener returns false and the map applies its default
                    // click behavior.
                    Marker tagMarker = MarkerCustomTag.getTagByMarker(marker).getMarker();
                    boolean result = false;
                    //近接マーカーのチェック
                    if(checkAndSelectDenseMarker(tagMarker,getZoomLevel())){
                        if(callDidTapMarkerManualCore(tagMarker) == false) {
                            tagMarker.showInfoWindow();
                        }
                        result = true;
                    }
                    return result;
                }
            });


            //マップをロングタップ全般
            mgMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    CommonLogging.logger(1,TAG,
                            String.format("doLongPressOfMap (%f,%f)",latLng.latitude,latLng.longitude));
                    // Same steps as doLongPressOfMap: the created marker is added to markerMan and
                    // made visible, and a null marker (the default) adds nothing.
                    if(isEnableMapLongpress) {
                        Marker marker = createLongPressMarkerByCoordinate(latLng);
                        if(marker != null) {
                            markerMan.addMarker(marker, true);            //表示にする
                            markerMan.setDispMode(true,marker);
                        }
                    }
                }
            });

            //ドラッグマーカー引継ぎ
            mgMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    //ドラッグ座標を元マーカーにコピー
                    MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(marker);
                    tag.getMarker().setPosition(marker.getPosition());
                }
            });

            // First run of the per-resume setup, now that the map exists.
            doAfterResumeWork();
        }
    }


    //--------------------------------------
    // メニュー関係
    //--------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        createSubMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //選択したメニューのIDを取得する
        int itemIdx = item.getItemId();
        // Every selection is forwarded to the subclass and reported as handled, including ids the
        // subclass does not know.
        this.onSelectMenuInfo(itemIdx);
        return true;
    }


    @Override
    public void onMapLongClick(LatLng position) {
        this.doLongPressOfMap(mgMap,position);
    }


    @Override
    public void onGetMyPosResult(boolean isSuccess, boolean isTemp, double latitude, double longitude, float accuracy){
        // The subclass hook runs first, for failures as well as successes, before the map's
        // location layer is updated.
        onGetMyPosFinish(isSuccess,isTemp,latitude,longitude);
        if(isSuccess) {
            String logmsg = String.format("onGetMyPosResult isSuccess:%b isTemp:%b acc:%f",isSuccess,isTemp,accuracy);
            CommonLogging.logger(1,TAG,logmsg);
            try {
                // Enabling the location layer makes the map call MyLocationSource.activate, which
                // pushes the stored coordinates as one Location.
                myLocSrc.setMyLoc(latitude, longitude, accuracy);
                mgMap.setLocationSource(myLocSrc);
                mgMap.setMyLocationEnabled(true);
                //MyLocationButtonは非表示にする
                mgMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
            catch (SecurityException e1) {
                CommonLogging.logger(0,TAG,"mgMap.setMyLocationEnabled() Exception");
            }
            // Only one-off results move the camera, keeping the current zoom; reports from
            // continuous operation leave the camera unchanged.
            if(isTemp) {
                changeMapCenter(latitude,longitude);
            }
        }
        // Re-enables the button that moveMapToMyPosition disabled, whatever the outcome.
        if(myPosButton != null && myPosButton.isEnabled() == false) {
            myPosButton.setEnabled(true);
        }
    }



    //----------------------------------------------------------------------------
    // 各種設定操作(継承先クラスからのメソッドコール対象)
    //---------------------------------------------------------------------------
    /**
     * 自分位置取得オブジェクトの設定
     * 継承先クラスより自分位置取得機能を使用する場合に呼び出す
     * @param getter	自分位置取得オブジェクト
     */
    public void attachMyPosGetter(MyPosGetterBase getter) {
        // getter must not be null, because setListener is called on it; results then arrive in
        // onGetMyPosResult.
        myPosGetter = getter;
        myPosGetter.setListener(this);
    }

    /**
     * マップロングプレスモードの設定
     * @param isEnable	true=有効/false=無効
     */
    public void setMapLongpressMode(boolean isEnable){
        isEnableMapLongpress = isEnable;
        // Long press and marker dragging are exclusive: turning long press on ends any drag mode.
        if(isEnableMapLongpress) {
            if(getMarkerDragMode()) {
                setMarkerDragMode(false, null);
            }
        }
    }

    /**
     * マーカー座標変更ドラッグモードの設定
     * @param isEnable		true=有効/false=無効
     * @param targetMarker	ドラッグするマーカー
     */
    public void setMarkerDragMode(boolean isEnable,Marker targetMarker) {
        if(isEnable) {
            // targetMarker must be non-null when enabling. The info window is shown from a posted
            // runnable, so it opens after the current event handling finishes.
            targetMarker.setDraggable(true);
            draggingMarker = new WeakReference<Marker>(targetMarker);
            final WeakReference<Marker> finalMarkerRef = new WeakReference<Marker>(targetMarker);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Marker marker = finalMarkerRef.get();
                    marker.showInfoWindow();
                }
            });

            // Long press is suspended during the drag and its on state recorded, so ending the
            // drag restores it; if it was off nothing is recorded and it stays off.
            if(getMapLongpressMode()) {
                preDragMapLongpress = Boolean.TRUE;
                isEnableMapLongpress = false;
            }
        }
        else {
            // The marker may already have been collected, in which case only the reference is
            // dropped.
            if (draggingMarker != null) {
                Marker dragMarker = draggingMarker.get();
                if (dragMarker != null) {
                    dragMarker.setDraggable(false);
                }
            }
            draggingMarker = null;
            if(preDragMapLongpress != null) {
                isEnableMapLongpress = preDragMapLongpress.booleanValue();
                preDragMapLongpress = null;
            }
        }
    }

    /**
     * マップロングプレスモードの取得
     * @return	true=有効/false=無効
     */
    public boolean getMapLongpressMode(){
        return isEnableMapLongpress;
    }

    /**
     * マーカー座標変更ドラッグモードの取得
     * @return	true=有効/false=無効
     */
    public boolean  getMarkerDragMode() {
        // Drag mode is judged by whether a reference is held, not by whether the referenced marker
        // still exists.
        boolean result = false;
        if(draggingMarker != null) {
            result = true;
        }
        return result;
    }


    /**
     * 地図の中心座標の変更（表示レベルは変更しない）
     * @param lat	緯度(中心)
     * @param lon   経度(中心)
     */
    public void changeMapCenter(double lat,double lon) {
        // Reads the current zoom from the camera so only the center changes.
        changeMapCenter(lat,lon,mgMap.getCameraPosition().zoom);
    }

    /**
     * 地図の中心座標の変更
     * @param lat	緯度(中心)
     * @param lon	経度(中心)
     * @param zoom	表示レベル
     */
    public void changeMapCenter(double lat,double lon,float zoom) {
        // moveCamera jumps to the position without animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lon),zoom);
        mgMap.moveCamera(cameraUpdate);
    }

    /**
     * 地図の中心座標、表示レベルの取得
     * @return	中心座標と表示レベル
     * 			(地図が使えない場合はnullが返る)
     */
    public MapDispState getMapCenterLatLngZoom() {
        // Returns null before onMapReady, which makes saveMapDispState skip saving.
        MapDispState result = null;
        if(mgMap != null) {
            result = new MapDispState();
            result.latitude = mgMap.getCameraPosition().target.latitude;
            result.longitude = mgMap.getCameraPosition().target.longitude;
            result.zoom =  mgMap.getCameraPosition().zoom;
        }
        return result;
    }


    /**
     * 表示レベルの切り替え
     * @param zoomLevel	表示レベル
     * @return  true=切り替え済み / false=範囲外のため切り替えなし
     */
    public boolean setZoomLevel(float zoomLevel) {
        boolean result = false;
        // Both bounds are inclusive; an out-of-range level leaves the camera unchanged and returns
        // false.
        if(mgMap.getMinZoomLevel() <= zoomLevel && mgMap.getMaxZoomLevel() >= zoomLevel) {
            CameraUpdate cu = CameraUpdateFactory.zoomTo(zoomLevel);
            mgMap.moveCamera(cu);
            result = true;
        }
        return result;
    }

    /**
     * 現在の表示レベルを取得
     * @return  現在の表示レベルを取得
     */
    public float getZoomLevel() {
        return mgMap.getCameraPosition().zoom;
    }

    /**
     * ズームレベルの調整
     * @param adjustZoomLevel   調整ズームレベル(float)
     * @return  true=正常終了 / false=調整なし
     */
    public boolean adjustZoom(float adjustZoomLevel){
        boolean result = false;
        float zoom = getZoomLevel();
        // The target is clamped to the map's zoom bounds. Example: at zoom 20.5 with max 21,
        // adjusting by +2 gives 22.5, clamped to 21, and the camera moves; already at 21, the
        // clamped value equals the current zoom and false is returned.
        float zoomNext = zoom + adjustZoomLevel;
        if(zoomNext < mgMap.getMinZoomLevel()){
            zoomNext = mgMap.getMinZoomLevel();
            if(zoomNext == zoom) {
                return result;
            }
        }
        if(zoomNext > mgMap.getMaxZoomLevel()){
            zoomNext = mgMap.getMaxZoomLevel();
            if(zoomNext == zoom) {
                return result;
            }
        }
        setZoomLevel(zoomNext);
        result = true;
        return result;
    }



    /**
     * 著作権リストの表示
     */
    public void showLegalNotice() {
        String licenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getActivity().getApplicationContext());
        // When Play services returns no license text, no dialog is shown.
        if (licenseInfo != null) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
            dlgBuilder.setTitle(getString(s_titleTxtLegalNoticeTitle));
            // Not cancelable, so only the OK button, whose listener adds nothing to the default
            // dismissal, closes it.
            dlgBuilder.setCancelable(false);
            dlgBuilder.setMessage(licenseInfo);
            dlgBuilder.setNegativeButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog dlg = dlgBuilder.create();
            DialogUtil.setDlgButtonScale(dlg,getActivity());
            dlg.show();
        }
    }

    //緯度経度、ズームの保存
    public boolean saveMapDispState() {
        boolean result = false;
        MapDispState current = getMapCenterLatLngZoom();
        if(current != null) {
            // Values are narrowed to float, so coordinates keep about seven significant digits;
            // commit writes synchronously.
            SharedPreferences pref = getActivity().getSharedPreferences(MapDef.MAP_STATE_SAVE_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = pref.edit();
            e.putFloat(MapDef.MAP_STATE_KEY_LATITUDE, (float)current.latitude);
            e.putFloat(MapDef.MAP_STATE_KEY_LONGITUDE, (float)current.longitude);
            e.putFloat(MapDef.MAP_STATE_KEY_ZOOM, current.zoom);
            e.commit();
            result = true;
        }
        return result;
    }

    //緯度経度、ズームの読み込み
    public boolean loadMapDispState() {
        SharedPreferences pref = getActivity().getSharedPreferences(MapDef.MAP_STATE_SAVE_PREF_NAME, Context.MODE_PRIVATE);
        // INVALID_LATITUDE and INVALID_LONGITUDE (999) are outside the latitude and longitude
        // range, and -1 is below any map zoom, so these defaults mark "never saved". Both are
        // exactly representable as float, so the != comparisons are reliable.
        double lat = pref.getFloat(MapDef.MAP_STATE_KEY_LATITUDE, (float) MapDef.INVALID_LATITUDE);
        double lng = pref.getFloat(MapDef.MAP_STATE_KEY_LONGITUDE, (float) MapDef.INVALID_LONGITUDE);
        float zom = pref.getFloat(MapDef.MAP_STATE_KEY_ZOOM, -1);

        boolean result = false;
        // A missing key keeps its sentinel and no camera move happens; for example on a first
        // launch false is returned and doAfterResumeWork calls onMapDispStateError.
        if(lat != MapDef.INVALID_LATITUDE && lng != MapDef.INVALID_LONGITUDE && zom != -1) {
            changeMapCenter(lat,lng,zom);
            result = true;
        }
        return result;
    }

    //地図の緯度経度、ズーム値のオートセーブの指示(ON/OFF)
    public void setIsAutoSaveLatLng(boolean isAutoSave) {
        // Takes effect at the next pause (save) and next resume (restore); nothing is saved or
        // loaded here.
        isAutoSaveLatLng = isAutoSave;
    }

    //自分位置取得処理の定期動作設定
    public void setMyPosTimer(boolean isEnable,long timerInterval) {
        // The previous flag decides whether a running chain is removed first, so re-enabling with
        // a new interval replaces the old chain instead of adding a second. The first run comes
        // one interval after this call.
        boolean currentIsAutoGetMyPos = isAutoGetMyPos;
        isAutoGetMyPos = isEnable;
        autoGetMyPosInterval = timerInterval;

        if(isEnable) {
            if(currentIsAutoGetMyPos) {
                mHandler.removeCallbacks(mGetMyPosRunnable);
            }
            mHandler.postDelayed(mGetMyPosRunnable, timerInterval);
        }
        else if(currentIsAutoGetMyPos) {
            mHandler.removeCallbacks(mGetMyPosRunnable);
        }
    }

    //自分位置取得処理の定期動作設定の取得
    public boolean isEnableMyPosTimer() {
        return isAutoGetMyPos;
    }

    /**
     * ユーザー指定の場所へのGoogleMapNavi起動
     * 			 【com.google.android.apps.mapsがインストールされていること】
     * @param targetName	目的地の名前
     * @param lat	緯度
     * @param lon	経度
     * @return		true=操作成功 / false=操作失敗
     */
    public boolean showMapRootMapNavi(String targetName,double lat, double lon) {
        // A null name becomes an empty string so the formatted URL does not contain the text null.
        if(targetName == null) {
            targetName = "";
        }
        String naviStr = String.format(MapDef.STR_URL_GOOGLE_MAP_NAVI,String.valueOf(lat),String.valueOf(lon),targetName);
        boolean result = false;
        try{
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            // Targets an explicit activity class, so if that app is missing startActivity throws
            // and false is returned.
            i.setClassName( CommonConstant.STR_NAVI_PACKAGE_NAME, CommonConstant.STR_NAVI_CLASS_NAME );
            Uri uri = Uri.parse(naviStr);
            i.setData(uri);
            startActivity(i);
            result = true;
        } catch (Exception e){
            CommonLogging.logger(0,TAG,"showMapRootMapNavi Exception");
        }
        return result;
    }

    public void callDidTapMarkerManual(Marker marker) {
        // Unlike the map's click path, the info window is opened whatever doTapOfMarker returns.
        callDidTapMarkerManualCore(marker);
        marker.showInfoWindow();
    }

    /**
     * 地図のマーカー処理(このメソッドを呼ぶとinfoWindowは表示されない。必要な場合は呼び出し側にてinfoWindowの表示を行う)
     * @param marker	マーカー
     * @return  doTapOfMarker()の結果(markerがnullの場合はfalse)
     */
    private boolean callDidTapMarkerManualCore(Marker marker) {
        boolean result = false;
        if(marker != null) {
            boolean isDragging = false;
            // Dragging is detected by identity with the held drag marker.
            if(draggingMarker != null && marker == draggingMarker.get()) {
                isDragging = true;
            }
            result = doTapOfMarker(marker,isDragging);
        }
        return result;
    }


    /**
     *  マーカーInfo部タップ処理(マーカーを選択しなくても実行)
     *  @param marker	マーカー
     *  @param byMap    呼び出し元の指定(mapからの呼び出し時=true, それ以外=false)
     */
    public void callDidTapMarkerInfoWindowManual(Marker marker,boolean byMap) {
        boolean isDragging = false;
        if(marker != null && draggingMarker != null && marker == draggingMarker.get()) {
            isDragging = true;
        }

        // A false result from the hook closes the window, and only if it is currently shown.
        if(doTapOfInfoWindow(marker, isDragging, byMap) == false) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
    }

    //近接マーカ拡大処理に使用するマーカーkindIdの設定
    public void addDenseTargetKindId(int kindId) {
        // The list is created lazily and keeps each kind id once; a repeated id returns without
        // adding.
        if(denseTargetKindIds == null) {
            denseTargetKindIds = new ArrayList<Integer>();
        }

        //既存チェック(登録済みなら何もしない)
        for(Integer num:denseTargetKindIds) {
            if(num != null) {
                if(num.intValue() == kindId) {
                    return;
                }
            }
        }
        denseTargetKindIds.add(Integer.valueOf(kindId));
    }

    //近接マーカ拡大処理に使用するマーカーkindIDの設定クリア
    public void clearDenseTargetKindIds() {
        // Sets the list back to null rather than emptying it, the same state as before the first
        // add.
        denseTargetKindIds = null;
    }

    //近接マーカ判定のための座標チェック距離の設定(度)
    public void setDenseLatLngPlusMinusRange(double latDiff,double lngDiff) {
        denseDiffLatDegree = latDiff;
        denseDiffLngDegree = lngDiff;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 以降は継承先クラスで上書きするメソッドです(処理流れ上のタイミングで呼ばれます）
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * マーカータップ処理
     * @param marker	マーカー
     * @param isDragging	true=ドラッグ処理の途中で呼び出し / false=通常処理
     * @return    true=正常終了(継承先クラスでtapMarkerの処理が実装されている場合にtrueが返る) / false=処理なし(マーカータップ時はinfoWindowが表示される)
     */
    protected boolean doTapOfMarker(Marker marker,boolean isDragging) {
        // The default only logs and returns false, so a plain marker tap shows the info window.
        String msg;
        if(marker != null) {
            msg = String.format("doTapOfMarker %s isDrag:%b",marker.getTitle(),isDragging);
        }
        else {
            msg = String.format("doTapOfMarker with null marker isDragging:%b",isDragging);
        }
        CommonLogging.logger(1,TAG,msg);
        return false;
    }

    /**
     * ブロードキャスト処理
     * @param actionStr	受信したintentのAction
     * @param intent	受信したintent
     */
    protected void onReceiveBroadcast(String actionStr, Intent intent) {
        // Called from MapReceiver for each action from getBroadcastActions; exceptions thrown here
        // are caught and logged by the receiver.
        return ;
    }

    //このフラグメントで受け取るブロードキャストのActionリスト
    protected ArrayList<String> getBroadcastActions() {
        // Read once in onCreate; the default null means no receiver is registered.
        return null;
    }

    //地図の準備完了時・再開時の各種設定
    protected void doAfterResumeWork() {
        //OnInfoWndViewのセット
        if(mgMap != null) {
            // A new adapter, and so a newly inflated info-window view, is installed on every
            // resume.
            mgMap.setInfoWindowAdapter(new MapInfoWindowAdapter());
        }

        //自分位置ボタンの設定
        if(s_viewIdBtnMyPos != 0) {
            // Searched among the activity's views, not only this fragment's layout.
            myPosButton = (Button) getActivity().findViewById(s_viewIdBtnMyPos);
        }
        // The click listener is attached only when the button is found INVISIBLE, which also makes
        // it visible; a button already visible keeps whatever listener it had.
        if(myPosButton != null && myPosButton.getVisibility() == View.INVISIBLE) {
            myPosButton.setVisibility(View.VISIBLE);
            myPosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveMapToMyPosition();
                }
            });
        }

        if(isAutoSaveLatLng == true) {
            // With auto-save on, the saved camera is restored on every resume once the map exists.
            if (loadMapDispState() == false) {
                onMapDispStateError();
            }
        }
    }

    //保存されたマップのLat/Lng/Zoomレベルを設定できなかった場合
    protected void onMapDispStateError() {
    }


    /**
     * OptionsMenuへのアイテム登録
     * @param menu	OptionsMenu
     * @param res	リソース(メニュー表示テキストの取得用)
     */
    protected void onAddMenuInfos(Menu menu, Resources res){
        // Called from createSubMenu right after the menu is cleared; whether items are added here
        // decides if onUpdateMenuInfos runs.
        return;
    }
    /**
     * OptionsMenuアイテムの表示更新
     * @param menu	OptionsMenu
     */
    protected void onUpdateMenuInfos(Menu menu, Resources res){
        // Runs after onAddMenuInfos only when the menu holds at least one item.
        return;
    }
    /**
     * OptionsMenuアイテム選択時の処理
     * @param itemId	OptionsMenu中のアイテムのID
     */
    protected void onSelectMenuInfo(int itemId){
        return;
    }

    //マーカータイプ定義メソッド(サブクラスよりOverrideしていくつタイプがあるかを通知する)
    protected int getMarkerKindSettingNum() {
        // onCreate asks getMarkerSetting for every index from 0 up to this count minus 1.
        return 0;
    }
    //マーカータイプ定義メソッド(サブクラスよりOverrideして、各マーカタイプ定義を通知する)
    protected MarkerKindSetting getMarkerSetting(int index){
        return null;
    }


    /**
     * マップロングプレス処理
     * @param mapView	マップの表示物
     * @param coordinate	マップタップ座標
     */
    protected void doLongPressOfMap(GoogleMap mapView,LatLng coordinate) {
        CommonLogging.logger(1,TAG,
                String.format("doLongPressOfMap (%f,%f)",coordinate.latitude,coordinate.longitude));
        // Ignored unless long-press mode is on, which setMarkerDragMode turns off for the time of
        // a drag.
        if(isEnableMapLongpress) {
            Marker marker = createLongPressMarkerByCoordinate(coordinate);
            if(marker != null) {
                markerMan.addMarker(marker, true);            //表示にする
                markerMan.setDispMode(true,marker);
            }
        }
    }

    /**
     *  座標指定マーカー生成
     *  継承先クラスでlongプレス時に生成されるマーカーを設定する
     * @param coordinate    座標
     * @return  生成されたマーカー
     */
    protected Marker createLongPressMarkerByCoordinate(LatLng coordinate) {
        CommonLogging.logger(1, TAG,
                String.format("createLongPressMarkerByCoordinate (%f,%f)",coordinate.latitude,coordinate.longitude));
        // Returning null means no marker is added.
        return null;
    }

    /**
     *  マーカーInfo部タップ処理
     *  @param marker	マーカー
     *  @param isDragging	true=ドラッグ処理の途中で呼び出し / false=通常処理
     *  @param byMap    マップ関係の処理から呼び出し時=true, 呼び出し元から呼び出し時=false
     *  @return falseを返すとInfoWindowを閉じる
     */
    protected boolean doTapOfInfoWindow(Marker marker,boolean isDragging, boolean byMap) {
        CommonLogging.logger(1,TAG,
                String.format("doTapOfInfoWindow %s isDrag:%b",marker.getTitle(),isDragging));
        // The default returns false, so a tap on the info window closes it.
        return false;
    }

    /**
     *  自分位置取得完了処理
     *  @param  isSuccess   true=取得成功/false=取得失敗
     *  @param  isTemp      true=一時的な位置取得設定として実施/false=持続動作の途中の報告
     *  @param  latitude    取得した緯度(deg)
     *  @param  longitude   取得した経度(deg)
     */
    protected void onGetMyPosFinish(boolean isSuccess,boolean isTemp,double latitude, double longitude ) {
    }


    /**
     * マーカータップ時、近接マーカーが複数ある場合に呼ばれる
     * @param denseMarkers    タップされた場所の近接マーカーのリスト
     * @param currentMarker    タップされたマーカー
     * return   trueを返すとマーカータップ処理を行わない
     */
    protected boolean doSelectTapMarkers(ArrayList<Marker> denseMarkers, Marker currentMarker) {
        // Returning true makes the tap skip doTapOfMarker and fall through to the map's default
        // marker click; see checkAndSelectDenseMarker.
        return false;
    }


    // GeoLocation取得処理開始 onGetMyPosFinish()で結果を受け取る
    protected boolean onGetMyPosition()
    {
        boolean result = false;
        if(myPosGetter != null){
            // The check is skipped when the getter needs no permission. checkPermissionOfLocation
            // returns TRUE when granted, FALSE when a rationale should be shown and null while a
            // request is pending; only TRUE starts the request here, and a later grant starts it
            // from onRequestPermissionsResult.
            Boolean checkRes = myPosGetter.isNeedLocationPermission() ? checkPermissionOfLocation() : Boolean.TRUE;
            if(checkRes != null && checkRes.booleanValue() == true){
                result = myPosGetter.getMyPosition();
            }
        }
        return result;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 以下はこのクラス内で実装する非公開メソッドです(継承先クラスからの呼び出しはできません)
    ////////////////////////////////////////////////////////////////////////////////////////////////

    //自分位置取得
    private boolean moveMapToMyPosition() {
        boolean result = false;
        // The button stays disabled until onGetMyPosResult; when permission is not yet granted
        // onGetMyPosition returns false and the button stays enabled.
        if(onGetMyPosition()) {
            if(myPosButton != null) {
                myPosButton.setEnabled(false);
            }
            result = true;
        }
        return result;
    }


    //--------------------------------------
    // メニュー関係
    //--------------------------------------
    private void createSubMenu(Menu menu) {
        // Clearing first keeps repeated calls from accumulating items.
        menu.clear();
        Resources res = getActivity().getResources();
        onAddMenuInfos(menu,res);

        // Kept so updateSubMenu can refresh the same menu; it is null until onCreateOptionsMenu
        // has run.
        mMenuRes = menu;
        if(menu.size() > 0) {
            onUpdateMenuInfos(menu,res);
        }
    }

    //MenuItem表示の更新
    private void updateSubMenu() {
        Resources res = getActivity().getResources();
        onUpdateMenuInfos(mMenuRes,res);
    }

    //------------------------------
    // Permission Check
    //
    // GeoLocationの取得
    //------------------------------
    //Permissionがない場合のみChecK/Determine
    private Boolean checkPermissionOfLocation(){
        Boolean result;
        int permissionRes = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if(permissionRes !=  PackageManager.PERMISSION_GRANTED){
            // When a rationale should be shown, no request is made and FALSE is returned, so the
            // caller starts nothing.
            if(shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                result = Boolean.FALSE;
            }
            else{
                // The answer arrives asynchronously in onRequestPermissionsResult under
                // REQ_PERMISSION_ID_LOCATION.
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQ_PERMISSION_ID_LOCATION);
                result = null;
            }
        }
        else{
            result = true;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If the result array is empty, PERMISSION_DENIED is kept, which never equals PERMISSION_GRANTED. Only
        // the first entry is checked, because only one permission is requested.
        int grantResult = PackageManager.PERMISSION_DENIED;
        if(grantResults != null && grantResults.length > 0){
            grantResult = grantResults[0];
        }
        switch (requestCode) {
            case REQ_PERMISSION_ID_LOCATION:
                //許可された場合のみ位置取得
                if(grantResult == PackageManager.PERMISSION_GRANTED){
                    // Calls the getter directly rather than onGetMyPosition, so permission is not
                    // checked again and the button is not disabled on this path.
                    if(myPosGetter != null) {
                        myPosGetter.getMyPosition();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when normal tap handling should run: a null marker, no tag, or a kind not in
     * denseTargetKindIds all return true at once. Otherwise it searches a box around the marker
     * and, when more than one marker is found, lets doSelectTapMarkers decide and inverts its
     * answer.
     */
    private boolean checkAndSelectDenseMarker(Marker marker,float scale){
        boolean result = false;
        if(marker == null) {
            return true;
        }
        MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(marker);
        if(tag == null) {
            return true;
        }
        if(MarkerCustomTag.isTargetWithKindIds(denseTargetKindIds, tag.kindId) == false) {
            return true;
        }

        //拡大値調整
        double lngDiff = denseDiffLngDegree;
        double latDiff = denseDiffLatDegree;
        // Below zoom 2 the base range is used as is; from zoom 2 it is divided by 2^(zoom-1).
        // Example: base 8 degrees at zoom 5 gives 8 / 16 = 0.5 degrees each way.
        if(scale >= 2) {
            double divVal = Math.pow(2.0f,scale - 1);
            lngDiff = lngDiff / divVal;
            latDiff = latDiff / divVal;
        }

        //緯度方向の範囲は基準緯度のcosで補正する
        double latMin = calcLatRangeWithLatBase(marker.getPosition().latitude, -1 * latDiff);
        double latMax = calcLatRangeWithLatBase(marker.getPosition().latitude, latDiff);
        double lngMin = marker.getPosition().longitude - lngDiff;
        double lngMax = marker.getPosition().longitude + lngDiff;

        ArrayList<Marker> denseMarkers = markerMan.findDenseMarkers(marker,latMin,latMax,lngMin,lngMax,denseTargetKindIds);
        // A single match (the tapped marker alone) means no close neighbours, so normal tap
        // handling runs.
        if(denseMarkers != null && denseMarkers.size() > 1) {
            result = doSelectTapMarkers(denseMarkers,marker);
            if(result == true) {
                result = false;
            }
            else{
                result = true;
            }
        }
        else{
            result = true;
        }
        return result;
    }

    private double calcLatRangeWithLatBase(double latBase,double latDiff) {
        // Converts degrees to radians for Math.cos; at the equator the offset is unchanged, and
        // toward the poles it approaches zero.
        double radian = Math.PI * latBase / 180.0;
        double cosValue = Math.cos(radian);
        double result = latBase + latDiff * cosValue;
        return result;
    }


    //Snippet配置コード置換
    private String convertSnippetReplaceString(Marker marker) {
        String result;
        // Markers without a tag get an empty snippet instead of their own text.
        if(marker == null) {
            return "";
        }
        MarkerCustomTag tag = MarkerCustomTag.getTagByMarker(marker);
        if (tag == null) {
            return "";
        }

        String snippet = marker.getSnippet();
        if (snippet == null) {
            result = "";
        }
        else {
            result = snippet;
            if (snippet.indexOf(MapDef.kMapInfoDetailReplaceLatitude) >= 0) {
                // Locale.US forces a dot decimal separator before the MapsUtil display conversion.
                String strLat = String.format(Locale.US, "%f", marker.getPosition().latitude);
                String latStr = MapsUtil.convertLatPointDisp(strLat, 1);
                // replaceAll treats the placeholder as a regular expression and replaces every
                // occurrence.
                result = result.replaceAll(MapDef.kMapInfoDetailReplaceLatitude, latStr);
            }
            if (snippet.indexOf(MapDef.kMapInfoDetailReplaceLongitude) >= 0) {
                String strLng = String.format(Locale.US, "%f", marker.getPosition().longitude);
                String lngStr = MapsUtil.convertLonPointDisp(strLng, 1);
                result = result.replaceAll(MapDef.kMapInfoDetailReplaceLongitude, lngStr);
            }
        }
        return result;
    }

    //-----------------------------------------------------------------------------
    //MapInfoWindowAdapter
    //-----------------------------------------------------------------------------
    private class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One view is inflated per adapter and reused for every marker, so each call overwrites
         * the previous marker's text.
         */
        private View infoWindow = null;

        public MapInfoWindowAdapter() {
            infoWindow = getActivity().getLayoutInflater().inflate(s_layoutIdInfoWnd, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            //Info内の文字列を設定
            String title = marker.getTitle();
            // The title view is optional, but the snippet view must exist in the layout because it
            // is used without a null check.
            TextView textViewTitle = ((TextView) infoWindow.findViewById(s_viewIdInfoWndTitle));
            if(textViewTitle != null) {
                textViewTitle.setText(title);
            }
            String snippet = convertSnippetReplaceString(marker);

            {
                TextView textViewSnippet = ((TextView) infoWindow.findViewById(s_viewIdInfoWndSnippet));
                textViewSnippet.setText(snippet);
            }

            // Returning a non-null view here makes the map use it as the whole window, so
            // getInfoContents is not consulted.
            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return infoWindow;
        }
    }


    private class MapReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                // Exceptions from the subclass hook are logged here so they do not escape
                // onReceive.
                try {
                    String intentAction = intent.getAction();
                    BaseMapFragment.this.onReceiveBroadcast(intentAction, intent);
                }
                catch (Exception e) {
                    CommonLogging.logger(e);
                }
            }
        }
    }

    //自分位置を地図に渡すためのLocationSource
    private class MyLocationSource implements LocationSource {
        /**
         * Stay -1 until setMyLoc runs, which onGetMyPosResult does right before giving the source
         * to the map.
         */
        private double myLocLatitude = -1;
        private double myLocLongitude = -1;
        private float myLocAccuracy = -1;

        public void setMyLoc(double latitude,double longitude,float accuracy) {
            myLocLatitude = latitude;
            myLocLongitude = longitude;
            myLocAccuracy = accuracy;
        }

        /**
         * Exact double comparison, so coordinates that differ in the last bit count as different.
         */
        public boolean isSameLatLong(double latitude,double longitude) {
            boolean result = false;
            if(myLocLatitude == latitude && myLocLongitude == longitude) {
                result = true;
            }
            return result;
        }

        @Override
        public void activate(OnLocationChangedListener listener) {
            // Delivers the stored position once per activation; the listener is not kept, so later
            // setMyLoc calls do not notify it.
            Location location = new Location("MyLocation");
            location.setLatitude(myLocLatitude);
            location.setLongitude(myLocLongitude);
            location.setAccuracy(myLocAccuracy);
            listener.onLocationChanged(location);
        }

        @Override
        public void deactivate() {
        }
    }


    /**
     * Holder for camera center and zoom, filled by getMapCenterLatLngZoom and read by
     * saveMapDispState.
     */
    private class MapDispState {
        public double latitude = 0;
        public double longitude = 0;
        public float zoom = 0;
    }

}
