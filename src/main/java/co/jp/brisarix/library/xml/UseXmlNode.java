/*
 * Holds one element of an in-memory XML tree (a name, string attributes, a text value and child
 * nodes) and converts between this tree and plain Java values. The typed getters parse attribute
 * or child text and return null when it is absent or does not parse, and the setters format values
 * back into strings. The static append methods write lists, hash maps, Integers and
 * UseXmlSaveLoadInterface objects as tagged child nodes, and the makeSubstance methods rebuild
 * them from the same tags. Both sides take a list of names: the first names the node for this
 * level and the rest go to nested levels. Path lookups find descendants by name, and
 * convertToElement turns the tree into DOM Elements recursively.
 */
package co.jp.brisarix.library.xml;

import co.jp.brisarix.library.util.CommonLogging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class UseXmlNode {



	
	/**
	 * Attribute names written by appendArrayToParent and appendHashMapToParent;
	 * makeSubstanceOfXmlArray and makeSubstanceOfXmlHashMap look for the same strings, so renaming
	 * one side breaks reading trees written by the other.
	 */
	private static final String	ATTR_NAME_ARRAY_FLG				= "aryFlg";
	private static final String	ATTR_NAME_ARRAY_NUM				= "aryNum";
	private static final String	ATTR_NAME_ARRAY_INDEX				= "aryIndex";
	private static final String	ATTR_NAME_HASHMAP_FLG			= "mapFlg";
	private static final String	ATTR_NAME_HASHMAP_KEY				= "mapKey";
	private static final String	ATTR_NAME_HASHMAP_NUM			= "mapNum";
	/**
	 * Each map entry is wrapped in a node with this name carrying the key in mapKey, and a lone
	 * Integer is stored as the text of a node named by CHILD_NAME_INTEGER.
	 */
	private static final String	CHILD_NAME_HASHMAP_OBJ			= "mapSet";
	private static final String	CHILD_NAME_INTEGER					= "integer";
	
	
	
	private static final String	TAG									= "UseXmlNode";
	
	
	
	public String						name				= null;
	/**
	 * Null until setAttrStr stores the first attribute.
	 */
	public Map<String, String>	attr				= null;
	public String						value				= null;
	/**
	 * Null means no children; getChildNum then reports 0 and prepareChilds creates the list on
	 * demand.
	 */
	public ArrayList<UseXmlNode>	childs			= null;
	public boolean						userFlag			= false;
	
	
	

	/**
	 * Returns the live list rather than a copy, so callers can add children to this node directly
	 * without checking for null first.
	 */
	public ArrayList<UseXmlNode> prepareChilds()
	{
		if (null == this.childs) {
			this.childs = new ArrayList<UseXmlNode>();
		}
		return this.childs;
	}
	
	
	/**
	 * Returns null for a null or empty name and when no attributes exist yet; otherwise the map
	 * lookup gives null for an absent key.
	 */
	public String getAttrStr(String attrName)
	{
		if ((null != attrName) && (attrName.length() > 0)) {
			if ((null != this.attr) && (this.attr.size() > 0)) {
				return this.attr.get(attrName);
			}
		}
		return null;
	}
	
	
	/**
	 * Returns true whenever the name is non-empty, even if a null value means nothing is stored. A
	 * null value also leaves any earlier value for that name in place instead of removing it.
	 */
	public boolean setAttrStr(String attrName, String attrValue)
	{
		if ((null != attrName) && (attrName.length() > 0)) {
			if (null == this.attr) {
				this.attr = new HashMap<String, String>();
			}
			
			if (null != attrValue) {
				this.attr.put(attrName, attrValue);
			}
			
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * A parse failure is caught and turned into null, so a caller cannot tell an absent attribute
	 * from an empty or non-numeric one.
	 */
	public Double getAttrDouble(String attrName)
	{
		String strValue = getAttrStr(attrName);
		if ((null != strValue) && (strValue.length() > 0)) {
			Double retAttr = null;
			try {
				retAttr = Double.parseDouble(strValue);
			} catch (Exception e) {
				retAttr = null;
			}
			return retAttr;
		}
		return null;
	}
	
	
	/**
	 * Goes through setAttrStr, so a null value writes nothing but still returns true for a valid
	 * name.
	 */
	public boolean setAttrDouble(String attrName, Double attrValue)
	{
		String strValue = null;
		if (null != attrValue) {
			// %f keeps six fractional digits, so 0.1234567 is written as 0.123457, always with a dot.
			strValue = String.format(Locale.US, "%f", attrValue);
		}
		return setAttrStr(attrName, strValue);
	}
	
	
	/**
	 * Text such as "12.5" or "abc" throws inside parseInt, and the caught exception makes the
	 * result null.
	 */
	public Integer getAttrInteger(String attrName)
	{
		String strValue = getAttrStr(attrName);
		if ((null != strValue) && (strValue.length() > 0)) {
			Integer retAttr = null;
			try {
				retAttr = Integer.parseInt(strValue);
			} catch (Exception e) {
				retAttr = null;
			}
			return retAttr;
		}
		return null;
	}
	
	
	public boolean setAttrInteger(String attrName, Integer attrValue)
	{
		String strValue = null;
		if (null != attrValue) {
			strValue = String.format("%d", attrValue);
		}
		return setAttrStr(attrName, strValue);
	}
	
	
	/**
	 * A value outside the short range, such as "40000", fails to parse and yields null.
	 */
	public Short getAttrShort(String attrName)
	{
		String strValue = getAttrStr(attrName);
		if ((null != strValue) && (strValue.length() > 0)) {
			Short retAttr = null;
			try {
				retAttr = Short.parseShort(strValue);
			} catch (Exception e) {
				retAttr = null;
			}
			return retAttr;
		}
		return null;
	}
	
	
	public boolean setAttrShort(String attrName, Short attrValue)
	{
		String strValue = null;
		if (null != attrValue) {
			strValue = String.format("%d", attrValue);
		}
		return setAttrStr(attrName, strValue);
	}
	
	
	/**
	 * parseBoolean does not throw, so any stored text other than "true" (in any case) gives false,
	 * for example "yes" gives false; only an absent or empty attribute gives null.
	 */
	public Boolean getAttrBool(String attrName)
	{
		String strValue = getAttrStr(attrName);
		if ((null != strValue) && (strValue.length() > 0)) {
			Boolean retAttr = null;
			try {
				retAttr = Boolean.parseBoolean(strValue);
			} catch (Exception e) {
				retAttr = null;
			}
			return retAttr;
		}
		return null;
	}
	
	
	public boolean setAttrBool(String attrName, Boolean attrValue)
	{
		String strValue = null;
		if (null != attrValue) {
			strValue = String.format("%b", attrValue);
		}
		return setAttrStr(attrName, strValue);
	}
	
	
	public int getChildNum()
	{
		if (null == this.childs) {
			return 0;
		} else {
			return this.childs.size();
		}
	}
	
	
	/**
	 * An index of -1 or one equal to the child count returns null instead of throwing.
	 */
	public UseXmlNode getChildAt(int index)
	{
		if ((index >= 0) && (index < getChildNum())) {
			return this.childs.get(index);
		} else {
			return null;
		}
	}
	

	/**
	 * Reads the first child with that name; its value is null when that child holds only nested
	 * children.
	 */
	public String getChildValStr(String strChild)
	{
		UseXmlNode selectNode = null;
		selectNode = getElementFirstChildOfName(strChild);
		if (null != selectNode) {
			return selectNode.value;
		}
		return null;
	}
	
	
	/**
	 * Always appends a new child instead of replacing one, so setting the same name twice leaves
	 * two children and getChildValStr reads the first. A null value appends nothing but still
	 * returns true.
	 */
	public boolean setChildValStr(String strChild, String strValue)
	{
		if ((null != strChild) && (strChild.length() > 0)) {
			if (null != strValue) {
				ArrayList<UseXmlNode> targetChilds = prepareChilds();
				UseXmlNode newNode = new UseXmlNode();
				
				newNode.name = strChild;
				newNode.value = strValue;
				targetChilds.add(newNode);
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * Same parsing rules as getAttrDouble, applied to the first matching child's text.
	 */
	public Double getChildValDouble(String strChild)
	{
		String strValue = getChildValStr(strChild);
		if ((null != strValue) && (strValue.length() > 0)) {
			Double retAttr = null;
			try {
				retAttr = Double.parseDouble(strValue);
			} catch (Exception e) {
				retAttr = null;
			}
			return retAttr;
		}
		return null;
	}
	
	
	/**
	 * Written with Locale.US like setAttrDouble, so getChildValDouble can parse the text back.
	 */
	public boolean setChildValDouble(String strChild, Double attrValue)
	{
		String strValue = null;
		if (null != attrValue) {
			strValue = String.format(Locale.US, "%f", attrValue);
		}
		return setChildValStr(strChild, strValue);
	}
	
	
	public Integer getChildValInteger(String strChild)
	{
		String strValue = getChildValStr(strChild);
		if ((null != strValue) && (strValue.length() > 0)) {
			Integer retAttr = null;
			try {
				retAttr = Integer.parseInt(strValue);
			} catch (Exception e) {
				retAttr = null;
			}
			return retAttr;
		}
		return null;
	}
	
	
	public boolean setChildValInteger(String strChild, Integer attrValue)
	{
		String strValue = null;
		if (null != attrValue) {
			strValue = String.format("%d", attrValue);
		}
		return setChildValStr(strChild, strValue);
	}
	
	
	/**
	 * As with getAttrBool, any non-empty text other than "true" reads as false.
	 */
	public Boolean getChildValBool(String strChild)
	{
		String strValue = getChildValStr(strChild);
		if ((null != strValue) && (strValue.length() > 0)) {
			Boolean retAttr = null;
			try {
				retAttr = Boolean.parseBoolean(strValue);
			} catch (Exception e) {
				retAttr = null;
			}
			return retAttr;
		}
		return null;
	}
	
	
	public boolean setChildValBool(String strChild, Boolean attrValue)
	{
		String strValue = null;
		if (null != attrValue) {
			strValue = String.format("%b", attrValue);
		}
		return setChildValStr(strChild, strValue);
	}
	

	/**
	 * The object writes itself into parentNode through saveToXml, and the result is true whenever
	 * parentNode is non-null: a null child adds nothing, and saveToXml's outcome does not affect
	 * the return value.
	 */
	static public boolean appendObjectToParent(UseXmlNode parentNode, UseXmlSaveLoadInterface childValue)
	{
		if (null != parentNode) {
			if (null != childValue) {
				childValue.saveToXml(parentNode);
			}
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Adds a child named by CHILD_NAME_INTEGER whose text is the number; for example 42 becomes a
	 * child with value "42". A null value adds nothing and returns false.
	 */
	static public boolean appendIntegerToParent(UseXmlNode parentNode, Integer childValue)
	{
		boolean result = true;
		UseXmlNode myNode = new UseXmlNode();
		myNode.name = UseXmlNode.CHILD_NAME_INTEGER;
		
		if (null != childValue) {
			myNode.value = String.format("%d", childValue);
			parentNode.prepareChilds().add(myNode);
		} else {
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Writes the list as one child named childArrayNames[0], with aryNum set to the list size and
	 * aryFlg set to true. Nested lists recurse using the remaining names, loadable objects save
	 * themselves into that child, Integers become integer children, and any other element type is
	 * skipped. For example, names ["rows","cols"] with [[1,2],[3]] give rows(aryNum 2) holding
	 * cols(aryNum 2) with integers 1 and 2, and cols(aryNum 1) with integer 3. Writing stops at
	 * the first element that fails.
	 */
	static public boolean appendArrayToParent(UseXmlNode parentNode, ArrayList<String> childArrayNames, ArrayList<?> childValue)
	{
		boolean result = true;
		if ((null != parentNode) &&
					(null != childArrayNames) && (childArrayNames.size() > 0)) {
			// A null array is treated as nothing to append
			if (null != childValue) {
				String childName = childArrayNames.get(0);
				if ((null != childName) && (childName.length() > 0)) {
							
					int childValueNum = 0;
					if (null != childValue) {
						childValueNum = childValue.size();
					}
							
					UseXmlNode newChild = new UseXmlNode();
					newChild.name = childName;
					newChild.setAttrInteger(UseXmlNode.ATTR_NAME_ARRAY_NUM, childValueNum);
					newChild.setAttrBool(UseXmlNode.ATTR_NAME_ARRAY_FLG, true);
				
					// Stays null when only one name is given, so a nested list then recurses with
					// null names and fails; each nesting level needs its own name.
					ArrayList<String>childNextNames = null;
					if (childArrayNames.size() > 1) {
						childNextNames = new ArrayList<String>();
						for (int i=1; i<childArrayNames.size(); i++) {
							childNextNames.add(childArrayNames.get(i));
						}
					}
					// The child is attached before its elements are written, so after a failure
					// the parent keeps a partly filled child.
					parentNode.prepareChilds().add(newChild);
					
					result = true;
					for (int chkIndex=0; chkIndex<childValueNum; chkIndex++) {
						Object nextData = childValue.get(chkIndex);
						if (nextData instanceof  ArrayList) {
							result &= appendArrayToParent(newChild, childNextNames, (ArrayList<?>)nextData);
						} else if (nextData instanceof UseXmlSaveLoadInterface) {
							result &= appendObjectToParent(newChild, (UseXmlSaveLoadInterface)nextData);
						} else if (nextData instanceof Integer) {
							result &= appendIntegerToParent(newChild, (Integer)nextData);
						}
						if (result == false) {
							break;
						}
					}
				} else {
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Finds the index-th child of parentNode named childArrayNames[0] and rebuilds a list from
	 * that child's children. Nodes flagged aryFlg recurse with the remaining names, and any other
	 * node becomes an Integer parsed from its text when clsChild is Integer.class, or otherwise a
	 * new clsChild loaded with loadFromXml. clsChild is the leaf type at every depth. Any failure
	 * makes the whole result null. Reading back the rows example with ["rows","cols"],
	 * Integer.class and index 0 gives [[1,2],[3]].
	 */
	static public ArrayList<?> makeSubstanceOfXmlArray(UseXmlNode parentNode, ArrayList<String> childArrayNames, Class clsChild, int index)
	{
		ArrayList<Object> aryData = null;
		if ((null != parentNode) &&
					(null != childArrayNames) && (childArrayNames.size() > 0) &&
					(null != clsChild)) {
			String arrayName = childArrayNames.get(0);
			if ((null != arrayName) && (arrayName.length() > 0)) {
				
				ArrayList<String>nextChildNames = null;
				if(childArrayNames.size() > 1) {
					nextChildNames = new ArrayList<String>();
					for (int i=1; i<childArrayNames.size(); i++) {
						nextChildNames.add(childArrayNames.get(i));
					}
				}
				UseXmlNode nextParent = parentNode.getElementSpecificChildOfName(arrayName,index);
				if (null != nextParent) {
					// The length comes from the actual child count; the aryNum attribute is not
					// consulted.
					int arrayValueNum = nextParent.getChildNum();
					aryData = new ArrayList<Object>();
					for (int i=0; i<arrayValueNum; i++) {
						try {
							Boolean aryFlg;
							UseXmlNode nextElement = nextParent.getChildAt(i);
							if (null == nextElement) {
								return null;
							}
							aryFlg = nextElement.getAttrBool(UseXmlNode.ATTR_NAME_ARRAY_FLG);
							// Checked before clsChild, so a nested-array node is never handed to
							// parseInt or loadFromXml.
							if ((null != aryFlg) && (aryFlg == true)) {
								ArrayList<?> aryObject = null;
								// Index i counts only children named nextChildNames[0], which
								// matches the position i when every child of this array node is
								// such a nested array.
								aryObject = makeSubstanceOfXmlArray(nextParent, nextChildNames, clsChild, i);
								if (null == aryObject) {
									return null;
								}
								aryData.add(aryObject);
							} else if (clsChild == Integer.class){
								if (null == nextElement.value) {
									return null;
								}
								Integer integerData = Integer.parseInt(nextElement.value);
								aryData.add(integerData);
								
							} else {
								// Needs a public no-argument constructor; when instantiation
								// fails, the exception is caught below and the whole array comes
								// back null.
								Object nextObject = clsChild.newInstance();
								if ((null != nextObject) && (nextObject instanceof UseXmlSaveLoadInterface)) {
									UseXmlSaveLoadInterface loadableObject = (UseXmlSaveLoadInterface)nextObject;
									if (loadableObject.loadFromXml(nextElement) == false) {
										return null;
									}
									aryData.add(loadableObject);
								} else {
									return null;
								}
								
							}
							
						} catch (Exception e) {
							CommonLogging.logger(0, TAG, "makeSubstanceOfXmlArray exception occured!");
							return null;
						}
					}
	
				} else {
					return null;
				}
			}
		}
		
		return aryData;
	}
	
	
	/**
	 * A null or empty map adds nothing and returns true, while a null parent or a missing name
	 * list returns false. Otherwise it adds a child named childArrayNames[0] with mapNum and
	 * mapFlg, and one mapSet child per entry whose mapKey is key.toString(). The entry's value is
	 * written inside that mapSet node in the same way appendArrayToParent writes elements, and a
	 * value of another type leaves the mapSet node empty. Entries appear in the HashMap's
	 * iteration order.
	 */
	static public boolean appendHashMapToParent(UseXmlNode parentNode, ArrayList<String> childArrayNames, HashMap<?,?> hashMapObj)
	{
		boolean boolResult = false;
		if ((null != parentNode) &&
					(null != childArrayNames) && (childArrayNames.size() > 0) ) {
			
			if ((null != hashMapObj) && (hashMapObj.size() > 0)) {
				String childName = childArrayNames.get(0);
				if ((null != childName) && (childName.length() > 0)) {
					int childValueNum = 0;
					boolResult = true;
					childValueNum = hashMapObj.size();
					UseXmlNode myNode = new UseXmlNode();
					myNode.name = childName;
					myNode.setAttrInteger(UseXmlNode.ATTR_NAME_HASHMAP_NUM, childValueNum);
					myNode.setAttrBool(UseXmlNode.ATTR_NAME_HASHMAP_FLG, true);
					parentNode.prepareChilds().add(myNode);
					
					ArrayList<String>childNextNames = null;
					if (childArrayNames.size() > 1) {
						childNextNames = new ArrayList<String>();
						for (int i=1; i<childArrayNames.size(); i++) {
							childNextNames.add(childArrayNames.get(i));
						}
					}
					
					for (Object objKey : hashMapObj.keySet()) {
						Object objValue = hashMapObj.get(objKey);
						String strKey = objKey.toString();
						UseXmlNode objNode = new UseXmlNode();
						objNode.name = UseXmlNode.CHILD_NAME_HASHMAP_OBJ;
						objNode.setAttrStr(UseXmlNode.ATTR_NAME_HASHMAP_KEY, strKey);
						myNode.prepareChilds().add(objNode);
						if (objValue instanceof  ArrayList) {
							boolResult &= appendArrayToParent(objNode, childNextNames, (ArrayList<?>) objValue);
						} else if (objValue instanceof UseXmlSaveLoadInterface) {
							boolResult &= appendObjectToParent(objNode, (UseXmlSaveLoadInterface)objValue);
						} else if (objValue instanceof Integer) {
							boolResult &= appendIntegerToParent(objNode, (Integer)objValue);
						}
						if (boolResult == false) {
							break;
						}
					}
				}
			} else {
				boolResult = true;
			}
		}
						
		return boolResult;
	}
	
	
	/**
	 * Hands each rebuilt entry to keyConvIf.putHashMapValue instead of returning a map, so the
	 * caller converts keys and fills its own map. A missing map node returns true with nothing
	 * put, matching appendHashMapToParent writing nothing for an empty map. A present node without
	 * mapFlg set to true returns false. Loading stops at the first child that is not mapSet and at
	 * the first false from the callback.
	 */
	static public boolean makeSubstanceOfXmlHashMap(UseXmlNode parentNode, ArrayList<String> childArrayNames, UseXmlHashMapConvIf keyConvIf, Class clsLastValue)
	{
		boolean boolResult = false;
		if ((null != parentNode) &&
					(null != childArrayNames) && (childArrayNames.size() > 0) &&
					(null != keyConvIf) &&
					(null != clsLastValue)) {
			String hashMapName = childArrayNames.get(0);
			if ((null != hashMapName) && (hashMapName.length() > 0)) {
					
				ArrayList<String>nextChildNames = null;
				if(childArrayNames.size() > 1) {
					nextChildNames = new ArrayList<String>();
					for (int i=1; i<childArrayNames.size(); i++) {
						nextChildNames.add(childArrayNames.get(i));
					}
				}		
			
				
				
				UseXmlNode nextParent = parentNode.getElementFirstChildOfName(hashMapName);
				if (null == nextParent) {
					boolResult = true;
				} else {
					Boolean mapFlg;
					boolean mapFlgBool = false;
					mapFlg = nextParent.getAttrBool(UseXmlNode.ATTR_NAME_HASHMAP_FLG);
					if (null != mapFlg) {
						mapFlgBool = mapFlg;
					}
					
					if (mapFlgBool == true) {
						boolResult = true;
						int arrayValueNum = nextParent.getChildNum();
						for (int i=0; i<arrayValueNum; i++) {
							try {
								UseXmlNode nextSetElement = nextParent.getChildAt(i);
								if (null == nextSetElement) {
									return false;
								}
								if (nextSetElement.name.equals(UseXmlNode.CHILD_NAME_HASHMAP_OBJ) == false) {
									return false;
								}
								String strSetKey = nextSetElement.getAttrStr(UseXmlNode.ATTR_NAME_HASHMAP_KEY);
								// A mapSet node with no children passes its own text, which may be
								// null, as the value; a node with two or more children puts
								// nothing.
								if (nextSetElement.getChildNum() == 0) {
									boolResult = keyConvIf.putHashMapValue(strSetKey, nextSetElement.value);
									if (boolResult == false) {
										break;
									}
								} else if (nextSetElement.getChildNum() == 1) {
									
									Boolean aryFlgboxed;	
									aryFlgboxed = nextSetElement.getChildAt(0).getAttrBool(UseXmlNode.ATTR_NAME_ARRAY_FLG);
									
									Object objSet;
									if ((null != aryFlgboxed) && (aryFlgboxed == true)) {
										// Index 0 picks the array node that appendArrayToParent
										// wrote as the single child of this mapSet node.
										objSet = makeSubstanceOfXmlArray(nextSetElement, nextChildNames, clsLastValue, 0);
									} else if (clsLastValue == Integer.class) {
										// appendIntegerToParent wrote the value as the single child's text.
										objSet = Integer.parseInt(nextSetElement.getChildAt(0).value);
									} else {
										// Loads from the mapSet node itself, because
										// appendObjectToParent had the object save straight into
										// it. This path needs childArrayNames to have a second
										// entry; with only one, nextChildNames is null, and the
										// exception is caught below so the method returns false.
										objSet = makeSubstanceOfXml(nextSetElement,nextChildNames.get(0) , clsLastValue);
									}
									
									boolResult = keyConvIf.putHashMapValue(strSetKey,  objSet);
									if (boolResult == false) {
										break;
									}
								}
								
							} catch (Exception e) {
								CommonLogging.logger(0, TAG, "makeSubstanceOfXmlHashMap exception occured!");
								return false;
							}
						}
					}
				}
			}
		}
		return boolResult;
	}
	
	
	/**
	 * Creates a clsChild through its no-argument constructor and lets it load itself from
	 * currentNode. The name is only checked for being non-empty, not used for lookup. The result
	 * is null when an input is missing, when the class does not implement UseXmlSaveLoadInterface,
	 * when loadFromXml returns false, or when instantiation throws.
	 */
	static public Object makeSubstanceOfXml(UseXmlNode currentNode, String name, Class clsChild)
	{
		Object objData = null;
		if ((null != currentNode) &&
					(null != name) && (name.length() > 0) &&
		(null != clsChild)) {
			try {
				objData = clsChild.newInstance();
				if ((null != objData) && (objData instanceof UseXmlSaveLoadInterface)) {
					UseXmlSaveLoadInterface loadableObject = (UseXmlSaveLoadInterface)objData;
					if (loadableObject.loadFromXml(currentNode) == false) {
						return null;
					}
				} else {
					return null;
				}
				
			} catch (Exception e) {
				return null;
			}
		}
		return objData;
	}
	
	
	/**
	 * Linear scan that skips null or unnamed children; current is reset to null after each
	 * non-match, so a scan that ends without a match returns null.
	 */
	public UseXmlNode getElementFirstChildOfName(String name)
	{
		UseXmlNode current = null;
		if ((null != name) && (name.length() > 0) && (null != this.childs) && (this.childs.size() > 0)) {
			int childMax = this.childs.size();
			for (int i=0; i<childMax; i++) {
				current = this.childs.get(i);
				if ((null == current) || (null == current.name) || (current.name.length() <= 0)) {	
					current = null;
				} else {
					if (current.name.equals(name)) {
						break;
					} else {
						current = null;
					}
				}
			}
		}
		return current;
		
	}
	
	
	/**
	 * childNum is a zero-based index among same-named children only, and a negative value acts as
	 * 0. For example, with children a, b, a, a and the call ("a", 2), the first two a's are
	 * skipped (2→1→0) and the fourth child is returned.
	 */
	public UseXmlNode getElementSpecificChildOfName(String name, int childNum)
	{
		UseXmlNode current = null;
		if ((null != name) && (name.length() > 0) && (null != this.childs) && (this.childs.size() > 0)) {
			int childMax = this.childs.size();
			for (int i=0; i<childMax; i++) {
				current = this.childs.get(i);
				if ((null == current) || (null == current.name) || (current.name.length() <= 0)) {	
					current = null;
				} else {
					if (current.name.equals(name)) {
						// Skip matches until the requested occurrence is reached
						if (childNum <= 0) {
							break;
						} else {
							childNum--;
							current = null;
						}
					} else {
						current = null;
					}
				}
			}
		}
		return current;
		
	}
	
	
	/**
	 * The first entry must equal this node's own name, and each later entry descends to the first
	 * child with that name. For example, ["root","config","item"] on a node named root returns the
	 * first item under its first config. An empty or unmatched entry returns null.
	 */
	public UseXmlNode getElementOfPath(List<String> pathAry)
	{
		if ((null != pathAry) && (pathAry.size() > 0)) {
			int chkMax = pathAry.size();
			UseXmlNode currentElement = null;
			for (int i=0; i<chkMax; i++) {
				String currentName = pathAry.get(i);
				if ((null != currentName) && (currentName.length() > 0)) {
					if (null == currentElement) {
						if (this.name.equals(currentName)) {
							currentElement = this;
						}
					} else {
						currentElement = currentElement.getElementFirstChildOfName(currentName);
					}
	
					if (null == currentElement) {
						return null;
					}
				} else {
					return null;
				}
			}
			return currentElement;
		} else {
			return null;
		}
	}

	
	/**
	 * The last entry is the tag to collect and the earlier entries locate the parent through
	 * getElementOfPath, so a one-entry path resolves no parent and returns null. The result is
	 * null when the parent is missing or has no children, and an empty list when the parent has
	 * children but none match.
	 */
	public ArrayList<UseXmlNode> getElementsArrayOfPath(ArrayList<String> pathAry)
	{
		ArrayList<UseXmlNode> resultArray = null;
		if ((null != pathAry) && (pathAry.size() > 0)) {
			int pathSize = pathAry.size();
			pathSize--;
			String arrayTargetTagName = pathAry.get(pathSize);
			if ((null != arrayTargetTagName) && (arrayTargetTagName.length() > 0)) {
				ArrayList<String> parentPaths = new ArrayList<String>();
				for (int i=0; i<pathSize; i++) {
					parentPaths.add(pathAry.get(i));
				}
				UseXmlNode parentNode = getElementOfPath(parentPaths);
				if ((null != parentNode) && (null != parentNode.childs) && (parentNode.childs.size() > 0)) {
					resultArray = new ArrayList<UseXmlNode>();
					int tagMax = parentNode.childs.size();
					for (int i=0; i<tagMax; i++) {
						UseXmlNode chkNode = parentNode.childs.get(i);
						if ((null != chkNode) && (null != chkNode.name) && (chkNode.name.length() > 0)) {
							if (chkNode.name.equals(arrayTargetTagName)) {
								resultArray.add(chkNode);
							}
						}
					}
				}
			}
		}
		return resultArray;
	}
	
	
	/**
	 * Builds the DOM element with its text first, then its children in order, then its attributes.
	 * A null child is skipped, but a child that fails to convert makes the whole result null.
	 * Attributes with empty values are not written. Exceptions, such as an invalid name rejected
	 * by createElement, are logged and give null.
	 */
	public Element convertToElement(Document domDoc)
	{
		Element element = null;
		if (null == domDoc) {
			return null;
		}
	
		try {
			element = domDoc.createElement(this.name);
			if (null != this.value) {
				Text domText = domDoc.createTextNode(this.value);
				element.appendChild(domText);
			}
			if ((null != this.childs) && (this.childs.size() > 0)) {
				for (int i = 0; i < this.childs.size(); i++) {
					UseXmlNode targetNode = this.childs.get(i);
					if (null != targetNode) {
						Element domElemChild = targetNode.convertToElement(domDoc);
						if (null != domElemChild) {
							element.appendChild(domElemChild);
						} else {
							return null;
						}
					}
				}
			}
			if (null != this.attr) {
				Set<String> attrKeys = this.attr.keySet();
				if (null != attrKeys) {
					for (String key : attrKeys.toArray(new String[attrKeys.size()])) {
						String val;
						val = this.attr.get(key);
						if ((null != key) && (null != val)
									&& (key.length() > 0) && (val.length() > 0)) {
							element.setAttribute(key, val);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			CommonLogging.logger(
					0, TAG, String.format("convertToElement() exception %s", ex.getMessage()));
			element = null;
		}
		return element;
		
	}
	
	
	/**
	 * Receives each entry rebuilt by makeSubstanceOfXmlHashMap; returning false stops the load and
	 * makes that method return false.
	 */
	public interface UseXmlHashMapConvIf {
		boolean putHashMapValue(String key, Object value);
	}
	
}
