/*
 * Checks that a parsed settings document has the expected root element with exactly two children.
 * It records the document's version number in a static field. It then hands the settings child to
 * the shared app settings manager, whose load result decides between success and a parse failure.
 */
package co.jp.brisarix.rsavi1i.xml;

import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.xml.CommonWorkerThreadDef;
import co.jp.brisarix.library.xml.UseXmlCoreBase;
import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.data.AppSettings.Ms2aAppSettingsManager;

/**
 * ReadAppSettingsCoreクラス
 * アプリ設定生成時のXMLファイルの解析を行う
 */
public class ReadAppSettingsCore extends UseXmlCoreBase {
    //=========================
    // const members
    //=========================
    private static final String TAG = "ReadAppSettingsCore";


    //=========================
    // static members
    //=========================
    private static int sSettingVersion = -1;


    //=========================
    // public static methods
    //=========================
    public static int getCurrentSettingVersion() { return sSettingVersion; }


    //=========================
    // override methods
    //=========================
    /**
     * 読込んだXMLに対する依存処理の呼び出し
     */
    @Override
    protected CommonWorkerThreadDef.ThreadFinishCause doAfterRead()
    {
        CommonLogging.logger(1, TAG, "ReadAppSettingsCore.doAfterRead() called");

        CommonWorkerThreadDef.ThreadFinishCause finishCause;

        // The root name is checked first so that a null or nameless root never reaches the child
        // lookups below. This branch and the two-child check both leave sSettingVersion untouched,
        // so getCurrentSettingVersion still returns whatever an earlier pass stored, or its
        // initial -1.
        if ((xmlRootNode == null) ||
            (xmlRootNode.name == null) ||
            (!xmlRootNode.name.equals(RSAVI1ADefine.DATA_NODE_NAME_ROOT))) {
            //----- xml parse failed -----
            finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedParseXml;
        }
        else if (xmlRootNode.getChildNum() != 2) {
            //----- xml parse failed -----
            finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedParseXml;
        }
        else {
            //----- get version info -----
            Integer verInt = xmlRootNode.getChildValInteger(RSAVI1ADefine.DATA_NODE_NAME_VERSION);
            if (verInt != null) {
                sSettingVersion = verInt.intValue();
            }
            else {
                // When no version value comes back, -1 is stored, the same value the field starts
                // with, so callers cannot tell a missing version from no read at all.
                sSettingVersion = -1;
            }

            //----- store read app settings -----
            UseXmlNode settingNode = xmlRootNode.getElementFirstChildOfName(Ms2aAppSettingsManager.CODING_KEY_APP_SETTINGS);
            Ms2aAppSettingsManager appSet = Ms2aAppSettingsManager.sharedInstance();
            // The version is stored before this load runs, so it stays set even when loadFromXml
            // returns false.
            if (appSet.loadFromXml(settingNode)) {
                finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess;
            }
            else {
                finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedParseXml;
            }
        }

        return finishCause;
    }
}
