/*
 * Static entry point that looks up the product's configuration settings once and forwards most
 * product queries to them. getConfigurationSettings scans the extension registry for
 * "configuration" elements and instantiates the class of each. Unless exactly one succeeds, it
 * shows a message box and exits the JVM. The result is cached in a static field so later calls
 * skip the registry. compareVersionStrings compares OSGi version strings and, when one cannot be
 * parsed, logs and returns 0.
 */
package com.fenvavio.utils.config;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.license.extension.IUpgradeCheck;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

public class ProductConfiguration {
	/**
	 * Null until the first lookup succeeds, then reused by every forwarding method.
	 */
	private static IConfigurationSettings cfgSettings = null;

    /**
     * Same values as the image size indices in IConfigurationSettings.
     */
    public static final int IMAGE_16x16 = 0;
    public static final int IMAGE_32x32 = 1;
    public static final int IMAGE_64x64 = 2;

    public static IConfigurationSettings getConfigurationSettings() {
		if (cfgSettings == null) {
			int count = 0;
			StringBuilder cfgList = new StringBuilder();
			IConfigurationSettings cfg = null;
	        IExtensionRegistry reg = Platform.getExtensionRegistry();
	        IConfigurationElement[] extensions = reg.getConfigurationElementsFor(IConfigurationSettings.EXTENSION_ID);
	        for (IConfigurationElement element: extensions) {
	            if (IConfigurationSettings.ATTRIBUTE_CONFIGURATION.equals(element.getName())) {
					try {
						// A failed element is traced and not counted, so it cannot trigger the
						// uniqueness error by itself.
						cfg = (IConfigurationSettings) element.createExecutableExtension(IQSEntryInternal.ATTRIBUTE_CLASS);
						// Class names collected for the error message, e.g. "A,B," when two
						// configurations register.
						cfgList.append(cfg.getClass().getSimpleName());
						cfgList.append(',');
						count++;
					} catch (CoreException e) {
			            Activator.getDefault().trace(e);
					}
	            }
	        }
        	// Zero or several successful configurations end the process with exit code -1; with
        	// exactly one, cfg holds it.
        	if (count != 1) {
        		Reporter.showMessageBox("Invalid configuration", String.format("Unique configuration settings not found (%s). Exiting", cfgList.toString()), Reporter.iT_ERROR);
        		System.exit(-1);
        	}
        	cfgSettings = cfg;
		}
		return cfgSettings;
	}

    public static boolean isHeadless() {
        // Headless means no workbench is running.
        return !PlatformUI.isWorkbenchRunning();
    }
	
    public static String getLicenseName() {
        return getConfigurationSettings().getLicenseName();
    }
    
    public static String getProductName() {
        return getConfigurationSettings().getProductName();
    }
    
    public static String getWebsiteAddress(IConfigurationSettings.PageType pageType) {
        return getConfigurationSettings().getWebsiteAddress(pageType);
    }

    public static String getProductName(boolean full) {
        return getConfigurationSettings().getProductName(full);
    }

    public static String getProductName(boolean full, boolean addVersion) {
        // The two-argument form never hides the name.
        return getConfigurationSettings().getProductName(full, addVersion, false);
    }

    public static String getProductName(boolean full, boolean addVersion, boolean hideName) {
        return getConfigurationSettings().getProductName(full, addVersion, hideName);
    }

    public static Image getProductImage(int size) {
        return getConfigurationSettings().getProductImage(size);
    }

    public static ImageDescriptor getProductImageDescriptor(int size) {
        return getConfigurationSettings().getProductImageDescriptor(size);
    }

    public static Image getManufacturerImage(int size) {
        return getConfigurationSettings().getManufacturerImage(size);
    }

    public static ImageDescriptor getManufacturerImageDescriptor(int size) {
        return getConfigurationSettings().getManufacturerImageDescriptor(size);
    }

    public static String getDirectoryFilename() {
        return getConfigurationSettings().getDirectoryFilename();
    }
    
    public static String getAltDirectoryFilename() {
        return getConfigurationSettings().getAltDirectoryFilename();
    }
    
    public static String getVersionString() {
        return getConfigurationSettings().getVersionString();
    }

    public static String getBundleVersionString() {
    	return getConfigurationSettings().getBundleVersionString();
    }

    public static IUpgradeCheck getUpgradeCheck() {
        return getConfigurationSettings().getUpgradeCheck();
    }

    public static int compareVersionStrings(String version1, String version2) {
    	try {
    		// Uses OSGi Version ordering, so "1.10.0" against "1.9.0" gives a positive result;
    		// only the sign is meaningful.
    		return new Version(version1).compareTo(new Version(version2));
    	} catch (IllegalArgumentException e) {
    		// Unparseable input such as "1.a" is logged and then treated as equal by returning 0.
    		Reporter.log(String.format("Exception occured when comparing software versions (%s,%s) : %s", version1, version2, e));
    	}
    	return 0;
    }
}
