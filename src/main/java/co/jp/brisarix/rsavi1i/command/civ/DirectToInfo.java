/*
 * Holds a direct-to target, made up of a name, latitude, longitude, angle and magnetic deviation.
 * It sends the target to the radio as CI-V command 0x1AE80314, and it also saves and restores the
 * same five values as an XML node. setCommands is the entry point: it times setDirectToInfo, which
 * packs the fields into a payload, passes it through the checksum-and-escape helper, sends it and
 * maps the reply to 1, 0 or CMD_RET_TIMEOUT. setCommands then logs failures and records the
 * elapsed time only on success. The sender and the XML methods both read the public fields
 * directly, so a value set through a setter or loaded from XML is what the next send uses. setName
 * must be called before setCommands, because a new instance leaves Name null and the send reads
 * its length.
 */
package co.jp.brisarix.rsavi1i.command.civ;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.CommandUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.library.xml.UseXmlSaveLoadInterface;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;
import co.jp.brisarix.rsavi1i.xml.ReadFplManCore;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/********************************************************************************/
/* 概要                                                                         */
/*      直行指示情報詳細処理クラス                                                   */
/********************************************************************************/

public class DirectToInfo extends AbstractCommandBase implements UseXmlSaveLoadInterface
{
    /**
     * 定義
     */
    private static final String TAG = "DirectToInfo";

    // コーディングキー 直行指示情報
    public static final String CODING_KEY_DIRECT_TO_INFO = "directToInfo";
    // コーディングキー 緯度
    private static final String CODING_KEY_MAP_LATITUDE = "mapLat";
    // コーディングキー 経度
    private static final String CODING_KEY_MAP_LONGITUDE = "mapLng";
    // コーディングキー 磁気偏差
    private static final String CODING_KEY_MAP_DEV = "magDev";
    // コーディングキー 角度
    private static final String CODING_KEY_ANGLE = "angle";
    // コーディングキー 名称
    private static final String CODING_KEY_NAME = "name";

    // コマンド:直行指示情報コマンドID
    private static final byte[] commandIdSet = { 0x1A, (byte)0xE8, 0x03, 0x14 };  // 0x1AE80314:直行指示情報

    // コマンド:直行指示情報 成功 コマンド応答
    private static final byte[] commandSuccess =
        {0x1A, (byte)0xE8, 0x03, 0x14, (byte)0x00};

    // コマンド:直行指示情報 失敗 コマンド応答
    private static final byte[] commandFairuer =
        {0x1A, (byte)0xE8, 0x03, 0x14, (byte)0x01};

    /**
     * パブリック変数
     */
    // 直行指示情報 緯度
    public double mapLatitude;

    // 直行指示情報 経度
    public double mapLongitude;

    // 直行指示情報 角度
    public int Angle;

    // 直行指示情報 磁気偏差
    public int magDev;
    
    // 名称
    public String Name;
    
    /**
     * プライベート変数
     */
    // コマンド処理時間(ms)
    private long ptime;

    /********************************************************************************/
    /* 関数      :public                                                              */
    /* 概要   :コンストラクタ                                                       */
    /* 引数   :void                                                                 */
    /* 戻り値      :void                                                            */
    /********************************************************************************/
    public DirectToInfo()
    {
        // Starts latitude and longitude at -1 and angle and deviation at 65535, marking the target
        // as unset until setters or loadFromXml fill it in.
        initWithValue(RSAVI1ADefine.N_INVALID_CMD_LATITUDE,RSAVI1ADefine.N_INVALID_CMD_LONGITUDE,
            RSAVI1ADefine.N_INVALID_ANGLE_VALUE,RSAVI1ADefine.N_INVALID_MAGNETIC_DEV);
    }

    /********************************************************************************/
    /* 関数         :private                                                              */
    /* 概要      :初期化                                                     */
    /* 引数      :緯度, 経度, 角度, 磁気偏差                                                */
    /* 戻り値         :void                                                             */
    /********************************************************************************/
    private void initWithValue
    (
        double dLatitude,
        double dLongitude,
        int iAngle,
        int iMagDev
    )
    {
        // Resets every field first and then overwrites the four values passed in. On this path the
        // 45 deviation and 0 angle from setInitialValue never survive, and only Name keeps its
        // reset value, null.
        setInitialValue();
        setdLatitude(dLatitude);
        setdLongitude(dLongitude);
        Angle = iAngle;
        magDev = iMagDev;
    }

    /********************************************************************************/
    /* 関数         :private                                                             */
    /* 概要      :各変数を初期化します。                                           */
    /* 引数      :void                                                                */
    /* 戻り値         :void                                                             */
    /********************************************************************************/
    private void setInitialValue()
    {
        mapLatitude = 0.0;
        mapLongitude = 0.0;
        magDev= 45;
        Angle = 0;
        Name = null;
    }
    
    /********************************************************************************/
    /* 関数      :public                                                                 */
    /* 概要      :Latitudeを設定します                                                    */
    /* 引数      :double iLatitude:Latitude                                               */
    /* 戻り値      :void                                                               */
    /********************************************************************************/
    public void setdLatitude(double iLatitude)
    {
        // Stored as given, with no range check. The latitude conversion helper receives this
        // double unchanged when sending.
        mapLatitude = iLatitude;
    }

    /********************************************************************************/
    /* 関数      :public                                                                 */
    /* 概要      :Longitudeを設定します                                                   */
    /* 引数      :double iLongitude:Longitude                                             */
    /* 戻り値      :void                                                               */
    /********************************************************************************/
    public void setdLongitude(double iLongitude)
    {
        mapLongitude = iLongitude;
    }
 
    /********************************************************************************/
    /* 関数      :public                                                                 */
    /* 概要      :角度を設定します(整数値),                                           */
    /* 引数      :int iAngle:角度                                              */
    /* 戻り値      :void                                                               */
    /********************************************************************************/
    public void setAngle(int iAngle)
    {
        // Stored without a range check. setDirectToInfo later sends it as two bytes, value/256
        // followed by value%256.
        Angle = iAngle;
    }
    
    /********************************************************************************/
    /* 関数      :public                                                                 */
    /* 概要      :磁気偏差を設定します(整数値),                                           */
    /* 引数      :int iMagDeviation:磁気偏差                                              */
    /* 戻り値      :void                                                               */
    /********************************************************************************/
    public void setMagDeviation(int iMagDeviation)
    {
        // Stored without a range check and sent with the same two-byte split as the angle.
        magDev = iMagDeviation;
    }
    
    /********************************************************************************/
    /* 関数      :public                                                                 */
    /* 概要      :直行指示情報の名称を設定します                                            */
    /* 引数      :String iName:名称                                                       */
    /* 戻り値      :void                                                               */
    /********************************************************************************/
    public void setName(String iName)
    {
        // Stored as is. The send pads a shorter name to 12 characters with trailing spaces and
        // sends a longer one unchanged.
        Name = iName;
    }
    
    /********************************************************************************/
    /* 関数      :public                                                                 */
    /* 概要      :コマンド実行時の処理時間(ms)を返します                                            */
    /* 引数      :void                                                                */
    /* 戻り値      :long:処理時間(ms)                                                  */
    /********************************************************************************/

    public long getptime()
    {
        // Stays 0 until a send succeeds. A later failed send keeps the last successful time,
        // because ptime is written only in the success branch of setCommands.
        return ptime;
    }

    /********************************************************************************/
    /* 関数         :public                                                                */
    /* 概要      :直行指示情報(0x1AE80314)を行います                             */
    /* 引数      :void                                                                */
    /* 戻り値      :int(0:処理失敗、1:処理成功、999999:CIV応答なし)                    */
    /********************************************************************************/
    @Override
    public int setCommands()
    {
        int vReturnVal = 0;             // 戻り値
        long vStart = 0L ;              // 処理開始時刻
        long vEnd = 0L ;                // 処理終了時刻

        // Timing starts before the payload is built, so ptime covers encoding, the send and the
        // wait for the reply.
        vStart = System.currentTimeMillis(); // パフォーマンス測定

        // 直行指示情報送信
        vReturnVal = setDirectToInfo();

        // 0 arrives for a failure reply, an unrecognised reply, a null reply with any status other
        // than the two timeout statuses, or an exception inside setDirectToInfo.
        if (vReturnVal == 0)
        {
            // 直行指示情報の送信に失敗しました。
            CommonLogging.logger(
                            0,
                            TAG,
                            "Ditrect-Toの送信に失敗しました。");
            vReturnVal = 0;
        }
        else if (vReturnVal == CMD_RET_TIMEOUT)
        {
            // CIV応答待ちタイムアウト
            CommonLogging.logger(
                            0,
                            TAG,
                            "Direct-Toの送信に失敗しました。");
        }
        else
        {
            // Only a reply equal to commandSuccess reaches here, because setDirectToInfo returns
            // just 0, 1 or CMD_RET_TIMEOUT. The elapsed time is stored and the result normalised
            // to 1.
            vEnd = System.currentTimeMillis();
            ptime = vEnd - vStart;
            vReturnVal = 1;
        }
        // CMD_RET_TIMEOUT passes through unchanged, so callers can tell a missing reply apart from
        // a refused one.
        return vReturnVal;
    }

    /********************************************************************************/
    /* 関数         :protected                                                            */
    /* 概要      :直行指示情報(0x1AE80314 ) を送信します。                            */
    /* 引数         :void                                                             */
    /* 戻り値      :int(0:処理失敗、1:処理成功、999999:CIV応答なし)                    */
    /********************************************************************************/
    protected int setDirectToInfo()
    {
        int iResult = 0;
        // Passed as a one-element array so that sendCIVCommand can report a status through it.
        // That status is read below only when no reply comes back.
        int[] rCIVResultValue = new int[]{-1};

        try
        {
            // The payload order is fixed: name, latitude, longitude, angle, then magnetic
            // deviation. No field tags are written, so position alone identifies each field and
            // reordering these writes changes the command.
            ByteArrayOutputStream bufferedStream = new ByteArrayOutputStream();
            byte[] cmdBuffer = null;

            // 名前(12文字に満たない場合は空白で埋める)
            String convertedName;
            // Example: "ABC" becomes "ABC" followed by nine spaces, 12 characters in all. A name
            // of 12 or more characters is sent as it is, so the payload length follows the name
            // length.
            if(Name.length() < RSAVI1ADefine.N_NAME_MAX_LEN)
            {
                convertedName = String.format("%1$-12s", Name);
            }
            else
            {
                convertedName = Name;
            }
            // The name pattern allows only ASCII characters, and each of those is one byte in
            // UTF-8, so a padded valid name takes 12 bytes. getBytes with a charset name can
            // throw, which is one reason for the surrounding try.
            byte[] b_ConvertedName = convertedName.getBytes("UTF-8");
            bufferedStream.write(b_ConvertedName,0,b_ConvertedName.length);

            // Latitudeを取得
            byte[] b_Lat = RSAVI1ICommandUtil.convertLatDoubleToMs2A(mapLatitude);
            bufferedStream.write(b_Lat,0,b_Lat.length);

            // Longitudeを取得
            byte[] b_Lon = RSAVI1ICommandUtil.convertLonDoubleToMs2A(mapLongitude);
            bufferedStream.write(b_Lon,0,b_Lon.length);
            
            // 角度を取得
            byte[] b_Angle = new byte[]{(byte)(Angle/256), (byte)(Angle%256)};
            // Big-endian split. Angle 270 gives 270/256 = 1 and 270%256 = 14, which are the bytes
            // 0x01 0x0E; the unset value 65535 gives 0xFF 0xFF.
            bufferedStream.write(b_Angle, 0, b_Angle.length);

            // 磁気偏角を取得
            byte[] b_MagDev = new byte[]{(byte)(magDev/256), (byte)(magDev%256)};
            // Same split for deviation: 45 gives 0x00 0x2D.
            bufferedStream.write(b_MagDev, 0, b_MagDev.length);
            
            // The helper receives the plain payload together with the command ID and its length.
            // The buffer it returns, not the plain payload, is what gets sent.
            cmdBuffer = RSAVI1ICommandUtil.calcChkSumAndEscapeData(
                    bufferedStream.toByteArray(),
                    commandIdSet,
                    commandIdSet.length);
            
            if(cmdBuffer == null)
            {
                CommonLogging.logger(
                                0,
                                TAG,
                                "CIV拡張失敗");
            }

            //コマンド送信
            byte[] returnByte = CommandUtil.sendCIVCommand(
                    null,
                    commandIdSet,
                    cmdBuffer,
                    rCIVResultValue,
                    true);

            // コマンド応答から設定の成功or失敗を取り出す
            if (returnByte == null)
            {
                // 応答なし
                CommonLogging.logger(
                                0,
                                TAG,
                                "不正なコマンド応答です(1AE80314:Direct-To書込み)");
                CommonLogging.logger(
                        0,
                        "returnByte:" ,"null");

                // Only a status of -2 or 0 with no reply counts as no CIV response. Any other
                // status with a null reply returns 0.
                // Connected but no response, or not connected.
                if( (Arrays.equals(rCIVResultValue, new int[]{CommonConstant.sendCIVResult_timeout_no_response}))||
                    (Arrays.equals(rCIVResultValue, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted})))
                {
                    iResult = CMD_RET_TIMEOUT;
                }
            }
            else if (Arrays.equals( returnByte, commandSuccess))
            {
                // The reply must equal commandSuccess byte for byte: the four command-ID bytes
                // echoed back with a trailing 0x00.
                iResult = 1;
            }
            else if(Arrays.equals( returnByte, commandFairuer))
            {
                // The same echoed ID ending in 0x01 is the failure reply and returns 0 without the
                // extra logging below.
                iResult = 0;
            }
            else
            {
                // Any other reply, such as a different ID or extra bytes, also counts as failure
                // and is logged in hex.
                iResult = 0;
                CommonLogging.logger(
                        0,
                        TAG,
                        "不正なコマンド応答です(1AE80314:Direct-To書込み)");
                CommonLogging.logger(
                        0,
                        "returnByte:" ,BinaryUtil.byteArray162String(returnByte));

            }
        }
        catch(Exception tException)
        {
            // Any exception ends the send, is logged, and returns the result set so far.
            CommonLogging.logger(tException);
            // An exception raised before the reply is examined, for example while encoding the
            // name, leaves iResult at 0.
            return iResult;
        }
        return iResult;
    }

    /**
     * Appends one child named directToInfo holding all five fields as attributes. The &= operator
     * does not short-circuit, so every setter runs and the child is added even if one setter
     * fails; the return value is true only when all of them succeeded.
     */
    @Override
	public boolean saveToXml(UseXmlNode rootNode)
	{
		if(rootNode == null)
		{
			return false;
		}

		boolean saveSuccess = true;

		UseXmlNode childNode = new UseXmlNode();

		childNode.name = DirectToInfo.CODING_KEY_DIRECT_TO_INFO;

		saveSuccess &= childNode.setAttrDouble(DirectToInfo.CODING_KEY_MAP_LATITUDE, mapLatitude);
		saveSuccess &= childNode.setAttrDouble(DirectToInfo.CODING_KEY_MAP_LONGITUDE, mapLongitude);
		saveSuccess &= childNode.setAttrInteger(DirectToInfo.CODING_KEY_MAP_DEV, magDev);
		saveSuccess &= childNode.setAttrInteger(DirectToInfo.CODING_KEY_ANGLE, Angle);
		saveSuccess &= childNode.setAttrStr(DirectToInfo.CODING_KEY_NAME, Name);

		rootNode.prepareChilds().add(childNode);

		return saveSuccess;
	}

	/**
	 * Accepts only a node named exactly directToInfo, which is the child that saveToXml creates.
	 * It must therefore be given that child, not the root that was passed to saveToXml.
	 */
	@Override
	public boolean loadFromXml(UseXmlNode rootNode)
	{
		if(rootNode == null || rootNode.name == null)
		{
			return false;
		}

		if(rootNode.name.equals(DirectToInfo.CODING_KEY_DIRECT_TO_INFO) == false)
		{
			return false;
		}

		// データバージョン特定
		ReadFplManCore.getCurrentDataVersion();

		// 実処理
		mapLatitude = rootNode.getAttrDouble(DirectToInfo.CODING_KEY_MAP_LATITUDE);
		// Every field is overwritten straight from the node with no range checks, and true is
		// returned whatever the attribute values are.
		mapLongitude = rootNode.getAttrDouble(DirectToInfo.CODING_KEY_MAP_LONGITUDE);
		magDev = rootNode.getAttrInteger(DirectToInfo.CODING_KEY_MAP_DEV);
		Angle = rootNode.getAttrInteger(DirectToInfo.CODING_KEY_ANGLE);
		Name = rootNode.getAttrStr(DirectToInfo.CODING_KEY_NAME);

		return true;
	}
}
