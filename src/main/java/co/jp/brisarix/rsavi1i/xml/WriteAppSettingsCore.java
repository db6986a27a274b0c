/*
 * Builds the XML tree for saving app settings: a root node holding a version child set to
 * kDATA_VERSION, to which the shared app-settings manager then adds its own content. The write
 * succeeds only if saveToXml on that manager returns true; otherwise the cause is a conversion
 * failure.
 */
package co.jp.brisarix.rsavi1i.xml;

import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.xml.CommonWorkerThreadDef;
import co.jp.brisarix.library.xml.UseXmlCoreBase;
import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.data.AppSettings.Ms2aAppSettingsManager;

import java.util.ArrayList;

public class WriteAppSettingsCore extends UseXmlCoreBase {
    private static final String TAG = "WriteAppSettingsCore";
    private static final int kDATA_VERSION = 1;     // アプリ独自 データベースバージョン(int)

    @Override
    protected CommonWorkerThreadDef.ThreadFinishCause doPreWrite() {
        CommonLogging.logger(1, TAG, "WriteAppSettingsCore.doPreWrite() called");
        Ms2aAppSettingsManager appSet = Ms2aAppSettingsManager.sharedInstance();

        // A fresh root replaces any tree left in xmlRootNode, so each write starts from an empty
        // document.
        xmlRootNode = new UseXmlNode();
        xmlRootNode.name = RSAVI1ADefine.DATA_NODE_NAME_ROOT;

        UseXmlNode verNode = new UseXmlNode();
        verNode.name = RSAVI1ADefine.DATA_NODE_NAME_VERSION;
        verNode.value = String.format("%d", kDATA_VERSION);

        ArrayList<UseXmlNode> children = xmlRootNode.prepareChilds();
        children.add(verNode);

        return (appSet.saveToXml(xmlRootNode) ?
            CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess : CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedConvertXml);
    }
}
