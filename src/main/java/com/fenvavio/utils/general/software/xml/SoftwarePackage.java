package com.fenvavio.utils.general.software.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Root element softwarePackage. Child elements are written in propOrder sequence; formatVersion is
 * an attribute and stays outside that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "type",
    "version",
    "date",
    "description",
    "urlLocations",
    "minIdeVersion",
    "compatibility"
})
@XmlRootElement(name = "softwarePackage")
public class SoftwarePackage {

    // required only affects the generated schema. Unmarshalling without schema validation does not
    // reject a missing element, so any of these fields may still be null.
    @XmlElement(required = true)
    protected String type;
    @XmlElement(required = true)
    protected String version;
    // Mapped to xs:date, so only the calendar date part, with an optional timezone, is written.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar date;
    @XmlElement(required = true)
    protected String description;
    @XmlElement(required = true)
    protected UrlLocations urlLocations;
    @XmlElement(required = true)
    protected String minIdeVersion;
    @XmlElement(required = true)
    protected Compatibility compatibility;
    // Optional attribute, null when the document omits it.
    @XmlAttribute(name = "formatVersion")
    protected String formatVersion;

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the date property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     *
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     *
     */
    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the urlLocations property.
     *
     * @return possible object is {@link UrlLocations }
     *
     */
    public UrlLocations getUrlLocations() {
        return urlLocations;
    }

    /**
     * Sets the value of the urlLocations property.
     *
     * @param value
     *            allowed object is {@link UrlLocations }
     *
     */
    public void setUrlLocations(UrlLocations value) {
        this.urlLocations = value;
    }

    /**
     * Gets the value of the minIdeVersion property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMinIdeVersion() {
        return minIdeVersion;
    }

    /**
     * Sets the value of the minIdeVersion property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setMinIdeVersion(String value) {
        this.minIdeVersion = value;
    }

    /**
     * Gets the value of the compatibility property.
     *
     * @return possible object is {@link Compatibility }
     *
     */
    public Compatibility getCompatibility() {
        return compatibility;
    }

    /**
     * Sets the value of the compatibility property.
     *
     * @param value
     *            allowed object is {@link Compatibility }
     *
     */
    public void setCompatibility(Compatibility value) {
        this.compatibility = value;
    }

    /**
     * Gets the value of the formatVersion property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFormatVersion() {
        return formatVersion;
    }

    /**
     * Sets the value of the formatVersion property.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setFormatVersion(String value) {
        this.formatVersion = value;
    }

    // Wrapper for the repeated urlLocation elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "urlLocation" })
    public static class UrlLocations {

        @XmlElement(required = true)
        protected List<UrlLocation> urlLocation;

        // Created lazily like the other list getters, so it never returns null. Callers edit the
        // live list, since there is no setter.
        public List<UrlLocation> getUrlLocation() {
            if (urlLocation == null) {
                urlLocation = new ArrayList<UrlLocation>();
            }
            return this.urlLocation;
        }

        // One urlLocation element: its text becomes value and its os attribute becomes an OsType.
        // os is null when the attribute is absent.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "value" })
        public static class UrlLocation {

            // XmlValue maps the element's text, so this element carries no child elements.
            @XmlValue
            protected String value;
            @XmlAttribute(name = "os")
            protected OsType os;

            /**
             * Gets the value of the value property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setValue(String value) {

                this.value = value;
            }

            /**
             * Gets the value of the os property.
             *
             * @return possible object is {@link OsType }
             *
             */
            public OsType getOs() {
                return os;
            }

            /**
             * Sets the value of the os property.
             *
             * @param value
             *            allowed object is {@link OsType }
             *
             */
            public void setOs(OsType value) {
                this.os = value;
            }

        }

    }

    // Wrapper for the repeated match elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "match" })
    public static class Compatibility {

        @XmlElement(required = true)
        protected List<Match> match;

        // Lazily created, never null, and edited in place since there is no setter.
        public List<Match> getMatch() {
            if (match == null) {
                match = new ArrayList<Match>();
            }
            return this.match;
        }

        // Carries attributes only and no content. Each of the four fields is null when its
        // attribute is missing.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Match {

            @XmlAttribute(name = "type")
            protected String type;
            @XmlAttribute(name = "mask")
            protected String mask;
            @XmlAttribute(name = "value")
            protected String value;
            @XmlAttribute(name = "desc")
            protected String desc;

            /**
             * Gets the value of the type property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getType() {
                return type;
            }

            /**
             * Sets the value of the type property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setType(String value) {
                this.type = value;
            }

            /**
             * Gets the value of the mask property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMask() {
                return mask;
            }

            /**
             * Sets the value of the mask property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setMask(String value) {
                this.mask = value;
            }

            /**
             * Gets the value of the value property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Gets the value of the desc property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getDesc() {
                return desc;
            }

            /**
             * Sets the value of the desc property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setDesc(String value) {
                this.desc = value;
            }

        }

    }

}
