/*
 * Writes and reads the name of one numbered group as CI-V commands. setCommands builds a 13-byte
 * payload (the group byte plus 12 name bytes), runs it through the checksum and escape step, sends
 * it with the set code and checks the reply against fixed success and failure frames. getCommands
 * sends only the group byte with the get code and fills GroupNo and GroupName from the reply. Both
 * return 1 on success, 0 on failure or CMD_RET_TIMEOUT when the send reports a timeout, and they
 * update ptime only on success. saveToXml and loadFromXml keep the two public fields as attributes
 * of a grpNameInfo element.
 */
package co.jp.brisarix.rsavi1i.command.civ;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.CommandUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.StringUtil;
import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.library.xml.UseXmlSaveLoadInterface;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;
import co.jp.brisarix.rsavi1i.xml.ReadFplManCore;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * グループに設定されているグループ情報を転送する。
 * { 設定 : 1AE80313 ［グループ番号］ ［グループ名］ ： 取得 : 1AE80323 ［グループ番号］ }
 */
public class TransGroupName extends AbstractCommandBase implements UseXmlSaveLoadInterface {

	private static final String TAG = "TransGroupName";

	//XmlTag
	/**	xmlタグのグループ情報Tag */
	private static final String CODING_KEY_TRANS_GROUP_NAME_INFO = "grpNameInfo";
	/**	xmlタグのグループ番号 */
	private static final String CODING_KEY_GROUP_NO = "grpNo";
	/**	xmlタグのグループ名 */
	private static final String CODING_KEY_GROUP_NAME = "grpName";

	/** コマンドコード：グループ設定 */
	private static final byte[] commandIdSet = {
		(byte)0x1A, (byte)0xE8, 0x03, 0x13
	};

	/** コマンドコード：グループ取得 */
	private static final byte[] commandIdGet = {
		(byte)0x1A, (byte)0xE8, 0x03, 0x23
	};

	/** コマンド返信：成功 */
	private static final byte[] commandSuccess = {
		(byte)0x1A, (byte)0xE8, 0x03, 0x13, 0x00
	};

	/** コマンド返信：失敗 */
	private static final byte[] commandFairuer = {
		(byte)0x1A, (byte)0xE8, 0x03, 0x13, 0x01
	};

	/** グループ番号 */
	public short GroupNo;

	/** グループ名 */
	public String GroupName;

	/**	コマンド実行時間格納 */
	private long ptime;

	/**
	 * コンストラクタ
	 */
	public TransGroupName() {

		setInitialValue();
	}

	private void setInitialValue() {

		GroupNo = 0;
		GroupName = "";
	}

	/**
	 * Set Group No
	 * @param groupNo
	 */
	public void setGroupNo(short groupNo) {

		if (GroupNo != groupNo) {
			GroupNo = groupNo;
		}
	}

	/**
	 * Set Group Name
	 * @param groupName Group Name
	 */
	public void setGroupName(String groupName) {

		if (GroupName != groupName) {
			GroupName = groupName;
		}
	}

	/**
	 * @return ptime
	 */
	public long getptime() {

		return this.ptime;
	}

	/*
	 * (非 Javadoc)
	 * @see co.jp.brisarix.library.command.civ.AbstractCommandBase#setCommands()
	 */
	@Override
	public int setCommands() {

		int returnVal;
		long start,end;
		// ptime is written only after a successful call, so a failed or timed-out call leaves the
		// previous duration in place.
		start = System.currentTimeMillis();
		returnVal = setTransGroupName();
		// Both failure kinds log the same message, so only the return value tells a rejected
		// command apart from a timeout.
		if (returnVal == 0) {
			//グループ名の変更が失敗したことを通知
			CommonLogging.logger(0, TAG, "グループ名の送信に失敗しました。");
			return 0;
		}
		else if (returnVal == CMD_RET_TIMEOUT) {
			//グループ名の変更が失敗したことを通知
			CommonLogging.logger(0, TAG, "グループ名の送信に失敗しました。");
			return CMD_RET_TIMEOUT;
		}
		end = System.currentTimeMillis();
		ptime = end-start;

		return 1;
	}

	/**
	 * グループ名を取得する。
	 */
	public int getCommands() {

		int returnVal;
		long start,end;
		start = System.currentTimeMillis();
		returnVal = getTransGroupName();
		if (returnVal == 0) {
			//グループ名の取得が失敗したことを通知
			CommonLogging.logger(0, TAG, "グループ名の取得に失敗しました。");
			return 0;
		}
		else if (returnVal == CMD_RET_TIMEOUT) {
			//グループ名の取得が失敗したことを通知
			CommonLogging.logger(0, TAG, "グループ名の取得に失敗しました。");
			return CMD_RET_TIMEOUT;
		}
		end = System.currentTimeMillis();
		ptime = end-start;

		return 1;
	}

	/**
	 * CIVコマンドを送信する(送信)。
	 */
	protected int setTransGroupName() {

		// This one-element array is an out-parameter that sendCIVCommand fills. When no reply
		// comes back, it is compared with the two timeout constants, and the starting value -1
		// ends up as a plain failure.
		int[] sendCIVResult = new int[] { -1 };
		byte[] returnByte = null;

		final int GROUPNAME_LENGTH = 12;

		// The null name is replaced in the field itself, so the getBytes and format calls below
		// always get a string.
		if(GroupName == null) {
			GroupName = "";
		}

		// Pads the name with spaces to 12 characters and appends ':', e.g. "ABC" becomes "ABC"
		// plus 9 spaces plus ":". A name over 12 UTF-8 bytes is first cut at whole characters.
		String fitName = GroupName;
		while (fitName.getBytes(Charset.forName("UTF-8")).length > GROUPNAME_LENGTH) {
			fitName = fitName.substring(0, fitName.length() - 1);
		}
		// Padding to 12 characters plus ':' makes the encoded form at least 13 bytes, so the copy
		// loop never indexes past the end. For example, four 3-byte characters (12 bytes) get 8
		// spaces, and only the 12 name bytes are copied.
		String strName = String.format("%1$-" + GROUPNAME_LENGTH + "s" + ":", fitName);

		// data[0] takes the low 8 bits of GroupNo and data[1..12] take the name bytes.
		byte[] data = new byte[GROUPNAME_LENGTH + 1];
		// グループ番号
		data[0] = (byte)GroupNo;

		//グループ名
		for (int pos = 1; pos <= GROUPNAME_LENGTH; pos++) {
			byte[] strByte = new byte[0];
			try {
				// UTF-8 is a charset that every Java platform must support, so the catch branch
				// leaves strByte empty only in theory.
				strByte = strName.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Only the first 12 encoded bytes are copied, so ':' and the padding past 12 bytes are
			// dropped.
			data[pos] = strByte[pos - 1];
		}
		// When the checksum and escape step returns null, nothing is sent and returnByte stays
		// null. That goes to the null-reply branch, which returns 0 because sendCIVResult is still
		// -1.
		byte[] extendedData = RSAVI1ICommandUtil.calcChkSumAndEscapeData(data, commandIdSet, commandIdSet.length);
		if(extendedData != null) {
			returnByte = CommandUtil.sendCIVCommand(mContext, commandIdSet, extendedData, sendCIVResult, true);
		}

		if (returnByte == null) {
			CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80310:転送種別/総数)");
			CommonLogging.logger(0, "returnByte:", "null");
			if (Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_no_response}) ||
				Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted})) {
					return CMD_RET_TIMEOUT;
			}
			return 0;
		}
		else if (Arrays.equals(returnByte, commandSuccess)) {
			return 1;
		}
		else if (Arrays.equals(returnByte, commandFairuer)) {
			return 0;
		}
		else {
			CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80310:転送種別/総数)");
			CommonLogging.logger(0, "returnByte:",BinaryUtil.byteArray162String(returnByte));
		}
		return 0;
	}

	/**
	 * CIVコマンドを送信する(取得)。
	 */
	protected int getTransGroupName() {

		int[] sendCIVResult = new int[] { -1 };
		// The get request carries only the low 8 bits of the group number as a one-byte payload.
		byte[] data = ByteBuffer.allocate(1).put((byte) GroupNo).array();

		byte[] returnByte = CommandUtil.sendCIVCommand(mContext, commandIdGet, data, sendCIVResult, true);
		if (returnByte == null) {
			CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80313:グループ名取得)");
			CommonLogging.logger(0, "returnByte:", "null");
			if (Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_no_response}) ||
				Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted})) {
					return CMD_RET_TIMEOUT;
			}
			return 0;
		}

		// The reply is checked and converted by checkAndReverseReceiveData. A null or empty result
		// is treated as a failure.
		byte[] revertData = RSAVI1ICommandUtil.checkAndReverseReceiveData(returnByte);
		if (revertData == null || revertData.length <= 0) {
			return 0;
		}
		// The group number is read from the raw reply at offset 4, right after the 4-byte command
		// code, while the name below comes from revertData.
		GroupNo = RSAVI1ICommandUtil.getUint8OfBuff(returnByte, commandIdGet.length);
		// Group 0xFF clears the name and still returns 1 without reading any name bytes.
		if(GroupNo == 0xFF) {
			GroupName = "";
		} else {
			// At least 4 command bytes, 1 group byte and 12 name bytes (17 in total) are needed
			// before the name can be read.
			if(revertData.length < commandIdGet.length + 1 + 12) {
				return 0;
			}
			//グループ番号以降の12バイトを抽出
			ByteArrayOutputStream returnStream = new ByteArrayOutputStream();
			// The name is at offsets 5 to 16, after 4 command bytes and 1 group byte; a shorter
			// revertData was refused above.
			returnStream.write(revertData, 5, 12);
			// toString decodes with the platform default charset. rtrim then drops the padding,
			// e.g. "ABC" followed by 9 spaces becomes "ABC".
			String grpName = returnStream.toString();
			GroupName = StringUtil.rtrim(grpName);
		}
		return 1;
	}

	/* (非 Javadoc)
	 * @see co.jp.brisarix.library.xml.UseXmlSaveLoadInterface#saveToXml(co.jp.brisarix.library.xml.UseXmlNode)
	 */
	@Override
	public boolean saveToXml(UseXmlNode parentNode) {

		if (parentNode == null) {
			return false;
		}

		// Each setter's result is combined with a non-short-circuit &. Both attributes are always
		// attempted, and a false from either one makes the method return false even though the
		// node is still added.
		boolean result = true;

		//設定値出力
		UseXmlNode myNode = new UseXmlNode();
		myNode.name = CODING_KEY_TRANS_GROUP_NAME_INFO;
		//グループ情報
		result = result & myNode.setAttrShort(CODING_KEY_GROUP_NO, this.GroupNo);
		result = result & myNode.setAttrStr(CODING_KEY_GROUP_NAME, this.GroupName);

		parentNode.prepareChilds().add(myNode);

		return result;
	}

	/* (非 Javadoc)
	 * @see co.jp.brisarix.library.xml.UseXmlSaveLoadInterface#loadFromXml(co.jp.brisarix.library.xml.UseXmlNode)
	 */
	@Override
	public boolean loadFromXml(UseXmlNode currentNode) {

		if (currentNode == null) {
			return false;
		}
		if (currentNode.name == null) {
			return false;
		}
		// Only a node named grpNameInfo is read. Any other name returns false and leaves both
		// fields unchanged.
		if (!currentNode.name.equals(CODING_KEY_TRANS_GROUP_NAME_INFO)) {
			return false;
		}

		// The returned version is not used, so it has no effect on how the attributes are read.
		ReadFplManCore.getCurrentDataVersion();
		//グループ情報
		this.GroupNo = currentNode.getAttrShort(CODING_KEY_GROUP_NO);
		this.GroupName = currentNode.getAttrStr(CODING_KEY_GROUP_NAME);

		return true;
	}
}
