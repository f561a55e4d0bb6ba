package com.fenvavio.utils.bfutils;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;

/**
 * This class represents an XML element for KS values.
 */
public class KSElement
	extends AbstractXMLElement
{
	protected static final long serialVersionUID = -1L;

	/**
	 * Position in this list is the type number returned by getType, so System must stay at index 0
	 * to match TYPE_SYSTEM.
	 */
	private static final String elementList[] = { "System" };

	/**
	 * Element type = System
	 */
	public static final int TYPE_SYSTEM = 0;

	/**
	 * Matching ignores case, and a null name gives false.
	 */
	public static boolean isSupported (final String name) {
		for (final String element : elementList) {
			if (element.equalsIgnoreCase(name)) {
				return true;
			}
		}

		return false;
	}

	public KSElement (final String typeString) {
		super(typeString);
	}

	/**
	 * get an integer indicating the type of Element.
	 * @return the index of the element name in the supported element list
	 */
	@Override
	public int getType () {
		return getType(KSElement.elementList);
	}

}
