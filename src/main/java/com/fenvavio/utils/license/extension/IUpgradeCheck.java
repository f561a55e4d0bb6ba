package com.fenvavio.utils.license.extension;

import java.net.URL;

import org.eclipse.swt.widgets.Shell;

/**
 * Feature checks match a requirement name against regex lists, so the names below are what those
 * patterns must cover.
 */
public interface IUpgradeCheck 
{
	/**
	 * These are requirement names passed to isFeatureSupported and isFeatureDisallowed. Renaming
	 * one breaks every pattern written against the old name.
	 */
	String MEMORY_CONFIGURATION_EDITING = "memconfigedit";
	String EMULATOR_SELECTION = "emuselection";
	String GENERIC_CORES = "generic";
	String ADD_TARGET_FROM_FILE = "addtargetfromfile";
	
	/**
	 * An implementation should return <code>true</code> if the feature
	 * is allowed with the extension.
	 * 
	 * @param requirement a <code>String</code> describing the requirement.
	 * 
	 * @return <code>true</code> if the requirement is met or <code>false</code>
	 * if not.
	 */
	boolean isFeatureSupported(String requirement);

	/**
	 * An implementation should return <code>true</code> if the feature
	 * is explicitly disallowed.
	 * 
	 * @param requirement a <code>String</code> describing the requirement.
	 * 
	 * @return <code>true</code> if the feature is disallowed or <code>false</code>
	 * if not.
	 */
	boolean isFeatureDisallowed(String requirement);


	/**
	 * A Dialog that presents upgrade information to the user
	 * @param parent parent Shell for the dialog
	 * @param title title of dialog
	 * @param message message text that is presented to the user
	 * @param openText text for the link which launches a web page for
	 * more upgrade information.
	 */
	void displayUpgradeMessage(Shell parent, String title, String message, String openText);

	/**
	 * An implementation should return an appropriate message in the
	 * form of a <code>String</code> denoting the upgrades that are
	 * allowed with this extension.
	 * 
	 * NB: The message should properly terminate sentences with newline.
	 * 
	 * @param unregistered is <code>true</code> if the product is not
	 * registered.
	 * 
	 * @return an upgrade message in the form of a <code>String</code>
	 */
	String getUpgradeMessage(boolean unregistered);
	
	/**
	 * An implementation should return an <code>URL</code> to a web site
	 * where the Product's extensions may be discussed.
	 * 
	 * @return The upgrade URL
	 */
	URL getUpgradeURL();
	
	/**
	 * An implementation should return the name of the Vendor.
	 * 
	 * @return The name of the Vendor
	 */
	String getVendorName();
}
