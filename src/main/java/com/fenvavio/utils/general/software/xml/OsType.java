/*
 * Maps the three operating system names used in XML to enum constants for JAXB binding, and back
 * again through value() and fromValue.
 */
package com.fenvavio.utils.general.software.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Simple type osType: the operating system a urlLocation applies to.
 */
@XmlType(name = "osType")
@XmlEnum
public enum OsType {

    @XmlEnumValue("windows")
    WINDOWS("windows"),
    @XmlEnumValue("linux")
    LINUX("linux"),
    @XmlEnumValue("macosx")
    MACOSX("macosx");
    private final String value;

    OsType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML string exactly and case-sensitively. Any other value, null included, throws
     * IllegalArgumentException with that value as its message.
     */
    public static OsType fromValue(String v) {
        for (OsType c: OsType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
