package co.jp.brisarix.rsavi1i.command.civ;

/********************************************************************************/
/* 概要                                                                         */
/*      Avi1Aコマンド定義クラス                                                 */
/********************************************************************************/

public class Avi1ACommandDef
{

    // コマンド応答(0x00:成功)
    public static final byte[] CIV_RES_SUCCESS = {(byte) 0x00};
    // コマンド応答(0x01:失敗)
    public static final byte[] CIV_RES__FAILUER = {(byte) 0x01};

}
