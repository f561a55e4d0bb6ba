/*
 * JAXB registry that creates the index root element object.
 */
package com.fenvavio.utils.general.index.xml;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Index createIndex() {
        return new Index();
    }
}
