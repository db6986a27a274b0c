/*
 * Gets the device position once through the platform LocationManager, reporting through the
 * listener and working flag kept in MyPosGetterBase. getMyPosition registers this object for both
 * GPS and network updates and reports any last known position at once as a temporary result. It
 * also schedules a 30-second timeout on a Handler. The first real fix cancels the timeout, is
 * reported with its accuracy and unregisters both providers; if no fix arrives, the timeout
 * unregisters them and reports the last known position as final.
 */
package co.jp.brisarix.library.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import co.jp.brisarix.library.util.CommonLogging;

/**
 * 自分の位置情報取得クラス（Android標準の薄型）
 * ＜使い方＞
 * 　・処理の開始
 * 　MyPosGetterAndroidLocation locGetter = new MyPosGetterAndroidLocation( act );
 * 　locGetter.setListener( this ); // コールバック先設定
 * 　locGetter.getMyPosition(); // 位置情報取得開始！
 *      → ＜重要！＞はじめに必ず「Manifestに位置情報の権限取得をしておくこと」
 *        　
 * 　＜位置情報権限の取得は権限チェック、および権限ダイアログからの問い合わせ結果
 * 　イベントの受け取り、表示等はActivity側で個別に行う必要アリ＞
 *
 */

public class MyPosGetterAndroidLocation extends MyPosGetterBase implements LocationListener {

    private final static String TAG = "MyPosGetterAndroidLocation" ;

    /**
     * Thirty seconds to wait for a real fix before falling back to the last known position.
     */
    private final static long USE_TEMP_LIMIT_MSEC = 30000 ;

    /**
     * Built with the no-argument constructor, so it runs callbacks on the looper of the thread
     * that creates this object; construction must happen on a thread with a looper, such as the
     * main thread.
     */
    private Handler mHandler = new Handler() ;

    public MyPosGetterAndroidLocation(Activity act ) {
        super( act ) ;
    }

    @Override
    public boolean isNeedLocationPermission() {
        // true tells callers that the Activity must obtain location permission before calling
        // getMyPosition.
        return true ;
    }

    /**
     * 現在地を取得する（開始）
     *
     * @return true:取得中
     */
    @Override
    public boolean getMyPosition() {
        boolean ret = false ;
        Activity act = getAct() ;
        if( act != null ) {
            LocationManager locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
            // まずはGPSが有効か確認
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // When GPS is off, the user is sent to the location settings screen and false is
            // returned; nothing is registered, so getMyPosition must be called again afterwards.
            if (!isGPSEnabled) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                act.startActivity(intent);
                CommonLogging.logger(1, TAG, "no GpsEnable -> startActivity");

            } else {
                // Without fine location permission the method returns false and nothing is
                // requested.
                if( ActivityCompat.checkSelfPermission(act, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ) {

                    // 念のため今あるリクエストは全部削除
                    locationManager.removeUpdates(this);

                    // 新しく取得リクエスト
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            1000, // 通知タイミングインターバル（ミリ秒）一応１秒指定
                            50, // 通知最小間隔（メートル）
                            this ) ;

                    // Both providers feed the same listener, and whichever delivers first ends the
                    // request for both.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1000, // 通知タイミングインターバル（ミリ秒）一応１秒指定
                            50, // 通知最小間隔（メートル）
                            this ) ;

                    // 制限時間後に最終既知位置で通知する処理を予約し、
                    // 現時点の最終既知位置があれば仮通知する
                    mHandler.removeCallbacks( mLocLimitRunnable );
                    // Removing before posting keeps at most one pending timeout when getMyPosition
                    // is called again.
                    mHandler.postDelayed( mLocLimitRunnable, USE_TEMP_LIMIT_MSEC );
                    // This temporary report goes through callListener, which clears the working
                    // flag, so the flag is set to true only after it.
                    callbackByLastLocation( true );

                    // 開始
                    super.setWorkingFlag( true );
                    ret = true ;
                }
            }
        }

        return ret ;
    }

    @Override
    public void onLocationChanged(Location location) {

        // 待っていた成功を受け取ったので
        // 制限時間コールバックを消す
        mHandler.removeCallbacks( mLocLimitRunnable );

        // 成功コールバック
        if( location != null ) {
            // isTemp is false here because this is the final result of the request.
            callListener( true, false,
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAccuracy());
        } else {
            // A null location is reported as a failure with invalid coordinates and zero accuracy.
            callListener( false, false, MapDef.INVALID_LATITUDE, MapDef.INVALID_LONGITUDE, 0 );
        }

        // GPSとりに行っているものを解除
        stopGpsRequest() ;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        // Provider status changes are only logged; they do not end or restart the request.
        switch (i) {
            case LocationProvider.OUT_OF_SERVICE:     // 圏外
                CommonLogging.logger(1, TAG, "OUT_OF_SERVICE");
                break;

            case LocationProvider.TEMPORARILY_UNAVAILABLE:    // 一時的に通信不可
                CommonLogging.logger(1, TAG, "TEMPORARILY_UNAVAILABLE");
                break;

            case LocationProvider.AVAILABLE:   // 通信可能
                CommonLogging.logger(1, TAG, "AVAILABLE");
                break;
            default:
                break;
        }
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    private Runnable mLocLimitRunnable = new Runnable() {
        @Override
        public void run() {
            CommonLogging.logger(1, MyPosGetterAndroidLocation.TAG, "mLocLimitRunnable run()");
            // Updates stop before the fallback report, so a late fix cannot produce a second
            // result; if no last known position exists, the listener is never called and the
            // working flag stays true.
            stopGpsRequest() ;
            callbackByLastLocation( false );
        }
    };

    /**
     * GPS/networkより、最新座標を取得する
     */
    public void callbackByLastLocation( boolean isContinue ) {
        Activity act = getAct() ;
        if( act != null ) {
            LocationManager locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
            if( ActivityCompat.checkSelfPermission(act, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ) {
                // GPS is preferred over network; accuracy is passed as 0 rather than taken from
                // the stored fix.
                Location locationTemp = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (locationTemp == null) {
                    locationTemp = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (locationTemp != null) {
                    // Nothing is reported when neither provider has a last known position.
                    callListener( true, isContinue, locationTemp.getLatitude(), locationTemp.getLongitude(), 0 );
                }
            }
        }
    }

    /**
     * GPSリクエストを解除する
     */
    private void stopGpsRequest() {
        Activity act = getAct() ;
        if( act != null ) {
            LocationManager locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
            // One removeUpdates call unregisters this listener from both providers.
            locationManager.removeUpdates(this) ;
        }

    }
}
