/*
 * JAXB registry with one factory method for SoftwarePackage and one for each nested type. This
 * lets a JAXB context built from this package create every element class of the document,
 * including compatibility matches and per-OS URL locations.
 */
package com.fenvavio.utils.general.software.xml;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public SoftwarePackage createSoftwarePackage() {
        return new SoftwarePackage();
    }

    public SoftwarePackage.Compatibility createSoftwarePackageCompatibility() {
        return new SoftwarePackage.Compatibility();
    }

    public SoftwarePackage.UrlLocations createSoftwarePackageUrlLocations() {
        return new SoftwarePackage.UrlLocations();
    }

    public SoftwarePackage.Compatibility.Match createSoftwarePackageCompatibilityMatch() {
        return new SoftwarePackage.Compatibility.Match();
    }

    public SoftwarePackage.UrlLocations.UrlLocation createSoftwarePackageUrlLocationsUrlLocation() {
        return new SoftwarePackage.UrlLocations.UrlLocation();
    }
}
