package com.fenvavio.utils.general.index.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element index holding a list of link strings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "link" })
@XmlRootElement(name = "index")
public class Index {

    @XmlElement(required = true)
    protected List<String> link;

    /** Gets the value of the link property.
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     */
    public List<String> getLink() {
        // Created lazily so the getter never returns null. Callers add to this live list, since
        // there is no setter.
        if (link == null) {
            link = new ArrayList<String>();
        }
        return this.link;
    }

}
