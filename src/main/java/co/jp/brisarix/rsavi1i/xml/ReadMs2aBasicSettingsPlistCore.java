/*
 * Runs the base plist read, then passes the parsed root dictionary to the shared basic-settings
 * manager to update its waypoint type array. Any non-success cause from the base read is returned
 * unchanged; a missing root dictionary counts as an unexpected format, and a rejected update
 * counts as a conversion failure.
 */
package co.jp.brisarix.rsavi1i.xml;

import co.jp.brisarix.library.xml.CommonWorkerThreadDef;
import co.jp.brisarix.library.xml.ReadPListCore;
import co.jp.brisarix.rsavi1i.data.BasicSettings.Ms2aBasicSettingsManager;

public class ReadMs2aBasicSettingsPlistCore extends ReadPListCore {
    /**
     * 親クラス共通処理後に、解析したPLISTデータを使って
     * Ms2aBasicSettingsManagerのWaypointタイプ配列を更新する
     *
     * @return スレッド終了理由
     */
    protected CommonWorkerThreadDef.ThreadFinishCause doAfterRead() {
        CommonWorkerThreadDef.ThreadFinishCause result = super.doAfterRead();
        if (result != CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess) {
            return result;
        }

        // Single-pass loop: each break leaves result holding the cause to return.
        do {
            if (mRootDict == null) {
                result = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedUnexpectedFormat;
                break;
            }

            Ms2aBasicSettingsManager bsMan = Ms2aBasicSettingsManager.sharedInstance();
            if (!bsMan.updateAryWptTypesByPList(mRootDict)) {
                result = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedConvertXml;
                break;
            }

            result = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess;
            break;
        } while (true);

        return result;
    }
}
