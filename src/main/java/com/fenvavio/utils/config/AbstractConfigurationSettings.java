/*
 * Base for product configuration settings that leaves every method abstract except
 * getVersionString, which builds a "major.minor.micro (qualifier)" string. That method reads the
 * version from CRTVersion and extracts the last vX.Y.Z or vX.Y.Z.Q, ignoring case. When the
 * pattern does not match, it falls back to the version of the plugin bundle.
 */
package com.fenvavio.utils.config;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.CRTVersion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Version;

public abstract class AbstractConfigurationSettings implements IConfigurationSettings {

    /*
     * Matches a version like "vX.Y.Z" or "vX.Y.Z.Q" anywhere in the version string.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(?i).*v(([0-9]+)\\.([0-9]+)\\.([0-9]+))(\\.([0-9]+))?.*");
    @Override
    public abstract boolean isEntryVisible(IQSEntryInternal entry);
    @Override
    public abstract String getWebsiteAddress();
    @Override
    public abstract String getWebsiteAddress(PageType pageType);
    @Override
    public abstract String getProductName();
    @Override
    public abstract String getLicenseName();
    @Override
    public abstract String getProductName(boolean full);
    @Override
    public abstract String getProductName(boolean full, boolean addVersion, boolean hideName);
    @Override
    public abstract Image getProductImage(int size);
    @Override
    public abstract ImageDescriptor getProductImageDescriptor(int size);
    @Override
    public abstract Image getManufacturerImage(int size);
    @Override
    public abstract ImageDescriptor getManufacturerImageDescriptor(int size);
    @Override
    public abstract String getDirectoryFilename();
    @Override
    public abstract String getAltDirectoryFilename();
    @Override
    public abstract String getBundleVersionString();

    @Override
    public String getVersionString() {
        String version = new CRTVersion().getVersion();
        String qualifier = null;

        // Extract the major, minor and micro numbers from the version string
        Matcher matcher = VERSION_PATTERN.matcher(version);
        if (matcher.matches()) {
            version = matcher.group(1);
            // Without a fourth part the qualifier is empty, so the result reads like "1.2.3 ()".
            qualifier = (null == matcher.group(6)) ? "" : matcher.group(6);
        } else {
            // Version string not matched, fall back to the bundle version.
            Version vers = Activator.getDefault().getBundle().getVersion();
            version = String.format("%d.%d.%d", vers.getMajor(), vers.getMinor(), vers.getMicro());
            // The bundle qualifier is used as is, e.g. bundle version 2.0.1.x gives "2.0.1 (x)".
            qualifier = vers.getQualifier();
        }

        return String.format("%s (%s)", version, qualifier);
    }

}
