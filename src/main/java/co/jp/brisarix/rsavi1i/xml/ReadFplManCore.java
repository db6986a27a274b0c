/*
 * Records the document's version number in a static field and passes the whole root node to the
 * shared flight plan manager, whose load result decides between success and a parse failure.
 */
package co.jp.brisarix.rsavi1i.xml;

import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.xml.CommonWorkerThreadDef;
import co.jp.brisarix.library.xml.UseXmlCoreBase;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;

/**
 * ReadFplManCoreクラス
 * flightplan/waypoint管理データ生成時のXMLファイルの解析を行う
 */
public class ReadFplManCore extends UseXmlCoreBase {
    //=========================
    // const members
    //=========================
    private static final String TAG = "ReadFplManCore";

    //=========================
    // static members
    //=========================
    private static int sDataVersion = -1;

    //=========================
    // public static methods
    //=========================
    public static int getCurrentDataVersion() { return sDataVersion; }

    //=========================
    // override methods
    //=========================
    /**
     * 読込んだXMLに対する依存処理の呼び出し
     */
    @Override
    protected CommonWorkerThreadDef.ThreadFinishCause doAfterRead()
    {
        CommonLogging.logger(1, TAG, "ReadFplManCore.doAfterRead() called");

        //----- get version info -----
        Integer verInt = xmlRootNode.getChildValInteger(RSAVI1ADefine.DATA_NODE_NAME_VERSION);
        // A missing version value leaves -1, the field's initial value; unlike the app settings
        // reader, no root name or child count is checked before this.
        if (verInt != null) {
            sDataVersion = verInt.intValue();
        }
        else {
            sDataVersion = -1;
        }

        //----- load fplman data -----
        FlightPlanManager fpm = FlightPlanManager.sharedInstance();
        // The version is saved before loading, so getCurrentDataVersion reflects this document
        // even when loadFromXml returns false.
        if (fpm.loadFromXml(xmlRootNode)) {
            return CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess;
        } else {
            return CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedParseXml;
        }
    }
}
