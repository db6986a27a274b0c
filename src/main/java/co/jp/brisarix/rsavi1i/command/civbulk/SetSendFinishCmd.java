/*
 * Sends only the end-of-service-mode request, with no entry request before it. Because cmdRet
 * starts as success, the result is the end request's own code, or CMD_RET_FAILUER if an exception
 * is thrown.
 */
package co.jp.brisarix.rsavi1i.command.civbulk;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.command.civbluk.CivBulkCommand;
import co.jp.brisarix.rsavi1i.command.civ.TransMode;

public class SetSendFinishCmd extends CivBulkCommand {

    @Override
    public int sendCommands() {
        int cmdRet = AbstractCommandBase.CMD_RET_SUCCESS;

        try {

            // サービスモード終了要求送信
            TransMode endMode = new TransMode();
            endMode.setTransMode((short) 0x01);
            int cmdRetLast = endMode.setCommands();
            if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                cmdRet = cmdRetLast;
            }

        } catch (Exception e) {
            cmdRet = AbstractCommandBase.CMD_RET_FAILUER;
        }
        return cmdRet;
    }
}
