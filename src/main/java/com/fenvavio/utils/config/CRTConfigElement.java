/*
 * XML node type for the configuration file; the set of element names it knows grows as the parser
 * asks about them. isSupported accepts and records every name, and getType resolves an element
 * against a snapshot of that list.
 */
package com.fenvavio.utils.config;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import java.util.ArrayList;

public class CRTConfigElement extends AbstractXMLElement {

	protected static final long serialVersionUID = -1L;

	public static final String sT_CONFIGURATION = "configuration"; 
	public static final String sT_CONFIG = "config"; 

	public static final String[] connElementProperties = new String[] {
		"plugin",
		"id"
	};

	public static final String sP_PLUGIN = connElementProperties [0];
	public static final String sP_ID = connElementProperties [1];

	private static ArrayList<String> supportedElements = new ArrayList<String>();

	/**
	 * Always returns true, so no element is rejected; each name is stored once.
	 */
	public static boolean isSupported(String elementName) {
		if (!supportedElements.contains(elementName))
			supportedElements.add(elementName);
		return true;
	}

	private String[] elementList = null;

	public CRTConfigElement(String name) {
		super(name);
	}

	public int getType() {
		// The snapshot is cached per instance, so names registered after this element's first call
		// are not seen by it.
		if (elementList == null) {
			elementList = new String[supportedElements.size()];
			supportedElements.toArray(elementList);
		}
		return getType(elementList);
	}
}
