package co.jp.brisarix.library.xml;

/**
 * Definitions shared by the XML worker threads (UseXmlTask and the UseXmlCoreBase readers and
 * writers).
 */
public class CommonWorkerThreadDef {

	/**
	 * Why a worker thread finished.
	 */
	public enum ThreadFinishCause {
		kThreadFinishUnknown,
		kThreadFinishSuccess,
		kThreadFinishFailed,
		kThreadFinishCanceled,
		kThreadFinishFailedReadXml,
		kThreadFinishFailedReadXmlEmpty,
		kThreadFinishFailedParseXml,
		kThreadFinishFailedConvertXml,
		kThreadFinishFailedParseEmpty,
		kThreadFinishFailedUnexpectedFormat,
		kThreadFinishFailedReadNotEnoughEmpty,
		kThreadFinishFailedTooManyElements,
	}
}
