/*
 * Parser callbacks for the configuration file. The factory creates a CRTConfigElement for every
 * element name and passes names and streams through unchanged. It ignores no elements and turns
 * off caching and attribute expansion. It also keeps the top-level elements handed to setRoot, so
 * getRoot can return them afterwards. CRTConfigElementManager gives each parse a new instance.
 */
package com.fenvavio.utils.config;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.AbstractXMLElementFactory;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class CRTConfigElementFactory extends AbstractXMLElementFactory {

	private static final String factoryID = "com.fenvavio.config.connelement";
	/**
	 * Null until the parser calls setRoot.
	 */
	private Object[] root;

	public CRTConfigElementFactory() {
	}

	// @ see com.fenvavio.utils.xmlparser.IXMLElementFactory#elementSupported(java.lang.String)
	public boolean elementSupported(String theElement) {
		// Registers the name as a side effect; every name is accepted.
		return CRTConfigElement.isSupported(theElement);
	}

	public boolean expandAttribute(String attributeName, AbstractXMLElement attributeDef, AbstractXMLElement element) {
		return false;
	}

	public InputStream filterStream(InputStream currentStream) {
		return currentStream;
	}

	// @ see com.fenvavio.utils.xmlparser.IXMLElementFactory#getID()
	public String getID() {
		return factoryID;
	}

	public int getParserFlags() {
		return 0;
	}

	public String getCurrentFile() {
		return null;
	}

	public InputStream getStream(String entity) {
		return null;
	}

	// @ see com.fenvavio.utils.xmlparser.IXMLElementFactory#getRoot()
	public Object[] getRoot() {
		return root;
	}

	public boolean ignoreElement(String element, Attributes attributes) {
		return false;
	}

	public boolean ignoreUnsupported(String element) {
		return false;
	}

	public String mapElementName(String element) {
		return element;
	}

	public AbstractXMLElement newElement(String name) {
		return new CRTConfigElement(name);
	}

	public void setCurrentFile(String name) {
	}

	public void setRoot(Object[] parsed) {
		root = parsed;
	}

	public boolean useCache() {
		return false;
	}
}
