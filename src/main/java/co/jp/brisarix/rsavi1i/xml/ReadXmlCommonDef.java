/*
 * Holds the string keys under which read and write workers store finish parameters; ReadGpxCore
 * uses the read keys to report the XML kind, the expected format, counts, remaining space, the
 * truncation count and the built flight plan.
 */
package co.jp.brisarix.rsavi1i.xml;

public class ReadXmlCommonDef {
    // 共通
    public static final String READ_XML_PARAM_KEY_XML_KIND = "READ_XML_PARAM_KEY_XML_KIND";
    public static final String READ_XML_PARAM_KEY_XML_FORMAT = "READ_XML_PARAM_KEY_XML_FORMAT";
    public static final String READ_XML_PARAM_KEY_FPL = "READ_XML_PARAM_KEY_FPL";
    public static final String READ_XML_PARAM_KEY_XML_WPT_SIZE = "READ_XML_PARAM_KEY_XML_WPT_SIZE";
    public static final String READ_XML_PARAM_KEY_XML_NOW_SPACE = "READ_XML_PARAM_KEY_XML_NOW_SPACE";
    public static final String READ_XML_PARAM_KEY_TRUNCATED_NUM = "READ_XML_PARAM_KEY_TRUNCATED_NUM";

    public static final String WRITE_XML_PARAM_KEY_WRITED_XML = "WRITE_XML_PARAM_KEY_WRITED_XML";
}
