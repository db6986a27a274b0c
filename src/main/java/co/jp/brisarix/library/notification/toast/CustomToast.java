/*
 * Shows a toast with a custom inflated layout for a caller-given number of milliseconds. makeText
 * inflates the layout from the IDs set by setResourceId, scales the text size, and lifts the toast
 * an eighth of the screen height above the bottom. show takes one of two paths. Durations above
 * 2000 re-show the toast through the handler at intervals, while shorter ones run this object as
 * an AsyncTask that shows the toast, sleeps off the UI thread and cancels it. showCancel drops
 * pending re-shows and cancels the toast.
 */
package co.jp.brisarix.library.notification.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.DisplayUtil;

/**
 * CustomToast.java
 * 指定時間表示できるカスタムレイアウトのToast
 */

@SuppressLint("ShowToast")
public class CustomToast extends AsyncTask<String, Integer, Integer> implements Runnable{
    private static final String TAG = "co.jp.brisarix.rs_ms1a.util.CustomToast";


    public static final long DISP_TOAST_TIME_SHORT = 1000;
    public static final long DISP_TOAST_TIME_MIDDLE = 2000;
    public static final long DISP_TOAST_TIME_LONG = 3000;

    private Toast toast = null;
    private long duration = 0;

    private static int s_customToastLayout = 0;
    private static int s_toastTextViewId = 0;
    /**
     * CommonToast用のカスタムレイアウトをセット。
     * setResourceId()コール後、一度でもCommonToastインスタンスを生成したらその後ID値を変更した場合の動作保証しない。
     *     （既にtoast.setView()している）
     * @param customToastLayout
     * @param toastTextViewId
     */
    public static void setResourceId(int customToastLayout, int toastTextViewId) {
        s_customToastLayout = customToastLayout;
        s_toastTextViewId = toastTextViewId;
    }

    /**
     * showメソッドでHandlerを使うためのトリック用
     */
    private Handler handler = new Handler();
    // showCancel()メソッドで停止することを意図した実装
    private boolean halt = false;


    /**
     * CustomToast
     * @param context Context
     * @return CustomToast
     */
    public static CustomToast makeText(Context context, CharSequence text, long duration) {
        // The new instance builds its Handler on the calling thread's Looper, so makeText must run
        // on a thread that has one, and the re-shows posted by show run on that thread.
        CustomToast ct = new CustomToast();
        // LENGTH_SHORT is only the base length. The total time on screen is governed by show.
        ct.toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        final LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // メッセージ表示View作成 (2)
        final WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final float scale = DisplayUtil.getScaledPixels(context, windowMgr);

        final View v = inflate.inflate(s_customToastLayout, null);
        final TextView tv =  (TextView)v.findViewById(s_toastTextViewId);
        tv.setText(text);
        tv.setTextSize(scale * CommonConstant.SIZE_MESSAGE);
        ct.toast.setView(v);

        // Toast表示位置調整 (3) : ToastのY座標を画面下から縦 1/8 に配置する。
        final Display disp = windowMgr.getDefaultDisplay();
        // 画面サイズの取得
        final Point point = new Point();
        disp.getSize(point);
        final int h = point.y;
        // For example, a height of 1600 px gives an offset of 1600 / 8 - 10 = 190 px above the
        // bottom edge.
        ct.toast.setGravity(Gravity.BOTTOM,
                0,
                h / 8 - 10);

        ct.duration = duration;
        return ct;
    }

    /**
     * 表示を中止する
     */
    public void showCancel(){
        handler.removeCallbacks(this);
        toast.cancel();
        halt = true;
    }
    /**
     * show
     */
    public void show() {
        // For example, 5000 ms posts shows at 0 and 2000, because the loop runs while i < 3000,
        // and then a last one at 3000.
        if (duration > DISP_TOAST_TIME_MIDDLE) {
            for (int i = 0; i < duration - DISP_TOAST_TIME_MIDDLE; i+=DISP_TOAST_TIME_MIDDLE) {
                if(halt){
                    break;
                }
                handler.postDelayed(this, i);
            }
            if(!halt) {
                handler.postDelayed(this, duration - DISP_TOAST_TIME_MIDDLE);
            }

        } else {
            // An AsyncTask can execute only once, so this path works once per instance.
            execute();
        }
    }
    @Override
    protected Integer doInBackground(String... params) {
        try {
            // Runs on a background thread. An interruption is only logged, and onPostExecute still
            // cancels the toast.
            Thread.sleep(duration);
        } catch (InterruptedException ex) {
            CommonLogging.logger(0, TAG,
                    "An exception occured in CustomToast()!");
            CommonLogging.logger(ex);
        }
        return 0;
    }
    @Override
    protected void onPreExecute() {
        toast.show();
    }
    @Override
    protected void onPostExecute(Integer values) {
        toast.cancel();
    }

    @Override
    public void run() {
        // Each posted run shows the same Toast again to extend the time it stays on screen.
        toast.show();
    }
}
