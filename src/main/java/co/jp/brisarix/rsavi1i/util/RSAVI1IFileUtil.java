/*
 * Manages storage folders and file names. Each DIR_APP_TYPE fixes a folder under the external
 * storage base folder plus a file extension. prepareAllAppDirs creates those folders, and
 * completeFilePathWithUserInputStr turns a name template into a full path inside one of them.
 * Default data and setting file names are kept in the common shared preferences and fall back to
 * built-in templates when unset. The most recently used data and setting paths live in static
 * fields for the life of the process and are never persisted here.
 */
package co.jp.brisarix.rsavi1i.util;

import android.content.Context;
import android.content.SharedPreferences;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.ContextUtil;
import co.jp.brisarix.library.util.FileUtil;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * AERO1A用ファイル入出力ユーティリティ
 *
 */
public class RSAVI1IFileUtil {
    public static final String DEFAULT_SETTING_FILE_NAME = "AERO1A_SETTING";
    /**
     * Template expanded by completeFilePathWithUserInputStr, where each bracketed token is
     * replaced by the matching part of the current time.
     */
    public static final String DEFAULT_DATA_FILE_NAME = "FPL_[YYYY][MM][DD]_[HHMMSS]";
    public static final String SAVE_DATA_EXT = "aero1adata";

    private static final String FILL_YEAR_STR = "[YYYY]";
    private static final String FILL_MONTH_STR = "[MM]";
    private static final String FILL_DAY_STR = "[DD]";
    private static final String FILL_TIME_STR = "[HHMMSS]";

    //拡張子の設定更変を行う場合変更を行う。
    private static final String SAVE_SETTING_EXT = "aero1asetting";

    /**
     * The stored key strings differ from the constant names. Changing either value would lose
     * names already saved under the old key.
     */
    private static final String SHARED_PREF_KEY_DEFAULT_DATA_FILE_NAME = "SHARED_PREF_KEY_DEFAULT_DATA_FILE_NAME";
    private static final String SHARED_PREF_KEY_DEFAULT_SETTING_FILE_NAME = "USER_DEF_KEY_DEFAULT_SETTING_FILE_NAME";

    /**
     * Process-wide and null until a setter is called; nothing in this class writes them to
     * storage.
     */
    private static String sLatestAccessFilePath = null;
    private static String sLatestAccessSettingFilePath = null;
    private static int settingFileVersion = 0;

    // 指定フォルダのアクセス方法指定Enumと、利用するパス・拡張子を保持
    public enum DIR_APP_TYPE {
        kDIR_APP_ROOT(
                "",
                ""),
        // データ
        kDIR_APP_DATA(
                "AppData",
                SAVE_DATA_EXT),
        // 設定
        kDIR_APP_SETTING(
                "AppSetting",
                SAVE_SETTING_EXT),
        //ログ
        kDIR_APP_LOG(
                "Logs",
                "txt")
        ;

        // メンバ
        private String mDirName;
        private String mDirPath;
        private String mExtName;
        // コンストラクタ：データ部をもとに作成
        DIR_APP_TYPE(final String dirName, final String extName) {
            mDirName = dirName;
            mExtName = extName;
            if(dirName != null && dirName.length()>0){
                // Each path is fixed once, when the enum is initialized, from whatever
                // getExternalStoragePath returns at that moment. The root entry, with its empty
                // name, maps to the base folder itself.
                mDirPath = FileUtil.getExternalStoragePath() + RSAVI1ADefine.APP_BASE_FOLDER + "/" + dirName;
            }else{
                mDirPath = FileUtil.getExternalStoragePath() + RSAVI1ADefine.APP_BASE_FOLDER;
            }
        }
        // フォルダ取得
        public String getDirName() {
            return mDirName;
        }

        public String getDirPath() {
            return mDirPath;
        }
        // 拡張子取得
        public String getExtName() {
            return mExtName;
        }
    }

    public static boolean prepareAllAppDirs() {
        boolean result = false;
        DIR_APP_TYPE[] types = RSAVI1IFileUtil.DIR_APP_TYPE.values();
        for(int i=0;i<types.length;i++) {
            File file = new File(types[i].getDirPath());
            if(file==null) {
                return result;
            }
            // Existing folders are skipped and the boolean from mkdirs is not consulted. A true
            // result therefore means every type was visited without an exception.
            if(!file.exists()) {
                try{
                    file.mkdirs();
                }catch(Exception e) {
                    return result;
                }
            }
        }
        result = true;
        return result;
    }

    public static String getAppDirPath(DIR_APP_TYPE type) {
        return type.getDirPath();
    }

    public static void setSaveDefaultDataFileName(final String path) {

        String value = "";
        // A null name is stored as an empty string, which the getter treats as unset and answers
        // with DEFAULT_DATA_FILE_NAME. Passing null therefore resets to the default.
        if(path != null) value = path;

        SharedPreferences pref = ContextUtil.getAppContext().getSharedPreferences(
                CommonConstant.PREF_NAME_COMMON,
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SHARED_PREF_KEY_DEFAULT_DATA_FILE_NAME, value);
        // commit writes synchronously, so a following get sees the new value.
        editor.commit();
    }

    public static String getSaveDefaultDataFileName() {

        SharedPreferences pref = ContextUtil.getAppContext().getSharedPreferences(
                CommonConstant.PREF_NAME_COMMON,
                Context.MODE_PRIVATE
        );
        String path = pref.getString(SHARED_PREF_KEY_DEFAULT_DATA_FILE_NAME,"");

        String value = "";
        if(path != null && path.length()>0) value = path;
        else                                value = DEFAULT_DATA_FILE_NAME;

        return value;
    }

    public static void setLatestDataFilePath(final String path) {
        sLatestAccessFilePath = path;
    }

    public static String getLatestDataFilePath() {
        return sLatestAccessFilePath;
    }

    public static String completeFilePathWithUserInputStr(final String fileName, final String ext, final RSAVI1IFileUtil.DIR_APP_TYPE dirType) {
        String filePath = null;

        if(fileName!=null && fileName.length()>0 && dirType != null) {

            // One Date feeds all four fields, so year, month, day and time come from the same
            // instant, formatted in the default time zone.
            Date date = new Date(); //現在時刻の取得
            SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy"); //表示フォーマットを指定します
            String strYear = sdfYear.format(date); //Date型の日付を指定したフォーマットのString型に変換します

            SimpleDateFormat sdfMonth = new SimpleDateFormat("MM"); //表示フォーマットを指定します
            String strMonth = sdfMonth.format(date); //Date型の日付を指定したフォーマットのString型に変換します

            SimpleDateFormat sdfDay = new SimpleDateFormat("dd"); //表示フォーマットを指定します
            String strDay = sdfDay.format(date); //Date型の日付を指定したフォーマットのString型に変換します

            SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmss"); //表示フォーマットを指定します
            String strTime = sdfTime.format(date); //Date型の日付を指定したフォーマットのString型に変換します

            // Tokens missing from the name are left alone, and text without tokens passes through
            // unchanged. The default template yields FPL_ followed by eight date digits, an
            // underscore and six time digits.
            String fileNameStr = fileName.replace(FILL_YEAR_STR, strYear).replace(FILL_MONTH_STR, strMonth).replace(FILL_DAY_STR, strDay).replace(FILL_TIME_STR, strTime);

            String docDir = dirType.getDirPath(); // ファイル書き込みに利用可能な場所の取得
            // ext is appended after a dot as given. A null or empty fileName, or a null dirType,
            // makes the method return null.
            filePath = docDir + "/" + fileNameStr + "." + ext; // ファイルのパスを構築
        }

        return filePath;
    }

    public static String getLatestSettingFilePath() {
        return sLatestAccessSettingFilePath;
    }

    public static void setLatestSettingFilePath(final String path) {
        sLatestAccessSettingFilePath = path;
    }

    public static int getDecodingSettingFileVersion() {
        return settingFileVersion;
    }

    public static String getSaveSettingExt(){
        return SAVE_SETTING_EXT;
    }

    /**
     * <保存された時のデフォルトファイル名読み出し>
     * ユーザ設定保存でユーザー指定したファイル名読み出し
     *
     * @return name 名前
     */
    public static String getSaveDefaultSettingFileName() {

        SharedPreferences pref = ContextUtil.getAppContext().getSharedPreferences(
                CommonConstant.PREF_NAME_COMMON,
                Context.MODE_PRIVATE
        );
        // Same empty-means-unset fallback as getSaveDefaultDataFileName, but with
        // DEFAULT_SETTING_FILE_NAME as the default.
        String path = pref.getString(SHARED_PREF_KEY_DEFAULT_SETTING_FILE_NAME, "");

        String value = "";
        if (path != null && path.length() > 0) value = path;
        else value = DEFAULT_SETTING_FILE_NAME;

        return value;
    }

    /**
     * <保存された時のデフォルトファイル名書き込み>
     * (xmlにファイル名更新の情報を付与する(プリファレンス))
     * @return なし
     */
    public static void setSaveDefaultSettingFileName(final String defFileName) {

        // Unlike the data-name setter, null or empty input is ignored rather than resetting the
        // stored name to the default.
        if(defFileName != null && defFileName.length()>0) {

            SharedPreferences pref = ContextUtil.getAppContext().getSharedPreferences(
                    CommonConstant.PREF_NAME_COMMON,
                    Context.MODE_PRIVATE
            );

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(SHARED_PREF_KEY_DEFAULT_SETTING_FILE_NAME, defFileName);
            editor.commit();
        }
    }

}
