/*
 * Turns the node tree that the base class builds from a property-list XML document into nested
 * Java collections once reading is done. doAfterRead checks that the root element is named plist,
 * looks up its dict node and passes it to getDictByXmlNode. getDictByXmlNode, getArrayByXmlNode
 * and getObjectByXmlNode call each other recursively: dict becomes a HashMap, array an ArrayList,
 * integer an Integer, string a String, and true or false a Boolean. A failure anywhere returns
 * null, and that null climbs up to the root, so a single bad leaf rejects the whole document.
 */
package co.jp.brisarix.library.xml;

import co.jp.brisarix.library.xml.CommonWorkerThreadDef.ThreadFinishCause;

import java.util.ArrayList;
import java.util.HashMap;

public class ReadPListCore extends UseXmlCoreBase {
	private static final String TAG = "ReadPListCore";

	/**
	 * Stays null until doAfterRead converts a plist root, and is null again after a failed
	 * conversion.
	 */
	protected HashMap<String, Object> mRootDict = null;

	private static final String PLIST_NODE_DEF_ROOT = "plist";
	private static final String PLIST_NODE_DEF_ARRAY = "array";
	private static final String PLIST_NODE_DEF_DICT = "dict";
	private static final String PLIST_NODE_DEF_KEY = "key";
	private static final String PLIST_NODE_DEF_STRING = "string";
	private static final String PLIST_NODE_DEF_INTEGER = "integer";
	private static final String PLIST_NODE_DEF_TRUE = "true";
	private static final String PLIST_NODE_DEF_FALSE = "false";

	@Override
	protected ThreadFinishCause doAfterRead() {
		ThreadFinishCause retFinishCause = ThreadFinishCause.kThreadFinishUnknown;

		// A missing tree is reported as a parse failure before cancellation is checked, so a
		// canceled read with no tree still reports the parse failure.
		if (xmlRootNode == null) {
			retFinishCause = ThreadFinishCause.kThreadFinishFailedParseXml;
		} else if (isCanceled()) {
			retFinishCause = ThreadFinishCause.kThreadFinishCanceled;
		} else if (xmlRootNode.name != null
				&& xmlRootNode.name.equals(PLIST_NODE_DEF_ROOT)) {
			UseXmlNode rootDict = xmlRootNode
					.getElementFirstChildOfName(PLIST_NODE_DEF_DICT);
			mRootDict = getDictByXmlNode(rootDict);
			// A null dictionary covers every rejection below: a wrong element name, odd pairing,
			// an empty key or an unconvertible value.
			retFinishCause = (mRootDict == null) ? ThreadFinishCause.kThreadFinishFailedUnexpectedFormat
					: ThreadFinishCause.kThreadFinishSuccess;
		} else {
			retFinishCause = ThreadFinishCause.kThreadFinishFailedUnexpectedFormat;
		}
		return (retFinishCause);
	}

	private HashMap<String, Object> getDictByXmlNode(UseXmlNode targetDict) {
		HashMap<String, Object> retDict = null;
		
		if (targetDict != null
				&& targetDict.name != null
				&& targetDict.name.equals(PLIST_NODE_DEF_DICT)) {
			int dictChildNum = targetDict.getChildNum();
			// Children must alternate key, value, so an odd count or an empty dict is rejected.
			// For example, 4 children give keyNum 2, read as pairs (0,1) and (2,3).
			if (dictChildNum > 0 && (dictChildNum % 2) == 0) {
				int keyNum = (dictChildNum / 2);
				// Runs once. The breaks below only leave the for loop, after retDict has been set
				// to null.
				do {
					retDict = new HashMap<String, Object>();
					for (int n = 0; n < keyNum; n++) {
						UseXmlNode keyNode = targetDict.getChildAt(n*2);
						UseXmlNode valNode = targetDict.getChildAt(n*2 + 1);
						if ((keyNode == null) || (valNode == null)) {
							retDict = null;
							break;
						} else if (keyNode.name == null
								|| !keyNode.name.equals(PLIST_NODE_DEF_KEY)) {
							retDict = null;
							break;
						}
						String keyStr = keyNode.value;
						// Empty key text is rejected. A repeated key overwrites the earlier entry
						// through put.
						if (keyStr == null || keyStr.length() <= 0) {
							retDict = null;
							break;
						} else if (valNode.name == null
								|| !(valNode.name.length() > 0)) {
							retDict = null;
							break;
						}
						// Recursion through getObjectByXmlNode allows nested dicts and arrays at
						// any depth.
						Object obj = getObjectByXmlNode(valNode);
						if (obj == null) {
							retDict = null;
							break;
						}
						retDict.put(keyStr, obj);
					}
					
				} while (false);
			}
		}
		return retDict;
	}
	
	private ArrayList<Object> getArrayByXmlNode(UseXmlNode targetArray) {
		ArrayList<Object> retArray = null;
		
		if (targetArray != null
				&& targetArray.name != null
				&& targetArray.name.equals(PLIST_NODE_DEF_ARRAY)) {
			int aryChildNum = targetArray.getChildNum();
			// An empty array returns null, which rejects its enclosing container too.
			if (aryChildNum > 0) {
				do {
					retArray = new ArrayList<Object>();
					for (int n = 0; n < aryChildNum; n++) {
						UseXmlNode aryChild = targetArray.getChildAt(n);
						Object obj = getObjectByXmlNode(aryChild);
						if (obj == null) {
							retArray = null;
							break;
						}
						retArray.add(obj);
					}
					
				} while (false);
			}
		}
		return retArray;
	}
	
	private Object getObjectByXmlNode(UseXmlNode targetNode) {
		Object retObject = null;
		
		// Any element name not matched below leaves null, so unsupported value types reject the
		// enclosing container.
		if (targetNode != null && targetNode.name != null) {
			if (targetNode.name.equals(PLIST_NODE_DEF_DICT)) {
				retObject = getDictByXmlNode(targetNode);
			} else if (targetNode.name.equals(PLIST_NODE_DEF_ARRAY)) {
				retObject = getArrayByXmlNode(targetNode);
			} else if (targetNode.name.equals(PLIST_NODE_DEF_INTEGER)) {
				// A non-numeric or missing value leaves null, which rejects the enclosing container
				// as an unexpected format.
				try {
					retObject = Integer.parseInt(targetNode.value);
				} catch (NumberFormatException e) {
					retObject = null;
				}
			} else if (targetNode.name.equals(PLIST_NODE_DEF_STRING)) {
				// The text is kept untrimmed, as the base class stores it. A null value rejects
				// the container like any other null.
				retObject = targetNode.value;
			} else if (targetNode.name.equals(PLIST_NODE_DEF_TRUE)) {
				retObject = true;
			} else if (targetNode.name.equals(PLIST_NODE_DEF_FALSE)) {
				retObject = false;
			}
		}
		
		return retObject;
	}
}
