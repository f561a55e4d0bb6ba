/*
 * Contract a product configuration plug-in implements: product and license names, website pages by
 * PageType, product and manufacturer images by size index, directory file names, version strings,
 * quick-start entry visibility and an upgrade check. ProductConfiguration finds the single
 * implementation registered under EXTENSION_ID as a "configuration" element and forwards its
 * static calls to it.
 */
package com.fenvavio.utils.config;

import com.fenvavio.utils.license.extension.IUpgradeCheck;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public interface IConfigurationSettings {
	public static final String SYS_PROP_PRODUCTNAME = "com.fenvavio.productName";
	public static final String EXTENSION_ID = "com.fenvavio.utils.configuration";
	public static final String ATTRIBUTE_CONFIGURATION = "configuration";
	
	/**
	 * Size indices passed to the image methods; ProductConfiguration repeats the same values.
	 */
	public static final int IMAGE_16x16 = 0;
	public static final int IMAGE_32x32 = 1;
	public static final int IMAGE_64x64 = 2;
	
	public enum PageType {Home, Forum, Support, Download, FAQs};

	public boolean isEntryVisible(IQSEntryInternal entry);
	public String getWebsiteAddress();
	public String getWebsiteAddress(PageType pageType);
	public String getProductName();
	public String getLicenseName();
	public String getProductName(boolean full);
	public String getProductName(boolean full, boolean addVersion, boolean hideName);
	public Image getProductImage(int size);
	public ImageDescriptor getProductImageDescriptor(int size);
	public Image getManufacturerImage(int size);
	public ImageDescriptor getManufacturerImageDescriptor(int size);
	public String getDirectoryFilename();
	public String getAltDirectoryFilename();
	/**
	 * Returns the version string associated with the product.
	 * 
	 * @return A string representing the version of the product.
	 */
	public String getVersionString();
	public String getBundleVersionString();
	/**
	 * Returns the product's upgrade check; never null.
	 */
	public IUpgradeCheck getUpgradeCheck();

}
