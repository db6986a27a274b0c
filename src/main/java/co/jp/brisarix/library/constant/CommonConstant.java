/*
 * Holds the library's shared constants as public static fields: numeric limits and result codes,
 * byte sequences for radio command frames, broadcast action names and extra keys, preference
 * names, regular-expression patterns, storage paths, link templates and UI text sizes. The class
 * keeps no instance state, so callers read the fields directly with no setup or call order. Its
 * one method, calculatedValue, turns a scaled integer into a string with six decimal places. It
 * builds that string from the decimal-place prefixes and the period and hyphen strings defined
 * here, and reports exceptions through CommonLogging.
 */
package co.jp.brisarix.library.constant;

import co.jp.brisarix.library.util.CommonLogging;

public class CommonConstant {

	/**
	 * The fully qualified class name, passed to CommonLogging so that messages logged from
	 * calculatedValue carry this class as their source.
	 */
	private static final String TAG = CommonConstant.class.getName();

	// 番号
	public final static int ZERO_INT	 		= 0;
	/**
	 * calculatedValue renders an int n as n divided by this coefficient, because it always places
	 * six digits after the point; for example 145500000 is printed as "145.500000".
	 */
	public final static int DISPLAY_COEFFICIENT = 1_000_000;
	public final static int CALLSIGNOFFSET 		= 8;
	public final static int CALLSIGN_MEMO_OFFSET= 4;
	public final static int TOAST_SHORT_TIME	= 2000;
	// Result
	public final static int sendCIVResult_timeout_not_accepted 	= 0;
	/**
	 * Only 1 marks success. Zero is a timeout case and every other code is negative, so a test of
	 * result > 0 isolates success while result != 0 does not.
	 */
	public final static int sendCIVResult_success 				= 1;
	public final static int sendCIVResult_failure 				= -1;
	public final static int sendCIVResult_timeout_no_response	= -2;
	public final static int sendCIVResult_suspend				= -3;
	public final static int sendCIVResult_not_connect			= -4;

	public final static int RX_HISTORY_MAX_CNT  = 10000;
	public final static int TEXT_HISTORY_MAX_CNT = 10000;
	public final static int PIC_NO_MAX_CNT 		= 256;
	public final static int PIC_RCV_MAX_CNT		= 500;
	public final static int PIC_SND_MAX_CNT		= 500;
	public final static int UR_CS_MAX_CNT		= 500;

	/**
	 * -200 lies outside both the latitude range (-90..90) and the longitude range (-180..180), so
	 * it can never be confused with a real coordinate.
	 */
	public static final double ERROR_GPS_POSITION = -200;

	// UTF-8
	public final static String TYPE_UTF8 	 = "UTF-8";

	/**
	 * "Shift_JIS" is the standard Java charset name, so like TYPE_UTF8 it can be passed wherever a
	 * charset name is accepted.
	 */
	public final static String TYPE_SJIS 	 = "Shift_JIS";

	// Values
	public final static String CQ_CALL_SIGN	= "CQCQCQ";
	public final static String GATEWAY_DISCRIMINANT	= "G";
	// Strings
	public final static String COMMA_CHARACTER = ",";
	public final static String BLANK_CHARACTER = "";
	public final static String SPACE_CHARACTER = " ";
	public final static String BACKSLASH_CHARACTER = "\\";
	public final static String SLASH_CHARACTER = "/";
	public final static String HYPHEN_CHARACTER = "-";
	public final static String STAR_CHARACTER = "*";
	public final static String SEMI_COLON_CHARACTER = ";";
	public final static String PERCENT_CHARACTER = "%";
	public final static String APOSTROPHE_CHARACTER = "'";
	public final static String PERIOD_CHARACTER = ".";
	public final static String COLON_CHARACTER = ":";
	/**
	 * Text in Shift_JIS pairs with a CR LF line break, while PARAGRAPH_CODE is a bare LF.
	 */
	public final static String PARAGRAPH_CODE_SJIS = "\r\n";
	public final static String PARAGRAPH_CODE = "\n";

	// no radio Data
	public final static String NO_RADIO_DATA = "----";
	public final static String NO_TO_FROM_INFO = "----------------";
	//ダミー値送信チェック
	public final static byte[] CIV_DVSENDMESSAGE_OFF 	= {(byte) 0xFF};
	public final static byte[] GPS_POSITION_OFF 		= {(byte) 0xFF};


	// Default data
	public final static String NOTIFICATION_DEFAULT_CS_RXHistory   	= "???";

	//CIV Frame
	public final static byte[] CIV_PREAMBLE_BYTE 		= {(byte) 0xFE, (byte) 0xFE};
	public final static byte[] CIV_POSTAMBLE_BYTE 		= {(byte) 0xFD};
	public final static byte[] CIV_TRAN_APP_ADDRESS_BYTE= {(byte) 0x00};
	public final static byte[] cloneRadioAddress = { (byte) 0xEE };
	public final static byte[] cloneAppAddress = { (byte) 0xEF };
	public final static byte[] CIV_RETURN_FA 			= {(byte) 0xFA};
	public final static byte[] CIV_RETURN_FB 			= {(byte) 0xFB};

	public final static byte[] CIV_ESCAPE_BYTE 			= {(byte) 0xFF};
	// Preferences
	public final static String PREF_NAME_COMMON = "pref_common";
	public static final String PREF_KEY_ORIGIN_CALLSIGN = "pref_key_origin_callsign";
	// String Formats
	public final static String ZERO_DECIMAL_PLACES = "0.";
	public final static String ONE_DECIMAL_PLACES = "0.0";
	public final static String TWO_DECIMAL_PLACES = "0.00";
	public final static String THREE_DECIMAL_PLACES = "0.000";
	public final static String FOUR_DECIMAL_PLACES = "0.0000";
	public final static String FIVE_DECIMAL_PLACES = "0.00000";
	public final static String SIX_DECIMAL_PLACES = "0.000000";
	/**
	 * Accepts 1 to 56 printable ASCII characters. The ranges space to slash, colon to at sign,
	 * open bracket to backtick and open brace to tilde, together with letters and digits, cover
	 * every code from 0x20 to 0x7E.
	 */
	public final static String REGULAR_EXPRESSION_PATTERN_UNPROTO_ADDRESS = "^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]{1,56}$";
	/**
	 * Allows only uppercase letters, digits and spaces, from 4 to 8 characters, so a lowercase
	 * callsign fails. The memo and search patterns below drop the minimum to zero and cap the
	 * length at 4 and 8.
	 */
	public final static String REGULAR_EXPRESSION_PATTERN_CALLSIGN = "^[0-9A-Z ]{4,8}$";
	public final static String REGULAR_EXPRESSION_PATTERN_MEMO = "^[0-9A-Z ]{0,4}$";
	public final static String REGULAR_EXPRESSION_PATTERN_SEARCH_CALLSIGN = "^[0-9A-Z ]{0,8}$";

	// For Intent
	public static final String INTENT_STRING_KEY_RX_DATA = "string_key_rx_data";

	//For Notification
	// Action
	public final static String INTENT_FILTER_CIV_TRANSCEIVE			= "co.jp.brisarix.rs_ms1a.approot.civ.transceive";
	/**
	 * An intent filter matches an action only on exact string equality, so the sending and
	 * receiving sides must use these values verbatim.
	 */
	public final static String INTENT_FILTER_CIV_TRANSCEIVE_GPS	= "co.jp.brisarix.rs_ms1a.approot.civ.transceive.gps";

	public final static String INTENT_FILTER_CIV_TRANSCEIVE_MESSAGE	= "co.jp.brisarix.rs_ms1a.approot.civ.transceive_message";

	public final static String INTENT_FILTER_PICTURE_RECEIVE		= "co.jp.brisarix.rs_ms1a.approot.picture.recieve";

	public final static String INTENT_FILTER_PICTURE_EXTRA_INFO_RECEIVE		= "co.jp.brisarix.rs_ms1a.approot.picture_extra_info.recieve";

	public final static String INTENT_FILTER_TEXT_SEND				= "co.jp.brisarix.rs_ms1a.approot.text.send";

	public final static String INTENT_FILTER_TEXT_RECEIVE			= "co.jp.brisarix.rs_ms1a.approot.text.recieve";

	public final static String INTENT_FILTER_MESSAGE_CONNECT_SUCCESS	= "co.jp.brisarix.rs_ms1a.approot.message.connect.success";
	public final static String INTENT_FILTER_MESSAGE_CONNECT_FAILED		= "co.jp.brisarix.rs_ms1a.approot.message.connect.failed";
	public final static String INTENT_FILTER_MESSAGE_DISCONNECTED		= "co.jp.brisarix.rs_ms1a.approot.message.connect.disconnected";
	public final static String INTENT_FILTER_MESSAGE_IMG_TRANS_SEND_PROGRESS	= "co.jp.brisarix.rs_ms1a.approot.message.img.trans.send.progress";
	public final static String INTENT_FILTER_MESSAGE_IMG_TRANS_SEND_COMPLETE	= "co.jp.brisarix.rs_ms1a.approot.message.img.trans.send.complete";
	public final static String INTENT_FILTER_MESSAGE_IMG_TRANS_SEND_SET_RANGE	= "co.jp.brisarix.rs_ms1a.approot.message.img.trans.send.set.range";

	public final static String INTENT_FILTER_PICTURE_SEND_ERROR		= "co.jp.brisarix.rs_ms1a.approot.picture.send.error";

	public final static String INTENT_FILTER_PICTURE_SEND_TIMEOUT	= "co.jp.brisarix.rs_ms1a.approot.picture.send.timeout";

	public final static String INTENT_FILTER_TEXT_SEND_ERROR		= "co.jp.brisarix.rs_ms1a.approot.text.send.error";

	public final static String INTENT_FILTER_TEXT_SEND_TIMEOUT		= "co.jp.brisarix.rs_ms1a.approot.text.send.timeout";

	public final static String INTENT_FILTER_IMPORT_COMPLETE_REP	= "co.jp.brisarix.rs_ms1a.approot.import.complete.repeater";
	public final static String INTENT_FILTER_IMPORT_COMPLETE_UR	= "co.jp.brisarix.rs_ms1a.approot.import.complete.yourcallsign";
	public final static String INTENT_FILTER_DELETE_COMPLETE_REP	= "co.jp.brisarix.rs_ms1a.approot.delete.complete.repeater";
	public final static String INTENT_FILTER_HOME_ICON_SELECT = "co.jp.brisarix.rs_ms1a.applicationsettings.homeicon.select";
	public final static String INTENT_FILTER_MAP_POSITION_SELECT = "co.jp.brisarix.rs_ms1a.applicationsettings.mapposition.select";
	public final static String INTENT_FILTER_USB_CONNECT_SUCCESS = "co.jp.brisarix.rs_ms1a.approot.usb.connect.success";

	public final static String INTENT_FILTER_DELETE_RX_HISTORY	= "co.jp.brisarix.rs_ms1a.rxhistory.delete.rx.history";
	public final static String INTENT_FILTER_DELETE_ALL_TXT	= "co.jp.brisarix.rs_ms1a.applicationsettings.delete.alltxt";
	public final static String INTENT_FILTER_DELETE_IMG	= "co.jp.brisarix.rs_ms1a.applicationsettings.delete.img";
	public final static String INTENT_FILTER_DELETE_ALL_IMG	= "co.jp.brisarix.rs_ms1a.applicationsettings.delete.allimg";
	// EXTRA STING KEYS
	public final static String STRING_KEY_PICTURE_NO 	 = "string_key_picture_no";
	public final static String STRING_KEY_PICTURE_SIZE 	 = "string_key_picture_size";
	public final static String STRING_KEY_PICTURE_QUALITY= "string_key_picture_quality";
	public final static String STRING_KEY_CALLERCALLSIGN = "string_key_callercallsign";
	public final static String STRING_KEY_CALLEDCALLSIGN = "string_key_calledcallsign";
	public final static String STRING_KEY_DESTCALLSIGN = "string_key_destcallsign";
	public final static String STRING_KEY_DATE			 = "string_key_date";
	public final static String STRING_KEY_DVMESSAGE		 = "string_key_dvmessage";
	public final static String BYTE_KEY_FREQUENCY		 = "string_key_frequency";
	public final static String BYTE_KEY_TXSTATE			 = "string_key_txstate";
	public final static String BYTE_KEY_MODE			 = "string_key_mode";
	public final static String BUNDLE_KEY_BITMAP 	 	 = "bundle_key_bitmap";
	public final static String OBJECT_KEY_TXT_DATA 	 	 = "object_key_txt_data";

	public final static String INTENT_BOOLEAN_IMG_POSITION = "boolean_img_position";
	public final static String INTENT_BOOLEAN_MAP_POSITION = "boolean_map_position";

	public final static String EXTRA_SUB_KEY_FREQ_DOUBLE = "extra_sub_key_freq_double";
	public final static String EXTRA_SUB_KEY_TX_BOOL = "extra_sub_key_tx_bool";

	public final static String YES = "YES";
	public final static String OFF = "OFF";

	public final static String EXTRA_CALLSIGN = "callsign";

	public final static String EXTRA_PIC_NO = "pic_no";

	// DISPLAY TEXT
	public final static String Hz = "Hz";
	/**
	 * Both are fullwidth brackets. RIGHT_POINTING_CHARACTER holds the closing bracket and
	 * LEFT_POINTING_CHARACTER the opening one.
	 */
	public final static String DEGREE_SIGN_CHARACTER = "°";
	public final static String RIGHT_POINTING_CHARACTER = "］";
	public final static String LEFT_POINTING_CHARACTER = "［";
	public final static int FROM_DLG_SIZE_TITLE = 27;
	public final static int SHARE_PICTURES_TAB_SIZE_TITLE = 19;
	public final static String SIX_FIGURES = "000000";

	// CSV file
	public static final String app_file_output_path				 = "/icom/Rs_Aero1a";
	/**
	 * The export, cache, picture, history-log, log and map folders all sit under
	 * app_file_output_path, so moving that root means updating each of these literals.
	 */
	public static final String export_file_output_path				 = "/icom/Rs_Aero1a/Export";
	public static final String tmp_file_output_path    = "/icom/Rs_Aero1a/Cache";
	public static final String picture_file_output_path    = "/icom/Rs_Aero1a/Pictures";
	public static final String rxHistoryLog_file_output_path    = "/icom/Rs_Aero1a/RXHistoryLog";
	/**
	 * These file-name headers begin with a slash so they append directly to a folder path. For
	 * example, export_file_output_path plus export_repeater_file_header plus a suffix plus
	 * csv_file_extension gives "/icom/Rs_Aero1a/Export/RepeaterList_" followed by the suffix and
	 * ".csv".
	 */
	public static final String export_repeater_file_header = "/RepeaterList_";
	public static final String export_yourcallsign_file_header = "/YourCallSignList_";
	public static final String export_rxHistory_file_header = "/RXHistoryList_";
	public static final String rxHistoryLog_file_header 	= "/RXHistoryLog_";
	public static final String csv_file_extension					= ".csv";
	public static final String zip_file_extension					= ".zip";
	public static final String jpeg_file_extension					= ".jpeg";
	public static final String log_file_output_path				 = "/icom/Rs_Aero1a/Logs";
	public final static boolean IS_TARGET_RADIO						= true;

	// Google map navi
	/**
	 * This takes three String.format arguments: two for the ll pair and one for q.
	 */
	private static final String STR_URL_GOOGLE_MAP_NAVI = "google.navigation:///?ll=%s,%s&q=%s";
	/**
	 * The package and activity names of the maps navigation screen, usable to target an explicit
	 * intent.
	 */
	public static final String STR_NAVI_PACKAGE_NAME = "com.google.android.apps.maps";
	public static final String STR_NAVI_CLASS_NAME = "com.google.android.maps.driveabout.app.NavigationActivity";

	/**
	 * Each template carries a literal {callsign} token. urlLinkNameList holds one label per entry
	 * here, in the same order.
	 */
	public static final String[] urlLinkList = {
			"http://qrz.com/db/{callsign}",
			"http://aprs.fi/?call={callsign}&utm_source=icom-android-dstar&utm_medium=inapp&utm_campaign=aprsfi",
	};
	public static final String[] urlLinkNameList = {
			"QRZ.com",
			"APRS.fi",
	};
	/**
	 * The first template puts the {callsign} token in the callsign query parameter and the second
	 * puts it in rpt1. The two labels in jpnLinkNameList are identical, so only position tells
	 * them apart.
	 */
	public static final String[] jpnLinkList = {
			"http://log.d-star.info/usr/view_log.php?callsign={callsign}&rpt1=&d_rpt=&ur_call=&mode=DV&reload=search&remtime=100",
			"http://log.d-star.info/usr/view_log.php?callsign=&rpt1={callsign}&d_rpt=&ur_call=&mode=DV&reload=search&remtime=100"	,
	};
	public static final String[] jpnLinkNameList = {
			"D-STAR管理サーバー",
			"D-STAR管理サーバー",
	};
	/**
	 * Each repeater-list array holds a single download address, and its name array holds one
	 * matching label.
	 */
	public static final String[] jpnLinkRepeaterList = {
			"http://www.vendor.example/support/download/firmware_driver/data/MS1A_JPN_Rpt.csv"
	};
	public static final String[] jpnLinkNameRepeaterList = {
			"Vendor ウェブサイト"
	};
	public static final String[] othLinkRepeaterList = {
			"http://www.vendor.example/world/support/download/firm/RS-MS1A/MS1A_EXP_Rpt.csv"
	};
	public static final String[] othLinkNameRepeaterList = {
			"Vendor WEB Site"
	};
	public static final String offline_map_path = "/icom/Rs_Aero1a/Map";
	/**
	 * The separator is the single character U+2015 (horizontal bar), not an ASCII hyphen, so it
	 * cannot collide with HYPHEN_CHARACTER.
	 */
	public static final String offline_map_path_index_sepalator = "\u2015";

	/**
	 * 120 by 90 is a 4:3 ratio.
	 */
	public static final int MAP_IMAGE_W = 120;
	public static final int MAP_IMAGE_H = 90;

	//  オフライン地図ダウンロード最大サイズ
	public static final int OFFLINE_MAP_MAX_WIDTH  = 5000;
	public static final int OFFLINE_MAP_MAX_HEIGHT = 5000;

	/**
	 * At the 5000-pixel maximum, a side needs 17 blocks of 300 pixels: 16 blocks reach only 4800,
	 * so the last block covers just 200 pixels.
	 */
	public static final int OFFLINE_MAP_BLOCK_W = 300;
	public static final int OFFLINE_MAP_BLOCK_H = 300;

	public static final String OFFLINE_MAP_COPY_FILE_NAME = "moto";

	// UI
	public static final int SIZE_ROW_TITLE = 20;
	public static final int SIZE_EDITTEXT_CONTENT = 23;
	public static final int SIZE_MESSAGE = 25;
	public static final int SIZE_ROW_CONTENT = 22;
	public static final int SIZE_CHKBOX_CONTENT = 20;
	public static final int SIZE_BUTTONCHK_CONTENT = 25;
	public static final int SIZE_BUTTON = 20;
	public static final int SIZE_TITLE = 28;
	public static final int SIZE_NUMBER_PICKER = 30;
	public static final int SIZE_ROW_CONTENT_RXHistory = 18;
	public static final int SIZE_SYMBOL_PADDING_RXHistory = 30;

	// Formats an integer in millionths as a decimal string with six decimal places
	public static String calculatedValue(int target) {
		// ret stays null until a switch branch assigns it. If an exception is caught first, null
		// is what reaches the sign step and the return.
		String ret = null;
		boolean minus_flg = false;
		try {
			// A negative input is made positive before formatting and the sign is put back at the
			// end, so the switch sees only digits. For example, -42 becomes "42", then "0.000042",
			// then "-0.000042".
			if (target < 0) {
				target *= -1;
				minus_flg = true;
			}
			String tempTarget = String.valueOf(target);
			// The digit count chooses the padding. A value with n digits, where n is at most 6,
			// gets 6 - n zeros after the point, so 0 gives "0.000000" and 5 gives "0.000005".
			switch (tempTarget.length()) {
			case 0:
				ret = SIX_DECIMAL_PLACES;
				break;
			case 1:
				ret = FIVE_DECIMAL_PLACES + tempTarget;
				break;
			case 2:
				ret = FOUR_DECIMAL_PLACES + tempTarget;
				break;
			case 3:
				ret = THREE_DECIMAL_PLACES + tempTarget;
				break;
			case 4:
				ret = TWO_DECIMAL_PLACES + tempTarget;
				break;
			case 5:
				ret = ONE_DECIMAL_PLACES + tempTarget;
				break;
			case 6:
				ret = ZERO_DECIMAL_PLACES + tempTarget;
				break;
			default:
				// With seven or more digits, the last six go after the point: 1234567 is split
				// into "1" and "234567", giving "1.234567".
				ret = tempTarget.substring(0, tempTarget.length() - 6) + PERIOD_CHARACTER
						+ tempTarget.substring(tempTarget.length() - 6);
				break;
			}
		} catch (Exception ex) {
			// The exception is logged here rather than rethrown, so callers always receive a
			// return value and never see the exception.
			CommonLogging.logger(0, TAG, "An exception occured in calculatedValue()!");
			CommonLogging.logger(ex);
		}
		// The sign is applied after the try block, so it is added whichever branch produced ret.
		if (minus_flg) {
			ret = HYPHEN_CHARACTER + ret;
		}
		return ret;
	}
}
