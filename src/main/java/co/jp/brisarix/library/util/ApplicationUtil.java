/*
 * Static helpers. One raises the platform cursor window size through reflection, and the others
 * keep a weak reference to the Application so its context and string resources can be reached from
 * static code. The getters return null until setApplicationRef has stored an Application, and
 * again once that Application is no longer reachable elsewhere.
 */
package co.jp.brisarix.library.util;

import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Util Class
 */

public class ApplicationUtil {
    private final static String TAG = "ApplicationUtil";

    /**
     * Cursorwindowサイズ変更
     * @param sCursorWindowSize Cursorwindow Size (KB)
     */
    public static void changeCursorwindowSize(int sCursorWindowSize) {
        try {
            // The argument is in KB. For example, 2048 sets the field to 2097152 bytes. Any
            // failure is logged and swallowed, and the field keeps its previous value.
            final Field field = Class.forName("android.database.CursorWindow").getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.setInt(null, sCursorWindowSize * 1024);
        } catch (Exception e) {
            CommonLogging.logger(0, TAG, "CursorwindowSize Chanege Error");
        }
    }
    // Applicationのインスタンスのリファレンス
    static private WeakReference<Application> s_appRef = null;
    /**
     * アプリケーションのインスタンス参照をセットする。
     * @param app
     */
    static public void setApplicationRef(Application app) {
        if (app == null) {
            s_appRef = null;
        } else {
            // A weak reference does not keep the Application alive on its own.
            s_appRef = new WeakReference<Application>(app);
        }
    }
    static public Application getApplicationRef() {
        Application app = null;
        if (s_appRef != null) {
            app = s_appRef.get();
        }
        return app;
    }
    static public Context getApplicationContext() {
        Context result = null;
        Application app = getApplicationRef();
        if (app != null) {
            result = app.getApplicationContext();
        }
        return result;
    }
    static public String getResString(int strId) {
        // This requires a stored Application that is still reachable, because
        // getApplicationContext can return null.
        return getApplicationContext().getString(strId);
    }
}
