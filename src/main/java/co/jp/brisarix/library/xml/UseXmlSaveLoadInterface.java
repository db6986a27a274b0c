package co.jp.brisarix.library.xml;

/**
 * An object that UseXmlNode can write into an XML node and read back from one.
 */
public interface UseXmlSaveLoadInterface {

	/**
	 * Writes this object's values into the node.
	 * @param node the node to write into
	 * @return true on success
	 */
	public boolean saveToXml(UseXmlNode node);

	/**
	 * Reads this object's values from the node.
	 * @param node the node to read from
	 * @return true on success
	 */
	public boolean loadFromXml(UseXmlNode node);
}
