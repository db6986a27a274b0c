/*
 * Shows a full-screen, non-cancelable splash dialog whose background image is chosen by device
 * class and orientation. setResourceId stores the layout ID, the image-view ID and four image IDs
 * in static fields. It must be called before construction, because the constructor inflates the
 * layout and calls setBackImg. setBackImg asks getScreenType for one of four screen types and maps
 * it to the matching stored image ID.
 */
package co.jp.brisarix.library.notification.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class SplashDialog extends Dialog {
    /** レイアウトXML ID */
    private static int s_LayoutXmlId = 0;
    /** ImageViewのID */
    private static int s_ViewIdImageView = 0;
    /** 縦持ちスマートフォン用画像リソースID */
    private static int s_imgIdPhonePort = 0;
    /** 横持ちスマートフォン用画像リソースID */
    private static int s_imgIdPhoneLand = 0;
    /** 縦持ちタブレット用画像リソースID */
    private static int s_imgIdTabPort = 0;
    /** 横持ちタブレット用画像リソースID */
    private static int s_imgIdTabLand = 0;

    /**
     * 静的パラメータ設定
     * @param layoutXmlId レイアウトID
     * @param imgViewId 画像表示View ID
     * @param imgPhonePort 縦持ちスマートフォン用画像リソースID
     * @param imgPhoneLand 横持ちスマートフォン用画像リソースID
     * @param imgTabPort 縦持ちタブレット用画像リソースID
     * @param imgTabLand 横持ちタブレット用画像リソースID
     */
    public static void setResourceId(int layoutXmlId, int imgViewId, int imgPhonePort, int imgPhoneLand, int imgTabPort, int imgTabLand) {
        s_LayoutXmlId = layoutXmlId;
        s_ViewIdImageView = imgViewId;
        s_imgIdPhonePort = imgPhonePort;
        s_imgIdPhoneLand = imgPhoneLand;
        s_imgIdTabPort = imgTabPort;
        s_imgIdTabLand = imgTabLand;
    }

    public SplashDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = getLayoutInflater().inflate(s_LayoutXmlId, null);
        setContentView(v);

        // 画面種別に応じた背景画像を設定
        ImageView ivBack = (ImageView)v.findViewById(s_ViewIdImageView);
        // If findViewById finds no such view, it returns null and the dialog shows no image;
        // setBackImg checks for this.
        setBackImg(ivBack);

        Window win = this.getWindow();
        WindowManager.LayoutParams wmlp = win.getAttributes();
        // Stretches the window over the whole screen, with a black backdrop behind the layout.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        // The back key does not dismiss the splash, so the caller must dismiss it.
        setCancelable(false);
    }

    private void setBackImg(ImageView iv) {
        if (iv != null) {
            SplashScreenType type = getScreenType();
            int resId = 0;
            switch (type) {
                case kPhonePort: resId = s_imgIdPhonePort; break;
                case kPhoneLand: resId = s_imgIdPhoneLand; break;
                case kTabPort: resId = s_imgIdTabPort; break;
                case kTabLand: resId = s_imgIdTabLand; break;
            }
            iv.setImageResource(resId);
        }
    }

    private SplashScreenType getScreenType() {
        // A smallest width of 600 dp or more counts as a tablet, and any orientation other than
        // portrait counts as landscape. Example: smallestScreenWidthDp 411 in landscape gives
        // kPhoneLand, and 800 in portrait gives kTabPort.
        boolean isTab = getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
        boolean isPort = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        SplashScreenType type = SplashScreenType.kPhonePort;
        if (isTab) {
            if (isPort) {
                type = SplashScreenType.kTabPort;
            } else {
                type = SplashScreenType.kTabLand;
            }

        } else {
            if (isPort) {
                type = SplashScreenType.kPhonePort;
            } else {
                type = SplashScreenType.kPhoneLand;
            }
        }

        return type;
    }

    private enum SplashScreenType {
        kPhonePort,
        kPhoneLand,
        kTabPort,
        kTabLand,
    }
}
