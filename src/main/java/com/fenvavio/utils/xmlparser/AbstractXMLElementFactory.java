/*
 * Gives IXMLElementFactory implementations default behaviour: no attribute expansion, streams
 * passed through unchanged, no current file or extra streams, no parser flags, no element ignored
 * or renamed, and no caching. The root array set through setRoot is the only state it keeps.
 * Subclasses still provide elementSupported, getID and newElement.
 */
package com.fenvavio.utils.xmlparser;

import java.io.InputStream;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public abstract class AbstractXMLElementFactory implements IXMLElementFactory {
    
    private Object[] root;
    
    public abstract boolean elementSupported(String elementName);
    
    public abstract String getID();

    public boolean expandAttribute(String attributeName, AbstractXMLElement attributeDef, AbstractXMLElement element) {
        return false;
    }

    public InputStream filterStream(InputStream stream) {
        return stream;
    }

    public String getCurrentFile() {
        return null;
    }

    public int getParserFlags() {
        return 0;
    }

    public Object[] getRoot() {
        return root;
    }

    public InputStream getStream(String uri) {
        return null;
    }

    public boolean ignoreElement(String elementName, Attributes atts) {
        return false;
    }

    public boolean ignoreUnsupported(String elementName) {
        return false;
    }

    public String mapElementName(String elementName) {
        return elementName;
    }

    public void setCurrentFile(String filename) {
        return;
    }

    public void setRoot(Object[] root) {
        this.root = root;
    }

    public boolean useCache() {
        return false;
    }

    /**
     * Each call creates a new XMLIncludeFilter bound to this factory.
     */
    public XMLIncludeFilter getIncludeFilter(XMLReader xr, URL include) {
        return new XMLIncludeFilter(xr, include, this);
    }


}
