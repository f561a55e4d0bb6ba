/*
 * Locates and parses the KS configuration XML through extensions registered in the Eclipse
 * extension registry under one extension point. Its data elements name candidate config files:
 * getks picks the first that Utils.getConfigFile resolves to an existing file, and parse hands it
 * to XMLParser with a fresh KSElementFactory and returns the root elements. Its prefix elements
 * are matched separately by getDefaultPrefix against a product and an optional additional
 * attribute. Callers get the shared instance through getDefault.
 */
package com.fenvavio.utils.bfutils;

import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.xmlparser.XMLParser;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Finds the KS configuration file named by com.fenvavio.utils.kselement extensions and parses it with a
 * KSElementFactory.
 */
public class KSElementManager extends XMLParser {

	private static KSElementManager singleton = null;

	private static final String EXTENSION_ID = "com.fenvavio.utils.kselement";
	private static final String DATA_ELEMENT = "data";
	private static final String FILE_ATTRIBUTE = "file";
	private static final String PREFIX_ELEMENT = "prefix";
	private static final String PRODUCT_ATTRIBUTE = "product";
	private static final String ADDITIONAL_ATTRIBUTE = "additional";
	private static final String PREFIX_ATTRIBUTE = "prefix";

	
	/**
	 * The instance is created on the first call and reused afterwards; the private constructor
	 * makes this the only way to obtain one.
	 */
	public static KSElementManager getDefault() {
		if (KSElementManager.singleton == null) {
			KSElementManager.singleton = new KSElementManager();
		}

		return KSElementManager.singleton;
	}

	
	private KSElementManager() {}

	public void discard() { }

	/**
	 * Returns the prefix attribute of the first prefix element, in registry order, whose product
	 * attribute equals product and, when additional is non-null, whose additional attribute equals
	 * it too; a null additional matches any element. A null product, or no match, gives null.
	 */
	public String getDefaultPrefix(String product, String additional) {
		if (product != null) {
			final IExtensionRegistry reg = Platform.getExtensionRegistry();
			final IConfigurationElement[] extensions = reg.getConfigurationElementsFor(KSElementManager.EXTENSION_ID);

			for (final IConfigurationElement extension : extensions) {
				if (KSElementManager.PREFIX_ELEMENT.equals(extension.getName())) {
					boolean addyOK = true;
					if (additional != null) {
						addyOK = additional.equals(extension.getAttribute(ADDITIONAL_ATTRIBUTE));
					}
					if (addyOK && product.equals(extension.getAttribute(PRODUCT_ATTRIBUTE))) {
						return extension.getAttribute(KSElementManager.PREFIX_ATTRIBUTE);
					}	
				}
			}
		}

		//If we are here, we do not have a match
		return null;
	}

	/**
	 * When no candidate resolves to an existing file, this throws with every candidate name
	 * listed, so a normal return is never null.
	 */
	private File getks() throws Exception {
		File ksFile = null;

		String[] ksList = getKSList();
		for (final String ksName : ksList) {
			final File file = Utils.getConfigFile(ksName);
			if (file != null && file.exists()) {
				ksFile = file;
				break;
			}
		}
		if (ksFile == null)
			throw new Exception(String.format(Messages.getString("KSElementManager.0"), toString(ksList))); //$NON-NLS-1$

		return ksFile;
	}

	/**
	 * Collects the file attribute of each data element in registry order, and that order decides
	 * which file getks prefers.
	 */
	private String[] getKSList() {
		final ArrayList<String> list = new ArrayList<String>();

		final IExtensionRegistry reg = Platform.getExtensionRegistry();
		final IConfigurationElement[] extensions = reg.getConfigurationElementsFor(KSElementManager.EXTENSION_ID);

		for (final IConfigurationElement extension : extensions) {
			if (KSElementManager.DATA_ELEMENT.equals(extension.getName())) {
				list.add(extension.getAttribute(FILE_ATTRIBUTE));
			}
		}

		return list.toArray(new String[list.size()]);
	}

	public Object[] parse() throws Exception {
		Object[] root = null;
		final File ks = getks();
		if (ks != null) {
			final KSElementFactory factory = new KSElementFactory();
			root = parseXML(ks, factory);
		}

		return root;
	}

	/**
	 * Joins names with commas and no spaces, e.g. {"a.xml","b.xml"} gives "a.xml,b.xml"; an empty
	 * list gives an empty string.
	 */
	private String toString(String[] list) {
		StringBuilder sb = new StringBuilder();
		for (final String element : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(element);
		}
		return sb.toString();
	}

}
