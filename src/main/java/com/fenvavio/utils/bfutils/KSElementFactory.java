package com.fenvavio.utils.bfutils;

import com.fenvavio.utils.xmlparser.AbstractXMLElement;
import com.fenvavio.utils.xmlparser.AbstractXMLElementFactory;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * The idea here is to create a piece of XML parsing created *specifically* for parsing the
 * KS configuration file 
 */
public class KSElementFactory
	extends AbstractXMLElementFactory
{
	/**
	 * Null until setRoot is called.
	 */
	private Object[] root;
	private static final String factoryID = "com.fenvavio.config.kselement";

	/**
	 * Override abstract method. Determine if an element is supported.
	 */
	@Override
	public boolean elementSupported (final String name) {
		// Only a System element is recognised, in any letter case.
		return KSElement.isSupported(name);
	}

	/**
	 * Override inherited method. We have nothing to expand here.
	 */
	@Override
	public boolean expandAttribute (final String attributeName, final AbstractXMLElement attributeDef, final AbstractXMLElement element) {
		return false;
	}

	/**
	 * Override abstract method. Return our specific factory ID.
	 */
	@Override
	public String getID () {
		return KSElementFactory.factoryID;
	}

	/**
	 * Override inherited method
	 */
	@Override
	public int getParserFlags () {
		return 0;
	}

	/**
	 * Return the root of the element hierarchy
	 */
	@Override
	public Object[] getRoot () {
		return root;
	}

	/**
	 * Determine if we are to ignore a specific Element
	 */
	@Override
	public boolean ignoreElement (final String name, final Attributes atts) {
		// Every element other than System is skipped, in line with ignoreUnsupported always
		// returning true.
		return !KSElement.isSupported(name);
	}

	/**
	 * Override to ignore unrecognized elements.
	 */
	@Override
	public boolean ignoreUnsupported (final String name) {
		return true;
	}

	/**
	 * Override to map element names.
	 */
	@Override
	public String mapElementName (final String name) {
		// Names pass through unchanged, so KSElement.isSupported sees them as written in the file.
		return name;
	}

	/**
	 * Return a new instance of a KSElement object, based on the type name
	 * 
	 * Override to return a specific class.
	 */
	@Override
	public AbstractXMLElement newElement (final String typeString) {
		return new KSElement(typeString);
	}

	/**
	 * Set the root of the element hierarchy.
	 */
	@Override
	public void setRoot (final Object[] root) {
		this.root = root;
	}

	/**
	 * Override to filter the stream, if desired.  The stream is returned unchanged.
	 */
	@Override
	public InputStream filterStream (final InputStream source) {
		return source;
	}

	@Override
	public InputStream getStream (final String href) {
		// No href is resolved; every call returns null.
		return null;
	}

	@Override
	public void setCurrentFile (final String filename) {
	}

	/**
	 * No current file is tracked: setCurrentFile discards its argument and this always returns
	 * null.
	 */
	@Override
	public String getCurrentFile () {
		return null;
	}

	@Override
	public boolean useCache () {
		return true;
	}

}
