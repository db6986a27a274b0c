package co.jp.brisarix.rsavi1i.command.civbulk;

import co.jp.brisarix.library.command.civbluk.CivBulkCommand;
import co.jp.brisarix.rsavi1i.command.civ.TransMode;

public class SetSendFinishCmd extends CivBulkCommand {

    @Override
    public int sendCommands() {
        int cmdRet = 1;

        try {

            // サービスモード終了要求送信
            TransMode endMode = new TransMode();
            endMode.setTransMode((short) 0x01);
            int cmdRetLast = endMode.setCommands();
            if (cmdRet == 1) {
                cmdRet = cmdRetLast;
            }

        } catch (Exception e) {
            cmdRet = 0;
        }
        return cmdRet;
    }
}
