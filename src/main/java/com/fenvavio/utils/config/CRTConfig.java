/*
 * Loads one XML configuration file when the class is first used, and answers lookups of per-plugin
 * settings from it. The static initializer locates the file, parses it through
 * CRTConfigElementManager, and indexes every "config" element by its plugin property into two
 * parallel arrays. Lookups find a plugin's index by case-insensitive name, then search that
 * element and its sections. If loading throws, the exception is reported and the arrays stay
 * empty, so every lookup returns its fallback result.
 */
package com.fenvavio.utils.config;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.xmlparser.AbstractXMLElement;

import java.io.File;
import java.util.Properties;

public class CRTConfig {

	private static final String P_RES_CONFIG_FILE = "utils.configfile";
	/**
	 * Escaped because String.split takes a regular expression; an unescaped dot would match every
	 * character.
	 */
	private static final String sPROPERTY_SEP = "\\.";

	private static Object[] configuration; 
	/**
	 * pluginNames[i] holds the plugin property of pluginConfigs[i]. Both start empty so that
	 * lookups still work when loading fails.
	 */
	private static String[] pluginNames = new String[0];
	private static CRTConfigElement[] pluginConfigs = new CRTConfigElement[0];

	static {
		try {
			Activator activator = Activator.getDefault();
			String configFile = activator.getResourceString(P_RES_CONFIG_FILE);
			File testFile = null;
			String[] codeBases = activator.getPluginDataFileNames();
			// Each non-null code base is tried as the plugin_base variable in the configured path,
			// and the loop stops at the first candidate that exists.
			for (int i = 0; i < codeBases.length; i++) {
				if (codeBases[i] != null) {
					String configPath = Utils.replaceVariables(configFile,
							new KeyValuePair[] { new KeyValuePair("plugin_base", codeBases[i]) }, true);
					testFile = new File(configPath);
					if (testFile.exists())
						break;
				}
			}
			// No candidate existed, or there were no code bases, so the raw resource value is
			// resolved as a plugin data file instead.
			if (testFile == null || !testFile.exists()) {
				configFile = activator.getResourceString(P_RES_CONFIG_FILE);
				testFile = activator.getPluginDataFile(configFile);
			}
			// When nothing exists, configFile keeps the unresolved resource string, and parse
			// resolves it again.
			if (testFile.exists()) 
				configFile = testFile.getAbsolutePath();
			CRTConfigElementManager configManager = new CRTConfigElementManager();
			configuration = configManager.parse(configFile);
			Object[] configPlugins = AbstractXMLElement.findType(configuration, CRTConfigElement.sT_CONFIG);
			pluginNames = new String[configPlugins.length];
			pluginConfigs = new CRTConfigElement[configPlugins.length];
			for(int i=0; i<configPlugins.length; i++) {
				pluginConfigs[i] = (CRTConfigElement)configPlugins[i];
				pluginNames[i] = pluginConfigs[i].getProperty(CRTConfigElement.sP_PLUGIN);
			}
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
	}

	/**
	 * Returns the first matching section, or null if there is none; duplicates are reported as an
	 * error but are not fatal.
	 */
	private static CRTConfigElement findSection(CRTConfigElement root, String section) {
		Object[] element = findSections(root, section);
		if (element.length > 0) {
			if (element.length > 1)
				Activator.getDefault().reportError( String.format( Messages.getString("CRTConfig.0"), section ));
			return (CRTConfigElement)element[0];
		}
		return null;
	}

	private static Object[] findSections(CRTConfigElement root, String section) {
		Object[] element = AbstractXMLElement.findType(root, section);
		if (element.length > 0)
			return element;
		return new Object[0];
	}

	/**
	 * Only a CRTConfigElement has children to convert; any other Properties gives an empty array.
	 */
	public static Properties[] getConfigProperties(Properties root) {
		if ( root instanceof CRTConfigElement ) {
			return toProperties(((CRTConfigElement)root).getChildren());
		}
		return new Properties[0];
	}

	public static Properties[] getConfigProperties(String plugin, String name) {
		int pluginIndex = getPluginIndex(plugin);
		if (pluginIndex >= 0)
			return toProperties( findSections(pluginConfigs[pluginIndex], name) );
		return new Properties[0];
	}

	/**
	 * Looks up an OS-specific override first: on Linux, "path" tries "path_linux". A lookup that
	 * finds nothing can return the name it was asked for, so a result equal to the suffixed name
	 * counts as a miss and falls back to the plain name.
	 */
	public static String getConfigProperty(String plugin, String property) {
		String foundProp = null;
		String propSuffix = null;
		if ( Utils.isWindows() ) 
			propSuffix = "_windows";
		else if ( Utils.isLinux() ) 
			propSuffix = "_linux";
		else if ( Utils.isMacOSX() ) 
			propSuffix = "_macosx";
		if (propSuffix != null) {
			foundProp = internalGetConfigProperty( plugin, property + propSuffix );
			if (foundProp != null && !foundProp.equals(property + propSuffix))
				return foundProp;
		}
		return internalGetConfigProperty(plugin, property);
	}
	
	/**
	 * Accepts "section.key": "db.host" looks up key "host" in the first "db" section. A name with
	 * more dots is reported and then looked up whole on the plugin element. An unknown plugin or a
	 * missing section returns the original name unchanged.
	 */
	private static String internalGetConfigProperty(String plugin, String property) {
		String foundProp = property;
		int pluginIndex = getPluginIndex(plugin);
		if (pluginIndex >= 0) {
			CRTConfigElement root = pluginConfigs[pluginIndex];
			String[] properties = property.split(sPROPERTY_SEP);
			if (properties.length > 2)
				Activator.getDefault().reportError( String.format( Messages.getString("CRTConfig.1"), property ));
			if (properties.length == 2) {
				root = findSection(root, properties[0]);
				property = properties[1];
			}
			if (root != null)
				foundProp = root.getProperty(property);
		}
		return foundProp;
	}
	
	/**
	 * Get the index of plugin pluginName
	 * @param pluginName
	 * @return index of pluginName or -1 if not found.
	 */
	private static int getPluginIndex(String pluginName) {
		int pluginIndex = -1;
		// The first match wins, and null names are skipped.
		for (int i=0; i<pluginNames.length; i++) {
			if ( pluginNames[i] != null && pluginNames[i].equalsIgnoreCase(pluginName) ) {
				pluginIndex = i;
				break;
			}
		}
		return pluginIndex;
	}
	
	/**
	 * Keeps the input positions: entries that are not Properties become empty Properties, so both
	 * arrays have the same length.
	 */
	private static Properties[] toProperties(Object[] inArray) {
		Properties[] outArray = new Properties[inArray.length];
		for (int i=0; i<outArray.length; i++) {
			if (inArray[i] instanceof Properties)
				outArray[i] = (Properties)inArray[i];
			else
				outArray[i] = new Properties();
		}
		return outArray;
	}
}
