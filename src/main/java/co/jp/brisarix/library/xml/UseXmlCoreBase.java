/*
 * Reads an XML document from a string, an asset or a file into a tree of UseXmlNode objects, and
 * writes such a tree back out. The specificXml methods choose the source. doReadXml prefers the
 * file path over the stored string, runs an Android pull parser, and builds the tree in
 * xmlRootNode through the start and end element callbacks, which keep a stack of open elements.
 * doAfterRead and doPreWrite are hooks for subclasses. doWriteXml serializes xmlRootNode through a
 * DOM document and a Transformer into the file path, or into finishParamDict when no path is set.
 * A cancel flag and a listener for progress ratios are shared with subclasses.
 */
package co.jp.brisarix.library.xml;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.FileUtil;
import co.jp.brisarix.library.xml.CommonWorkerThreadDef.ThreadFinishCause;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

public class UseXmlCoreBase {
	private static final String TAG = "UseXmlCoreBase";

	public static interface UseXmlCoreListener {
		public void onXmlCoreProgress(double progress);
	}

	/**
	 * Set by notifyCancel and read by subclasses through isCanceled. Nothing in this class clears
	 * it.
	 */
	private boolean cancelFlag = false;

	private UseXmlCoreListener mListener;

	/**
	 * Holds the first top-level element of the last parse. It may be partly built if parsing
	 * threw.
	 */
	public UseXmlNode xmlRootNode = null;
	public HashMap<String, Object> finishParamDict = new HashMap<String, Object>();

	/**
	 * When xmlFilePath is non-empty it wins over this string for reading, and it is the write
	 * target.
	 */
	private String xmlString = null;
	private String xmlFilePath = null;

	private int shouldWorkCountMax = 0;
	private int shouldWorkCountCurrent = 0;

	/**
	 * Stack of open elements: its last entry is always currentElm, and it is empty between
	 * top-level elements.
	 */
	private ArrayList<UseXmlNode> currentElmArray = null;
	private UseXmlNode currentElm = null;

	public void setListener(UseXmlCoreListener listener) {
		this.mListener = listener;
	}

	public void specificXmlByXmlStr(String xmlStr) {
		this.xmlString = xmlStr;
	}

	public void specificXmlByFilePath(String pathStr) {
		this.xmlFilePath = pathStr;
	}

	/**
	 * Each line gets a trailing newline, so line endings become newlines and a final newline is
	 * always added. Bytes are decoded with the platform default charset.
	 */
	public boolean specificXmlByAssetsFilePath(String pathstr, Context context) {
		boolean ret_spec = false;

		if (pathstr != null && pathstr.length() > 0 && context != null) {
			InputStream in_s = null;
			BufferedReader reader = null;
			StringBuilder sb = null;

			try {
				AssetManager assetManager = context.getAssets();
				in_s = assetManager.open(pathstr);// 引数はAssetsフォルダ内のパス

				reader = new BufferedReader(new InputStreamReader(in_s));
				sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} catch (Exception e) {
				// Any read failure discards partial text, so the method returns false and leaves
				// the previous source untouched.
				sb = null;
			} finally {
				// Closing the reader also closes the wrapped stream. The second close covers a
				// stream opened before the reader existed.
				try {
					if (reader != null) {
						reader.close();
					}
					if (in_s != null) {
						in_s.close();
					}
				} catch (Exception e) {
					// 例外処理：未実装
				}
			}
			if (sb != null) {
				this.xmlString = sb.toString();
				// Clears the file path, because doReadXml would otherwise read the file instead of
				// this string.
				this.xmlFilePath = null;
				ret_spec = true;
			}
		}
		return (ret_spec);
	}

	protected void notifyCancel() {
		this.cancelFlag = true;
	}

	protected boolean isCanceled() {
		return (this.cancelFlag);
	}

	public void setFinishParamValue(Object val, String key) {
		// Null values or keys are silently ignored rather than stored.
		if (this.finishParamDict != null && val != null && key != null) {
			this.finishParamDict.put(key, val);
		}
	}

	public void setFinishParamInteger(int val, String key) {
		// The int is autoboxed to Integer.
		setFinishParamValue(val, key);
	}

	public void setMaxCount(int max) {
		this.shouldWorkCountMax = max;
	}

	/**
	 * The ratio is current over max: max 200 and count 50 give 0.25. A max of zero or less reports
	 * 0, and counts above max give values over 1.
	 */
	public void notifyProgressCount(int count) {
		this.shouldWorkCountCurrent = count;
		double ratio = 0;
		if (this.shouldWorkCountMax > 0) {
			ratio = ((double) this.shouldWorkCountCurrent / (double) this.shouldWorkCountMax);
		}
		if (this.mListener != null) {
			this.mListener.onXmlCoreProgress(ratio);
		}
	}

	public ThreadFinishCause doReadXml() {
		ThreadFinishCause retFinishCause = ThreadFinishCause.kThreadFinishUnknown;

		String targetXmlStr = null;
		if (this.xmlFilePath != null && this.xmlFilePath.length() > 0) {
			try {
				targetXmlStr = FileUtil.loadUtf8TextFile(this.xmlFilePath);
			} catch (Exception e) {
				CommonLogging.logger(0, TAG, String
						.format("FileUtil.loadUtf8TextFile(%s)",
								this.xmlFilePath));
				retFinishCause = ThreadFinishCause.kThreadFinishFailedReadXml;
				return (retFinishCause);
			}
		} else {
			targetXmlStr = this.xmlString;
		}
		// A missing or empty source fails with FailedReadXmlEmpty without parsing.
		if (targetXmlStr == null || targetXmlStr.length() <= 0) {
			retFinishCause = ThreadFinishCause.kThreadFinishFailedReadXmlEmpty;
		} else {
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new StringReader(targetXmlStr));
				int eventType;
				// Each event is dispatched in document order until END_DOCUMENT.
				for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
						.next()) {
					// only document start, tags and text are handled; other events are skipped
					if (eventType == XmlPullParser.START_DOCUMENT) {
						parserDidStartDocument(parser);
					} else if (eventType == XmlPullParser.START_TAG) {
						didStartElement(parser, parser.getName(),
								getElmAttributesAll(parser));
					} else if (eventType == XmlPullParser.END_TAG) {
						didEndElement(parser, parser.getName());
					} else if (eventType == XmlPullParser.TEXT) {
						foundCharacters(parser, parser.getText());
					}
				}
				parserDidEndDocument(parser);
			} catch (Exception e) {
				// Any parser or callback exception fails the read, leaving whatever tree was built
				// so far in xmlRootNode.
				retFinishCause = ThreadFinishCause.kThreadFinishFailedParseXml;
				return (retFinishCause);
			}

			retFinishCause = ThreadFinishCause.kThreadFinishSuccess;
		}
		return (retFinishCause);
	}

	/**
	 * Returns Unknown here; subclasses such as ReadPListCore override it to interpret the tree.
	 */
	protected ThreadFinishCause doAfterRead() {
		ThreadFinishCause retFinishCause = ThreadFinishCause.kThreadFinishUnknown;

		return (retFinishCause);
	}

	protected ThreadFinishCause doPreWrite() {
		ThreadFinishCause retFinishCause = ThreadFinishCause.kThreadFinishUnknown;

		return (retFinishCause);
	}

	protected ThreadFinishCause doWriteXml() {
		ThreadFinishCause retFinishCause = ThreadFinishCause.kThreadFinishUnknown;

		if (this.xmlRootNode == null) {
			retFinishCause = ThreadFinishCause.kThreadFinishFailedConvertXml;
		} else {
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory
					.newInstance();
			try {
				DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
				Document document = dbuilder.newDocument();
				// A null element from the node tree aborts the write before anything is produced.
				Element root = this.xmlRootNode.convertToElement(document);
				if (root == null) {
					retFinishCause = ThreadFinishCause.kThreadFinishFailedConvertXml;
					return (retFinishCause);
				}
				document.appendChild(root);
				TransformerFactory tffactory = TransformerFactory.newInstance();
				Transformer transformer = tffactory.newTransformer();
				transformer.setOutputProperty(javax.xml.transform.OutputKeys.METHOD, "xml");
				transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
				// Sets a two-space indent width through a processor-specific property key.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				
				String path = this.xmlFilePath;
				StringWriter sw = new StringWriter();
				transformer.transform(new DOMSource(document),new StreamResult(sw));
				// The serialized text also replaces xmlString, whether or not it is then saved to
				// a file.
				this.xmlString = sw.toString();

				if (path != null && path.length() > 0) {
					boolean writeResult = FileUtil.saveUtf8TextFile(path, this.xmlString);
					if (!writeResult) {
						// A failed save is turned into an IOException so the shared handler
						// reports it as FailedConvertXml.
						throw (new IOException());
					}
				} else {
					// With no path, callers get the text from finishParamDict under this key.
					setFinishParamValue(this.xmlString,
							"WRITE_XML_PARAM_KEY_WRITED_XML");
				}
			} catch (ParserConfigurationException e) {
				retFinishCause = ThreadFinishCause.kThreadFinishFailedConvertXml;
				e.printStackTrace();
				return (retFinishCause);
			} catch (TransformerConfigurationException e) {
				retFinishCause = ThreadFinishCause.kThreadFinishFailedConvertXml;
				e.printStackTrace();
				return (retFinishCause);
			} catch (TransformerException e) {
				retFinishCause = ThreadFinishCause.kThreadFinishFailedConvertXml;
				e.printStackTrace();
				return (retFinishCause);
			} catch (IOException e) {
				retFinishCause = ThreadFinishCause.kThreadFinishFailedConvertXml;
				e.printStackTrace();
				return (retFinishCause);
			}
			retFinishCause = ThreadFinishCause.kThreadFinishSuccess;
		}
		return (retFinishCause);
	}

	private void parserDidStartDocument(XmlPullParser parser) {
		// Resets the tree and stack at the start of every parse, so repeated reads don't mix
		// documents.
		this.xmlRootNode = null;
		this.currentElmArray = new ArrayList<UseXmlNode>();
		this.currentElm = null;
	}

	@SuppressWarnings("UnusedParameters")
	private void parserDidEndDocument(XmlPullParser parser) {
		// こちらでは何もしない
	}

	private void didStartElement(XmlPullParser parser, String elementName,
								 HashMap<String, String> attributeDict) {
		ArrayList<UseXmlNode> aryChilds = null;
		UseXmlNode newElement = new UseXmlNode();

		newElement.name = elementName;

		if (attributeDict != null && attributeDict.size() > 0) {
			newElement.attr = attributeDict;
		}
		// With an open parent the element becomes its child. If no child list can be obtained, the
		// element is dropped and not pushed.
		if (this.currentElm != null) {
			aryChilds = this.currentElm.prepareChilds();
			if (aryChilds == null) {
				return;
			}
			aryChilds.add(newElement);
		} else {
			// Only the first top-level element becomes the root.
			if (this.xmlRootNode == null) {
				this.xmlRootNode = newElement;
			}
		}
		this.currentElm = newElement;
		if (this.currentElmArray != null) {
			this.currentElmArray.add(newElement);
		}
	}

	private void didEndElement(XmlPullParser parser, String elementName) {
		if (this.currentElmArray != null && this.currentElmArray.size() > 0) {
			// Pops the top of the stack without checking elementName, so it relies on the parser
			// reporting properly nested tags.
			this.currentElmArray.remove(this.currentElmArray.size() - 1);
			int elmDicsCount = this.currentElmArray.size();
			if (elmDicsCount > 0) {
				this.currentElm = this.currentElmArray.get(elmDicsCount - 1);
			} else {
				this.currentElm = null;
			}
		} else {
			this.currentElm = null;
		}
	}

	private void foundCharacters(XmlPullParser parser, String string) {
		if (string != null) {
			// Whitespace-only text such as indentation is ignored, but non-blank text is stored
			// untrimmed. Each non-blank segment replaces the last: for <a>x<b/>y</a>, a ends with
			// value "y".
			String trimmedString = string.trim();
			if (trimmedString != null && trimmedString.length() > 0) {
				if (this.currentElm != null) {
					this.currentElm.value = string;
				}
			}
		}
	}

	private HashMap<String, String> getElmAttributesAll(XmlPullParser parser) {
		HashMap<String, String> attrDict = null;
		// Returns null when there are no attributes, so didStartElement leaves attr unset.
		if (parser != null && parser.getAttributeCount() > 0) {
			int attrNum = parser.getAttributeCount();
			for (int n = 0; n < attrNum; n++) {
				String attrName = parser.getAttributeName(n);
				String attrVal = parser.getAttributeValue(n);
				if (attrName != null && attrVal != null) {
					if (attrDict == null) {
						attrDict = new HashMap<String, String>();
					}
					attrDict.put(attrName, attrVal);
				}
			}
		}
		return (attrDict);
	}
}
