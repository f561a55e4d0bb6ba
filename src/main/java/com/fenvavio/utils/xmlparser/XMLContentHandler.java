/*
 * Builds an element tree from SAX callbacks by asking an IXMLElementFactory to create, name-map,
 * filter and expand elements. When the factory's flags ask for it, it also builds a separate tree
 * of DTD element and attribute declarations. startElement pushes the current element on rootStack
 * and makes a new child of it, characters appends text to that element, and endElement pops back
 * to the parent, so the stack tracks the open elements that were not skipped. startDocument must
 * run before startElement because it creates the stack; the first element created becomes the root
 * returned by getRoot.
 */
package com.fenvavio.utils.xmlparser;

import com.fenvavio.utils.general.Reporter;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

public class XMLContentHandler extends DefaultHandler2 {
	private static final String myName = XMLContentHandler.class.getSimpleName();
	
	private static final String EMPTY_STRING = "";
	private final IXMLElementFactory factory;
	/**
	 * Read once from the factory's flag bits in the constructor: handleDecls attaches the matching
	 * elementDecl to each new element, and expandAttributes lets the factory turn an attribute
	 * into a child element.
	 */
	private final boolean handleDecls, expandAttributes;
	private Locator locator;
	
	private Stack<AbstractXMLElement> rootStack = null;
	/**
	 * model is the element that currently receives attributes and text; curDecl is the latest
	 * elementDecl, which attributeDecl uses as its parent.
	 */
	private AbstractXMLElement rootClass = null, declRoot = null, model = null, curDecl;
 	/**
 	 * Holds the unsupported element names already reported, so each name is reported once for the
 	 * life of this handler.
 	 */
 	private Set<String> reported = null;
    private String parseFilename;
  
    public XMLContentHandler(IXMLElementFactory factory) {
		this.factory = factory;
		int flags = factory.getParserFlags();
		handleDecls = (flags & IXMLElementFactory.fHandleDecls) != 0;
		expandAttributes = (flags & IXMLElementFactory.fExpandAttributes) != 0;
	}
  
	@Override
	public void attributeDecl(String elementName, String attributeName, String type, 
							  String defaultValue, String value) throws SAXException {
		// An attribute declaration is kept only when the latest elementDecl declared the same
		// element name; otherwise it is reported with the current location and dropped.
		if (curDecl == null || curDecl.getProperty(elementName) == null) {
		    Reporter.reportError(myName, "Missing elementDecl: " + elementName + getLocation());
		} else {
			AbstractXMLElement ipe = newDecl("attributeDecl"); //$NON-NLS-1$
			ipe.setParentRelationship(curDecl);
			ipe.setProperty(attributeName, type);
			ipe.setProperty("default", defaultValue); //$NON-NLS-1$
			ipe.setProperty("value", value); //$NON-NLS-1$
		}
    }
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text before the first element, or after the root has closed and model was popped back to
		// null, is ignored.
		if (model == null) return;
		if (!factory.ignoreElement(null, null)) {
			String chars = new String(ch, start, length);
			String key = null;
			try {
				key = "characters"; //$NON-NLS-1$
				// SAX may split one text run over several calls, so each chunk is appended to the
				// "characters" property rather than replacing it.
				String curChars = model.getProperty(key, EMPTY_STRING);
				model.setProperty(key, curChars.concat(chars));
			} catch (Exception e) {
				throw new SAXException(msgFromException("characters:", e), e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void elementDecl(String name, String model) throws SAXException {
		// newDecl has to run first, since it creates declRoot lazily and the next line attaches to
		// it.
		AbstractXMLElement ipe = newDecl("elementDecl"); //$NON-NLS-1$
		ipe.setParentRelationship(declRoot);
		ipe.setProperty(name, model);
		curDecl = ipe;
	}
	
	@Override
	public void endDocument() {
		
	}
	
	@Override
	public void endElement(String uri, String name, String qName) {
		if (rootStack == null || rootStack.empty()) return;
		// Skip the same elements as startElement, which pushed nothing for them.
		name = factory.mapElementName(name);
		if (!factory.elementSupported(name) && factory.ignoreUnsupported(name)) return;
		if (factory.ignoreElement(name, null)) return;
		// Popping restores the parent that startElement pushed, so model again points at the
		// enclosing element, or at null after the root closes.
		model = rootStack.pop();
	}

	@Override
	public void error(SAXParseException ex) {
		handleSAXException(ex);
	}

	@Override
	public void externalEntityDecl(String name, String publicID, String systemID) throws SAXException {
		
	}

	@Override
	public void fatalError(SAXParseException ex) {
		handleSAXException(ex);
	}
	
	/**
	 * Depth-first, pre-order search that returns the first node whose type matches
	 * case-insensitively and which has a property named name, or null if there is none.
	 */
	private AbstractXMLElement findDecl(AbstractXMLElement ipe, String type, String name) {
		if (ipe.getTypeString().equalsIgnoreCase(type) && 
			ipe.getProperty(name) != null)
			return ipe;
		
		for (Object rawKid : ipe.getChildren()) {
			AbstractXMLElement kid = (AbstractXMLElement)rawKid;
			AbstractXMLElement found = findDecl(kid, type, name);
			if (found != null)
				return found;
		}
		
		return null;
	}
		
	private AbstractXMLElement findDecl(String type, String name) {
		if (declRoot == null) {
			return null;
		} else {
			return findDecl(declRoot, type, name);
		}	
	}
	
	private String getLineCol(SAXParseException ex) {
		return String.format(Messages.getString("XMLContentHandler.2"),  //$NON-NLS-1$
			ex.getLineNumber(), ex.getColumnNumber());	
	}
	
	/**
	 * Builds a suffix such as " at (file:/a.xml:12,5)" from the locator, falling back to the
	 * public ID and then to no ID, as in " at (12,5)"; without a locator it is empty.
	 */
	private String getLocation() {
		String location = EMPTY_STRING;
		if (locator != null) {
			String sysId = locator.getSystemId();
			if (sysId == null) sysId = locator.getPublicId();
			if (sysId == null) sysId = EMPTY_STRING; else sysId += ":"; //$NON-NLS-1$
			location = String.format(" at (%s%d,%d)", //$NON-NLS-1$
					sysId, locator.getLineNumber(), locator.getColumnNumber());
		}
		return location;
	}
	
	/**
	 * Wrapped in an array, so it can be handed directly to XMLElementContentProvider.getElements
	 * as viewer input.
	 */
	public Object[] getRoot() {
		return new Object[] { rootClass };
	}

	/**
	 * Shared by warning, error and fatalError: each is logged at ERROR severity with its line and
	 * column and the file set by setErrorFile, or "stream" if none was set, and is not rethrown
	 * from here.
	 */
	public void handleSAXException(SAXParseException ex) {
			Reporter.log(new Status(IStatus.ERROR, myName, 
		   			String.format(Messages.getString("XMLContentHandler.1"), //$NON-NLS-1$
		   			getLineCol(ex), parseFilename == null ? "stream" : parseFilename, ex) + "on " + ex.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void internalEntityDecl(String name, String value) throws SAXException {
		
	}

	/**
	 * Joins the handler name, the exception message, the caller tag and the location in that
	 * order, with no separators added.
	 */
	private String msgFromException(String msg, Exception e) {
		return myName + e.getMessage() + msg + getLocation();
	}

	private AbstractXMLElement newDecl(String type) {
		AbstractXMLElement ipe = factory.newElement(type);
		if (declRoot == null) {
			declRoot = factory.newElement("decl_root"); //$NON-NLS-1$
		}
		return ipe;
	}
	
	/**
	 * Every element, including those created for expanded attributes, goes through here, but only
	 * the first one becomes rootClass.
	 */
	private AbstractXMLElement newElement(String name) {
		AbstractXMLElement ipe = factory.newElement(name);
		if (rootClass == null) {
			rootClass = ipe;
		}
		return ipe;
	}

	@Override
	public void notationDecl(String name, String publicID, String systemID) {
		
	}

	private void reportUnsupported(String name) {
		if (reported == null) reported = new HashSet<String>();
		if (reported.contains(name)) return;
		reported.add(name);
	    Reporter.reportError(myName, 
	    		String.format(Messages.getString("XMLContentHandler.0"),  //$NON-NLS-1$
	    					  name, getLocation()));
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;		
	}
	
	public void setErrorFile(String file) {
		parseFilename = file;
	}

	@Override
	public void startDocument() {
		if (rootStack == null) {
			rootStack = new Stack<AbstractXMLElement>();
		}
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
		// The mapped name is what gets checked and stored here and matched again in endElement, so
		// the mapping must give the same result for start and end tags.
		name = factory.mapElementName(name);
		boolean elementSupported = factory.elementSupported(name);
		if (!elementSupported) {
			if (factory.ignoreUnsupported(name)) 
				return;
			else {
			  reportUnsupported(name);
			  // Report, but attempt basic processing.
			}
		}
		if (factory.ignoreElement(name, atts)) 
			return;
		// The previous model is pushed even when it is null at the root, so the pop in endElement
		// restores it and the root is attached to a null parent.
		rootStack.push(model);
		model = newElement(name);
		model.setParentRelationship(rootStack.peek());
		if (handleDecls) model.setDecl(findDecl("elementDecl", name)); //$NON-NLS-1$
		for (int i = 0; i < atts.getLength(); i++) {
			String key = null, val = null;
			try {
				boolean expand = false;
				key = atts.getQName(i);
				val = atts.getValue(i);
				// Attribute lookups use the qualified name, and the decl tree is searched for any
				// attributeDecl with that name, not only one tied to this element.
				if (expandAttributes) {
					AbstractXMLElement attr = findDecl("attributeDecl", key); //$NON-NLS-1$
					expand = factory.expandAttribute(key, attr, model);
				}
				// An expanded attribute becomes an "attributes" child of the element that holds
				// the single key/value pair; otherwise it is stored as a property of the element
				// itself.
				if (expand) {
					AbstractXMLElement ipe = newElement("attributes"); //$NON-NLS-1$
					ipe.setParentRelationship(model);
					ipe.setProperty(key, val);
					if (handleDecls) ipe.setDecl(findDecl("elementDecl", key)); //$NON-NLS-1$
				} else {
					model.setProperty(key, val);
				}
			} catch (Exception e) {
				throw new SAXException(msgFromException("startElement:", e), e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
		
	}

	@Override
	public void warning(SAXParseException ex) {
		handleSAXException(ex);
	}

	/**
	 * Drops both trees and the stack; the next startDocument then creates a fresh stack.
	 */
	public void terminate() {
		rootClass = null;
		declRoot = null;
		rootStack = null;
	}

}
