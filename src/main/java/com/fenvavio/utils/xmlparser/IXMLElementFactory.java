/*
 * Contract for an object that decides which XML element names are supported, ignored or renamed
 * and creates AbstractXMLElement instances for them. It also supplies streams and flags, and holds
 * the resulting root array.
 */
package com.fenvavio.utils.xmlparser;

import java.io.InputStream;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public interface IXMLElementFactory {
    /**
     * The flag values are distinct bits, so getParserFlags can combine them: fHandleDecls |
     * fVerbose is 5, and fNone means no flags.
     */
    int fNone = 0;
    int fHandleDecls = 1;
    int fExpandAttributes = 2;
    int fVerbose = 4;

    boolean elementSupported(String elementName);

    boolean expandAttribute(String attributeName, AbstractXMLElement attributeDef, AbstractXMLElement element);

    String getID();

    int getParserFlags();

    Object[] getRoot();

    boolean ignoreElement(String elementName, Attributes atts);

    boolean ignoreUnsupported(String name);

    String mapElementName(String elementName);

    AbstractXMLElement newElement(String elementName);

    void setRoot(Object[] root);

    InputStream filterStream(InputStream stream);

    InputStream getStream(String uri);

    void setCurrentFile(String filename);

    String getCurrentFile();
    
    boolean useCache();
    
    XMLIncludeFilter getIncludeFilter(XMLReader xr, URL include);
}
