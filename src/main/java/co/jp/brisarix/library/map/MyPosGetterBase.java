package co.jp.brisarix.library.map;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 自分の位置情報取得クラス（ベースクラス）
 */
public class MyPosGetterBase {

    private MyPosGetterListener mListener = null ;

    /**
     * Held weakly; once the Activity is collected, getAct returns null and the subclass calls do
     * nothing.
     */
    private WeakReference<Activity> mAct = null ;

    private boolean isWorking = false ;

    public interface MyPosGetterListener {
        /**
         * 位置取得取得結果通知
         * @param isSuccess 位置取得成功したか
         * @param isTemp 仮の通知か。
         *               ※true:一定時間だけいったん出る通知を表す。
         *               trueの時は使わない場合に別の処理で成功通知が来るので、trueの時に成功通知を処理してはいけない。
         *               falseの時は続きの通知は来ないので仮通知ではなく、というニュアンス。
         * @param latitude          緯度
         * @param longitude         経度
         * @param accuracy          精度（メートル）
         */
        public void onGetMyPosResult( boolean isSuccess, boolean isTemp, double latitude, double longitude, float accuracy );
    }

    public MyPosGetterBase( Activity act ) {
        if( act != null ) {
            mAct = new WeakReference<Activity>( act ) ;
        }
    }

    public void setListener( MyPosGetterListener listener ) {
        mListener = listener ;
    }

    /**
     * コールバックを呼び出す
     * @param isSuccess 位置取得成功したか
     * @param isTemp 仮のデータか（次の続きのデータが別でくるか）
     * @param latitude          緯度
     * @param longitude         経度
     * @param accuracy          精度(メートル)
     */
    public void callListener(boolean isSuccess, boolean isTemp,
                             double latitude, double longitude, float accuracy ) {
        // 作業フラグ解除(だいたいgetMyPositionと手をつなぐのでここに)
        setWorkingFlag( false );
        // コールバック
        if( mListener != null ) {
            // The working flag is cleared on every callback, including temporary ones. Without a
            // listener the result is dropped.
            mListener.onGetMyPosResult( isSuccess, isTemp, latitude, longitude, accuracy );
        }
    }

    /**
     * 自分の位置を取得する<br/>
     * 　通知に関しては、戻り値と、 onGetMyPosResult を確認すること。
     * 　（戻り値がtrueでも結局onGetMyPosResultにfalseかえって来てエラーになる等あるため）<br/>
     * # 位置取得権限関係は本体のほうで処理を入れる前提<br/>
     * @return true:取得を開始した
     */
    public boolean getMyPosition() {
        // The base class never starts anything; subclasses override this and
        // isNeedLocationPermission.
        return false ;
    }


    public boolean isNeedLocationPermission() {
        return false ;
    }

    protected Activity getAct() {
        Activity ret = null ;
        if( mAct != null ) {
            ret = mAct.get() ;
        }
        return ret ;
    }

    public void setWorkingFlag( boolean workFlag ) {
        isWorking = workFlag ;
    }

    public boolean isWorking() {
        return isWorking ;
    }
}
