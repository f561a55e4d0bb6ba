package com.fenvavio.utils.xmlparser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * An XML element holding its attributes as properties, with child elements.
 */
public abstract class IXMLElement extends Properties {

	private static final long serialVersionUID = 1L;

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	public static final String sT_DECL_ROOT = "decl_root"; 	//$NON-NLS-1$
	public static final String sT_DECL_ATTR = "attributeDecl"; //$NON-NLS-1$
	public static final String sT_DECL_ELEM = "elementDecl"; 	//$NON-NLS-1$
	
	public static final String sP_ATTR_DEF_VALUE = "default"; //$NON-NLS-1$
	public static final String sP_ATTR_VALUE = "value"; //$NON-NLS-1$
	public static final String sT_ATTRIBUTES = "attributes"; //$NON-NLS-1$
	public static final String sP_CHARACTERS = "characters";
	/**
	 * Properties whose keys start with this prefix are kept in memory but never serialized.
	 */
	public static final String sP_INTERNAL_PREFIX = "$$";
	
	/**
	 * iT_NONE and iUNSUPPORTED share -1. Types from getType(String[]) are list indexes (0 and up),
	 * so the negative values never collide with them.
	 */
	public static final int iT_NONE = -1;
	/**
	 * Separate from -1 so an "attributes" element is still told apart from an unknown one.
	 */
	public static final int iT_ATTRIBUTES = -2;
	
	public static final int iUNSUPPORTED = -1;
	
	private static final String UNKNOWN = "unknown"; //$NON-NLS-1$
	
	private static final String sZERO = "0"; //$NON-NLS-1$
	private static final String sHEX = "0x"; //$NON-NLS-1$

	protected int myType;
	protected IXMLElement myParent;

	protected IXMLElement myDecl;

	protected String myTypeString;

	protected List<IXMLElement> children;

	/**
	 * Find all elements of a certain type. Follows and searches descendant
	 * relationships.
	 * 
	 * @param elem the element to start the search from
	 * @param type the element type to find
	 * @return an object array of IXMLElements that match
	 */
	public static Object[] findType(Object elem, int type) {
		return findType(new Object[] { elem }, type);
	}

	/**
	 * Find all elements of a certain type. Follows and searches descendant
	 * relationships.
	 * 
	 * @param elem the element to start the search from
	 * @param elemType the element type to find
	 * @return an object array of IXMLElements that match
	 */
	public static Object[] findType(Object elem, String elemType) {
		return findType(new Object[] { elem }, elemType);
	}

	/**
	 * Find all elements of the specified type from the set of specified
	 * elements. Follows and searches descendant relationships.
	 * 
	 * @param elems the elements to start searching from
	 * @param elemType the type of element to search for
	 * @return an object array of IXMLElements that match
	 */
	public static Object[] findType(Object[] elems, int elemType) {
		return findType(elems, elemType, null, null);
	}

	/**
	 * Find all elements of the specified type from the set of specified
	 * elements. Follows and searches descendant relationships.
	 * 
	 * @param elems the elements to start searching from
	 * @param elemType the type of element to search for
	 * @param propName the property name to search for
	 * @param propValue the property value to search for
	 * @return an object array of IXMLElements that match
	 */
	public static Object[] findType(Object[] elems, int elemType, String propName, String propValue) {
		if (elems == null) {
			return new Object[] {};
		}
		List<Object> typeMatches = new ArrayList<Object>();
		for (int i = 0; i < elems.length; i++) {
			// Null entries are skipped; any entry that is not an IXMLElement throws
			// ClassCastException.
			IXMLElement elem = (IXMLElement) elems[i];
			if (elem != null) {
				// iUNSUPPORTED acts as a wildcard that matches every type. The property filter
				// applies only when both name and value are non-null.
				if (elemType == iUNSUPPORTED || elemType == elem.getType()) {
					if (propName != null && propValue != null) {
						String value = elem.getProperty(propName);
						if (propValue.equals(value)) {
							typeMatches.add(elem);
						}
					}
					else {
						typeMatches.add(elem);
					}
				}
				// Children are searched whether or not the parent matched. Results come in
				// pre-order, with each parent ahead of its descendants.
				if (elem.hasChildren()) {
					Object[] childTypes = IXMLElement.findType(elem.getChildren(), elemType, propName, propValue);
					for (int j = 0; j < childTypes.length; j++) {
						typeMatches.add(childTypes[j]);
					}
				}
			}
		}
		return typeMatches.toArray();
	}

	/**
	 * Find all elements of the specified type from the set of specified elements.
	 * Follows and searches descendant relationships.
	 * 
	 * @param elems the elements to start searching from
	 * @param elemType the type of element to search for
	 * @return an object array of IXMLElements that match
	 */
	public static Object[] findType(Object[] elems, String elemType) {
		if (elems == null) {
			return new Object[] {};
		}
		List<Object> typeMatches = new ArrayList<Object>();
		for (int i = 0; i < elems.length; i++) {
			IXMLElement elem = (IXMLElement) elems[i];
			if (elem != null) {
				// Matching ignores case. Unlike the int variant, there is no wildcard.
				if (elem.getTypeString().equalsIgnoreCase(elemType)) {
					typeMatches.add(elem);
				}
				if (elem.hasChildren()) {
					Object[] childTypes = IXMLElement.findType(elem.getChildren(), elemType);
					for (int j = 0; j < childTypes.length; j++) {
						typeMatches.add(childTypes[j]);
					}
				}
			}
		}
		return typeMatches.toArray();
	}

	/**
	 * Find all elements of a certain type. Follows and searches descendant
	 * relationships.
	 * 
	 * @param elems the elements to start searching from
	 * @param iType the element type to find
	 * @return an array of IXMLElements that match
	 */
	public static IXMLElement[] findType2(Object[] elems, int iType) {
		return findType2(elems, iType, null, null);
	}

	/**
	 * Find all elements of a certain type. Follows and searches descendant
	 * relationships.
	 * 
	 * @param elems the elements to start searching from
	 * @param iType the element type to find
	 * @param propName the property name to search for
	 * @param propValue the property value to search for
	 * @return an array of IXMLElements that match
	 */
	public static IXMLElement[] findType2(Object[] elems, int iType, String propName, String propValue) {
		// Same search and pre-order as findType, but the result array is typed.
		if (elems == null ) {
			return new IXMLElement[0];
		}
		List<Object> typeMatches = new ArrayList<Object>();
		for (int i = 0; i < elems.length; i++) {
			IXMLElement elem = (IXMLElement) elems[i];
			if (elem != null) {
				if (iType == iUNSUPPORTED || iType == elem.getType()) {
					if (propName != null && propValue != null) {
						String value = elem.getProperty(propName);
						if (propValue.equals(value)) {
							typeMatches.add(elem);
						}
					}
					else {
						typeMatches.add(elem);
					}
				}
				if (elem.hasChildren()) {
					IXMLElement[] childTypes = IXMLElement.findType2(elem.getChildren(), iType, propName, propValue);
					for (int j = 0; j < childTypes.length; j++) {
						typeMatches.add(childTypes[j]);
					}
				}
			}
		}
		IXMLElement[] result = new IXMLElement[typeMatches.size()];
		typeMatches.toArray(result);
		return result;
	}

	/**
	 * Get the first element that matches an element type and property name and
	 * property value. Follows and searches descendant relationships.
	 * 
	 * @param elem the element to search
	 * @param elemType the type of element to match
	 * @param propName the property name to match
	 * @param propValue the property value to match
	 * @return first IXMLElement match, or null if no match
	 */
	public static IXMLElement findTypePropertyMatch(Object elem, int elemType, String propName,
			String propValue) {
		return findTypePropertyMatch(new Object[] { elem }, elemType, propName, propValue);
	}

	/**
	 * Get the first element that matches an element type and property name and
	 * property value. Follows and searches descendant relationships.
	 * 
	 * @param elems the element to search
	 * @param elemType the type of element to match
	 * @param propName the property name to match
	 * @param propValue the property value to match
	 * @return first IXMLElement match, or null if no match
	 */
	public static IXMLElement findTypePropertyMatch(Object[] elems, int elemType, String propName,
			String propValue) {
		IXMLElement myChild = null;
		// The whole tree is collected before the first pre-order hit is taken.
		Object[] myChildren = IXMLElement.findType(elems, elemType, propName, propValue);
		if (myChildren.length > 0) {
			myChild = (IXMLElement) myChildren[0];
		}
		return myChild;
	}
	
	/**
	 * Get all elements that match an element type and property name and property
	 * value. Follows and searches descendant relationships.
	 * 
	 * @param elems the element to search
	 * @param elemType the type of element to match
	 * @param propName the property name to match
	 * @param propValue the property value to match
	 * @return all IXMLElement matches
	 */
	public static IXMLElement[] findTypePropertyMatches(Object[] elems, int elemType, String propName,
			String propValue) {
		IXMLElement[] result;
		Object[] myChildren = IXMLElement.findType(elems, elemType, propName, propValue);
		result = new IXMLElement[myChildren.length];
		for (int i = 0; i < myChildren.length; i++) {
			if (myChildren[i] instanceof IXMLElement) {
				result[i] = (IXMLElement) myChildren[i];
			}
		}
		return result;
	}

	/**
	 * Check to see if the VALUE is one of the VALUES contained in the assigned
	 * value list.
	 * 
	 * @param assignedValues a list of valid values
	 * @param value the value to check
	 * @return true if VALUE within VALUES, false otherwise
	 */
	protected static boolean isSupported(String[] assignedValues, String value) {
		boolean match = false;
		for (int i = 0; i < assignedValues.length; i++) {
			// Case-insensitive; value must not be null.
			if (value.equalsIgnoreCase(assignedValues[i])) {
				match = true;
				break;
			}
		}
		return match;
	}

	/**
	 * Called to serialize a list of elements
	 * 
	 * @param xmlElements An array of IXMLElements
	 * @return an XML string
	 */
	public static String toXML(Object[] xmlElements) {
		return toXML(xmlElements, new ArrayList<String>());
	}

	/**
	 * Called to serialize a list of elements
	 * 
	 * @param xmlElements An array of IXMLElements
	 * @param skipList a list of property types that are not to be serialized out
	 * @return the serialized XML text
	 */
	public static String toXML(Object[] xmlElements, List<String> skipList) {
		StringBuilder builder = new StringBuilder();
		// Null or empty input gives an empty string.
		if (xmlElements != null && xmlElements.length > 0) {
			for (int i = 0; i < xmlElements.length; i++) {
				IXMLElement xmlElement = (IXMLElement) xmlElements[i];
				if (xmlElement != null) {
					String xmlString = xmlElement.serialize(skipList);
					builder.append(xmlString);
				}
				// One newline per array slot, including null slots.
				builder.append('\n');
			}
		}
		return builder.toString();
	}

	/**
	 * Constructor
	 * 
	 * @param elemTypeStr the string type of this element
	 */
	public IXMLElement(String elemTypeStr) {
		// The type is resolved lazily by getType(String[]) and cached in myType.
		myType = iUNSUPPORTED;
		myParent = null;
		myDecl = null;
		myTypeString = elemTypeStr;
		children = null;
	}

	/**
	 * Add a new child to this parent element
	 * 
	 * @param child the new child
	 */
	public void addChild(IXMLElement child) {
		// The list is created on first use. Duplicates are allowed, and the child's parent field
		// is not set here.
		if (children == null) {
			children = new ArrayList<IXMLElement>();
		}
		children.add(child);
	}

	/**
	 * Remove the child from this parent element
	 * 
	 * @param child the child to remove
	 */
	public void removeChild(IXMLElement child) {
		if (children != null) {
			// By identity: two elements with the same properties are equal as Hashtables.
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) == child) {
					children.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Find all children of this element that match the elemType.
	 * 
	 * @param elemType the type of element to match
	 * @return an array of objects that point to the child
	 */
	public Object[] findChildType(int elemType) {
		// Only direct children are examined, not deeper descendants.
		List<Object> typeMatches = new ArrayList<Object>();
		Object[] currentChildren = getChildren();
		for (int i = 0; i < currentChildren.length; i++) {
			IXMLElement child = (IXMLElement) currentChildren[i];
			if (child.getType() == elemType) {
				typeMatches.add(child);
			}
		}
		return typeMatches.toArray();
	}

	/**
	 * Search the parent elements to see if one of them matches the type. If so,
	 * return the element otherwise return null. Follows and searches ancestor
	 * relationships.
	 * 
	 * @param elemType The parent type to match
	 * @return the IXMLElement to match on
	 */
	public IXMLElement findParentType(int elemType) {
		// This element itself counts as a match before any ancestor is tried.
		if (this.getType() == elemType) {
			return this;
		}
		else {
			IXMLElement parent = this.getParent();
			if (parent != null) {
				return parent.findParentType(elemType);
			}
		}
		return null;
	}

	/**
	 * Search going down the tree until you find a suitable match for "propertyName"
	 * 
	 * @param propertyName the name of the property to match
	 * @return a string value of the property found
	 */
	public String findProperty(String propertyName) {
		// Only this element and its direct children are searched. The first child, in list order,
		// that holds the key wins.
		String propertyValue = this.getProperty(propertyName);
		if (propertyValue == null) {
			Object[] currentChildren = this.getChildren();
			for (int i = 0; i < currentChildren.length; i++) {
				IXMLElement child = (IXMLElement) currentChildren[i];
				propertyValue = child.getProperty(propertyName);
				if (propertyValue != null) {
					return propertyValue;
				}
			}
		}
		return propertyValue;
	}

	/**
	 * Search going down the tree until you find a suitable match for "propertyName"
	 * 
	 * @param propertyName the name of the property to match
	 * @param defaultValue the default value to use if a property is not found
	 * @return an int value of the property found
	 */
	public int findProperty(String propertyName, int defaultValue) {
		String propertyValue = findProperty(propertyName);
		int result = defaultValue;
		try {
			// Accepts decimal or a lower-case "0x" hex prefix: "31" and "0x1F" both give 31. A
			// missing key or malformed text gives defaultValue.
			result = intValue(propertyValue, defaultValue);
		} catch (NumberFormatException e) {
			// just return the default value
		}
		return result;
	}

	/**
	 * Get an array of children nodes
	 * 
	 * @return an object array of children nodes
	 */
	public Object[] getChildren() {
		if (children == null) {
			return new Object[] {};
		}
		// Returns a fresh array, so changing it does not alter the children list.
		return children.toArray();
	}

	/**
	 * Get the declaration element.
	 * 
	 * @return the declaration element.
	 */
	public IXMLElement getDecl() {
		return myDecl;
	}

	/**
	 * Get the parent element.
	 * 
	 * @return the parent element.
	 */
	public IXMLElement getParent() {
		return myParent;
	}

	/**
	 * Get the property matching the specified property name.
	 * 
	 * The key is converted to lower case.
	 */
	public String getProperty(String key) {
		// Keys are matched in lower case. A key stored through put in mixed case is never found
		// here. A null key throws.
		return super.getProperty(key.toLowerCase());
	}

	/**
	 * Return the property value for property name given a property name. If the
	 * property value is not found or is not the correct format, use the default
	 * value.
	 * 
	 * @param key the property name
	 * @param defaultValue the default value to use.
	 * @return the property value of the property name
	 */
	public boolean getProperty(String key, boolean defaultValue) {
		String propertyValue = getProperty(key);
		if (propertyValue == null) {
			return defaultValue;
		}
		// Only a missing key yields defaultValue. Any present value other than "true" (ignoring
		// case) gives false.
		return Boolean.parseBoolean(propertyValue);
	}

	/**
	 * Return the property value for property name given a property name. If the
	 * property value is not found or is not the correct format, use the default
	 * value.
	 * 
	 * @param key the property name
	 * @param defaultValue the default value to use.
	 * @return the property value of the property name
	 */
	public int getProperty(String key, int defaultValue) {
		String propertyValue = getProperty(key);
		int result = defaultValue;
		try {
			// Values outside int range also throw NumberFormatException and fall back:
			// "0xFFFFFFFF" gives defaultValue here but 4294967295 from the long variant.
			result = intValue(propertyValue, defaultValue);
		} catch (NumberFormatException e) {
			// just return the default value
		}
		return result;
	}

	/**
	 * Return the property value for property name given a property name. If the
	 * property value is not found or is not the correct format, use the default
	 * value.
	 * 
	 * @param key the property name
	 * @param defaultValue the default value to use.
	 * @return the property value of the property name
	 */
	public long getProperty(String key, long defaultValue) {
		String propertyValue = getProperty(key);
		long result = defaultValue;
		try {
			result = longValue(propertyValue, defaultValue);
		} catch (NumberFormatException e) {
			// just return the default value
		}
		return result;
	}

	/**
	 * Get the property matching the specified property name, or the default
	 * value if it is not set.
	 * 
	 * The key is converted to lower case.
	 */
	public String getProperty(String key, String defaultValue) {
		String value = this.getProperty(key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Get the text for this XML element.
	 */
	public String getText() {
		// The result is a copy of the type string.
		return new String(getTypeString());
	}
	
	/**
	 * Get the specific property text for this XML element. 
	 * Returns 'unknown' if the property is not found.
	 */
	public String getText(String prop) {
		return getProperty(prop, UNKNOWN);
	}

	/**
	 * Get the element type associated with this element.
	 * 
	 * @return int the type of the element.
	 */
	abstract public int getType();

	/**
	 * Get the type assigned to a specific element. This is done by checking for it
	 * within a list of known (scalar type) values.
	 * 
	 * @param typeList the list of types to check against
	 * @return the type of the node
	 */
	protected int getType(String[] typeList) {
		// The result is cached only once resolved. After that, a different typeList is ignored,
		// while an unresolved -1 is looked up again on every call.
		if (myType == iUNSUPPORTED) {
			String elemType = this.getTypeString();
			for (int i = 0; i < typeList.length; i++) {
				// The first case-insensitive match wins, and its index becomes the type.
				if (elemType.equalsIgnoreCase(typeList[i])) {
					myType = i;
					break;
				}
			}
			if (myType == iUNSUPPORTED) {
				// "attributes" is recognized only when it is not itself in typeList.
				if (elemType.equalsIgnoreCase(sT_ATTRIBUTES)) {
					myType = iT_ATTRIBUTES;
				}
			}
		}
		return myType;
	}

	/**
	 * Get the type of the node as a string. This value was assigned during the
	 * initial creation of the element.
	 * 
	 * @return the string associated with the type of element.
	 */
	public String getTypeString() {
		return myTypeString;
	}

	/**
	 * Does this element have children.
	 * 
	 * @return true - has children descendant, false otherwise
	 */
	public boolean hasChildren() {
		if (children != null && children.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Convert a string to an integer
	 * 
	 * @param string to convert
	 * @param defaultValue if the string is null, return this value
	 * @return int
	 */
	private int intValue(String string, int defaultValue) {
		if (string == null) {
			return defaultValue;
		}
		// "0X" is not treated as hex. "0x" on its own leaves an empty string, which throws
		// NumberFormatException; callers catch it.
		if (string.startsWith(sHEX)) {
			return Integer.valueOf(string.substring(2), 16).intValue();
		}
		return Integer.valueOf(string).intValue();
	}

	/**
	 * Convert a string to an long
	 * 
	 * @param string to convert
	 * @param defaultValue if the string is null, return this value
	 * @return long
	 */
	private long longValue(String string, long defaultValue) {
		if (string == null) {
			return defaultValue;
		}
		if (string.startsWith(sHEX)) {
			return Long.valueOf(string.substring(2), 16).longValue();
		}
		return Long.valueOf(string).longValue();
	}

	/**
	 * Called to set a new key and value. If the value is null, then the key and
	 * entry are removed.
	 * 
	 * @param key the property name
	 * @param value the property value new value
	 */
	public Object put(Object key, Object value) {
		// Hashtable rejects null values, so null here removes the key instead and returns the
		// previous value. setProperty reaches this override too, so setProperty(key, null) also
		// removes the key.
		if (value == null) {
			Object prev = super.get(key);
			super.remove(key);
			return prev;
		}
		else {
			return super.put(key, value);
		}
	}

	public String serialize() {
		return serialize(new ArrayList<String>());
	}

	/**
	 * Called to serialize an element
	 * 
	 * @param skipList list of properties not to serialize
	 * @return String that represents this element in XML format
	 */
	public String serialize(List<String> skipList) {
		// A null skipList fails the assertion here rather than deeper in serializeProperties.
		Assert.isNotNull(skipList);
		XMLMemento xmlRoot = XMLMemento.createWriteRoot(getTypeString());
		String myText = serializeProperties(xmlRoot, skipList);
		Object[] myChildren = this.getChildren();
		for (int i = 0; i < myChildren.length; i++) {
			IXMLElement child = (IXMLElement) myChildren[i];
			child.serialize(xmlRoot, skipList);
		}
		if (myText != null) {
			xmlRoot.putTextData(myText.trim());
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The writer encodes and stream.toString() decodes as UTF-8, so the two agree. A failed
		// save leaves whatever was written so far.
		Writer writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
		try {
			xmlRoot.save(writer);
		} catch (IOException e) {
		}
		String result = stream.toString(StandardCharsets.UTF_8);
		try {
			writer.close();
			stream.close();
		} catch (Exception e) {
		}
		return result;
	}

	public String serialize(IMemento parent) {
		return serialize(parent, new ArrayList<String>());
	}

	/**
	 * Called to serialize an element under a parent memento
	 * 
	 * @param parent the value to put it under
	 * @param skipList list of properties not to include
	 * @return the type string of the current element
	 */
	public String serialize(IMemento parent, List<String> skipList) {
		String id = getTypeString();
		// This compares case-sensitively, unlike the type lookup. An "attributes" element gets no
		// node of its own: its properties go onto the parent, and its children and text are
		// dropped.
		if (!id.equals(sT_ATTRIBUTES)) {
			IMemento child = parent.createChild(id);
			String myText = serializeProperties(child, skipList);
			Object[] myChildren = getChildren();
			for (int i = 0; i < myChildren.length; i++) {
				IXMLElement childElement = (IXMLElement) myChildren[i];
				childElement.serialize(child, skipList);
			}
			if (myText != null) {
				child.putTextData(myText);
			}
		} else {
			serializeProperties(parent, skipList);
		}
		return id;
	}

	/**
	 * Called to serialize the properties of this element
	 * 
	 * @param parent the memento parent node
	 * @param skipList a list of properties to skip
	 * @return the text value of the current node
	 */
	private String serializeProperties(IMemento parent, List<String> skipList) {
		String ret = null;
		Enumeration<?> e = this.propertyNames();
		while (e.hasMoreElements()) {
			String property = (String) e.nextElement();
			// skipList is compared case-sensitively against the stored keys, which setProperty
			// keeps in lower case.
			if (skipList.contains(property)) {
				continue;
			}
			String value = this.getProperty(property);
			// Character data becomes the element's text rather than an attribute. It is checked
			// before the internal-prefix test.
			if (property.equalsIgnoreCase(sP_CHARACTERS)) {
				ret = value.trim();
				continue;
			}
			if (property.startsWith(sP_INTERNAL_PREFIX)) {
				continue;
			}
			parent.putString(property, value);
		}
		// Null when there is no character data, so callers then add no text.
		return ret;
	}
	
	/**
	 * Called to set the declaration element for this element.
	 * 
	 * @param decl element declaration
	 */
	public void setDecl(IXMLElement decl) {
		myDecl = decl;
	}

	/**
	 * Called to set the parent-child relationship for this element.
	 * 
	 * @param elem the parent element
	 */
	public void setParentRelationship(IXMLElement elem) {
		// Previous parents are not detached. Each call appends this element to the new parent's
		// children again.
		myParent = elem;
		if (myParent != null) {
			myParent.addChild(this);
		}
	}

	/**
	 * Set a property. The property name will be converted to all lower-case within
	 * this method.
	 * 
	 * @param key the property name
	 * @param value the property value
	 */
	public Object setProperty(String key, String value) {
		// Lower-casing keys here and in getProperty keeps lookups case-insensitive.
		return super.setProperty(key.toLowerCase(), value);
	}

	/**
	 * Return the string version of this element.
	 */
	public String toString() {
		return toString(true);
	}
	
	/**
	 * Return the string version of this element with an option to exclude type in string version. 
	 * @param includeType - true to include type, false to exclude.
	 * @return A string that represents this IXMLElement.
	 */
	public String toString(boolean includeType) {
		StringBuilder builder = new StringBuilder();
		if (includeType) {
			builder.append(myTypeString);
			builder.append(':');
		}
		String separator = EMPTY_STRING;
		// Properties follow hashtable enumeration order, not insertion order.
		for (Enumeration<?> e = this.propertyNames(); e.hasMoreElements();) {
			String property = (String) e.nextElement();
			// Character data is left out of the string form
			if (property.equalsIgnoreCase(sP_CHARACTERS)) {
				continue;
			}
			String value = this.getProperty(property);
			builder.append(separator);
			builder.append(property);
			builder.append('=');
			builder.append(value);
			separator = ", "; //$NON-NLS-1$
		}
		return builder.toString();
	}
}
