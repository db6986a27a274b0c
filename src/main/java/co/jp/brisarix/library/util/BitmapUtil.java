/*
 * Android image helpers: a sample-size calculation for BitmapFactory decoding, compositing one
 * bitmap over another, and building a one-shot frame animation from resource ids held in the
 * static smeterImg table. Callers must fill that table before they create an animation.
 */
package co.jp.brisarix.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class BitmapUtil {

    private static final String TAG = "co.jp.brisarix.rs_ms1a.util.BitmapUtil";

    /**
     * Drawable resource ids indexed by frame number and shared by every caller; while it is null,
     * createSmaterAnimationDrawable returns null.
     */
    public static int[] smeterImg = null;

    public static int getImageResize(BitmapFactory.Options oOptions, int iWidth, int iHeight) {

        int iHeightTmp = oOptions.outHeight;
        int iWidthTmp = oOptions.outWidth;
        int iInSampleSize = 1;

        // The result is meant for BitmapFactory.Options.inSampleSize. A 4000x3000 image with a
        // 1000x1000 limit is wider than tall, so the height ratio gives round(3.0) = 3; an image
        // within both limits stays at 1.
        if (iHeightTmp > iHeight || iWidthTmp > iWidth) {
            if (iWidthTmp > iHeightTmp) {
                iInSampleSize = Math.round((float) iHeightTmp / (float) iHeight);
            } else {
                iInSampleSize = Math.round((float) iWidthTmp / (float) iWidth);
            }
        }

        return iInSampleSize;
    }

    /**
     * bitmapを合成する
     *
     * @param target     最下位の画像の上に乗せる画像
     * @param frame      最下位の画像
     */
    public static Bitmap BitmapOveray(Bitmap frame, Bitmap target) {

        // The output takes the size of target. frame is drawn first at the origin with target over
        // it, and any part of frame beyond that size is clipped. Both inputs are recycled, so
        // callers must not draw them afterwards.
        Bitmap newBitmap = Bitmap.createBitmap( target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( newBitmap );

        canvas.drawBitmap( frame, 0f, 0f, (Paint) null);
        canvas.drawBitmap( target, 0f, 0f, (Paint) null);
        frame.recycle();
        target.recycle();

        return newBitmap;
    }

    public static AnimationDrawable createSmaterAnimationDrawable(Context con, int startNo, int endNo) {

        AnimationDrawable anim;
        try {

            //不使用メモリ開放
            System.gc();

            // Indices outside smeterImg are replaced by 0 rather than rejected.
            if(startNo < 0 || startNo >= smeterImg.length) { startNo = 0; }
            if(endNo < 0 || endNo >= smeterImg.length) { endNo = 0; }

            anim = new AnimationDrawable();
            // Frames run upward when start is below end and downward otherwise, with both ends
            // included: 2 to 5 gives the ids at 2,3,4,5, 5 to 2 gives 5,4,3,2, and equal indices
            // give one frame. Each frame lasts 1 ms, and on API 21 and above the theme is passed
            // to getDrawable.
            if( startNo < endNo ) {
                Drawable[] frame = new Drawable[endNo-startNo+1];
                for (int i = 0; i < frame.length; i++) {

                    if (Build.VERSION.SDK_INT >= 21 ) {
                        frame[i] = con.getResources().getDrawable(smeterImg[startNo+i],con.getTheme());
                    } else {
                        frame[i] = con.getResources().getDrawable(smeterImg[startNo+i]);
                    }

                    anim.addFrame(frame[i], 1);
                }
            } else {
                Drawable[] frame = new Drawable[startNo-endNo+1];
                for (int i = 0; i < frame.length; i++) {
                    if ( Build.VERSION.SDK_INT >= 21 ) {
                        frame[i] = con.getResources().getDrawable(smeterImg[startNo-i],con.getTheme());
                    } else {
                        frame[i] = con.getResources().getDrawable(smeterImg[startNo-i]);
                    }
                    anim.addFrame(frame[i], 1);
                }
            }

            anim.setOneShot(true);

        } catch(Exception e) {
            CommonLogging.logger(0,TAG, "アニメーションの作成に失敗しました");
            CommonLogging.logger(e);
            anim = null;
        }

        return anim;
    }


}
